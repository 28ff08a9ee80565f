/*
 * Paints a loading bar from two centered images: the back image in full and the front image
 * clipped so it fills upward as progress approaches maxProgress, with a caption over both.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen {
	private Image backImage;
	private Image frontImage;
	int maxProgress = 100;
	int progress = 0;

	public final void paint() {
		if (this.backImage == null) {
			this.backImage = GameScreen.loadImage("menu/loader_back.png");
		}

		if (this.frontImage == null) {
			this.frontImage = GameScreen.loadImage("menu/loader_front.png");
		}

		GameScreen.backGraphics.setColor(0, 0, 0);
		GameScreen.backGraphics.fillRect(0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
		GameScreen.backGraphics
				.drawImage(
						this.backImage,
						(GameScreen.screenWidth - this.backImage.getWidth()) / 2,
						(GameScreen.screenHeight - this.backImage.getHeight()) / 2,
						0);
		// the front image is revealed from the bottom up in proportion to progress
		int filled = this.frontImage.getHeight() * this.progress
				/ this.maxProgress;
		// The clip's top is the centered image's bottom edge minus filled; e.g. screen height 320,
		// image height 100, progress 40 of 100 gives filled 40 and a clip from y 170 to 210.
		// maxProgress must stay nonzero.
		GameScreen.backGraphics
				.setClip(
						0,
						(GameScreen.screenHeight + this.frontImage.getHeight())
								/ 2 - filled, GameScreen.screenWidth, filled);
		GameScreen.backGraphics
				.drawImage(
						this.frontImage,
						(GameScreen.screenWidth - this.frontImage.getWidth()) / 2,
						(GameScreen.screenHeight - this.frontImage.getHeight()) / 2,
						0);
		// Restores the full clip so the caption and later drawing are not cut.
		GameScreen.backGraphics.setClip(0, 0, GameScreen.screenWidth,
				GameScreen.screenHeight);
		GameScreen.drawText(GameScreen.screenWidth / 2,
				GameScreen.screenHeight / 2, "Loading...", 2, Graphics.HCENTER);
	}
}
