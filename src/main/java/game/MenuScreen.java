/*
 * Runs the title and menu screens: a splash page, a main menu and an options page, with page
 * changes animated by sliding the whole screen off and the next page back in. handleInput picks
 * items and starts transitions; update steps the slide each frame and swaps pages at the
 * off-screen point; paint draws the current page at the slide offset. Leaving through the first
 * main-menu item hides the menu, frees its images and raises GameScreen.stageRequested when no
 * stage is open.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	private String selectedText = "";
	private Image menuBackImage;
	private Image gradientImage;
	private Image avatarImage;
	private Image textImage;
	boolean visible;
	/**
	 * 0 idle, 1 and 2 slide out left or up, 3 and 4 slide in from the left or top.
	 */
	int transitionState;
	private int offsetX;
	private int offsetY;
	/**
	 * Pages are 1 splash, 2 main menu, 3 options; menuItems is indexed by page minus one, and
	 * nextPage 0 means leave the menu.
	 */
	int menuPage = 1;
	private int nextPage = 1;
	/**
	 * One-based index of the highlighted row.
	 */
	int selectedItem = 1;
	private String[][] menuItems = new String[][] { new String[0], { "#start",
			"Options", "More Games", "Exit" },
			{ "Sound s10", "Music m10", "Vibrate v10", "Detail d10", "Main Menu" } };
	private String[] qualityOptions = new String[] { "High", "Low", "Poor" };
	private boolean imagesReady = false;

	public MenuScreen() {
		this.transitionState = 0;
		this.visible = true;
		this.offsetX = 0;
		this.offsetY = 0;
		new DeferredInitThread(this);
	}

	public final void paint() {
		if (this.visible || this.transitionState != 0) {
			switch (this.menuPage) {
			case 1:
				// Built once and kept until clearImages: a white base with 2-pixel stripes every 4
				// rows, darkening downward; at y 100 the stripe colour is (185, 202, 255).
				if (this.gradientImage == null) {
					this.gradientImage = Image.createImage(
							GameScreen.screenWidth, GameScreen.screenHeight);
					Graphics graphics = this.gradientImage.getGraphics();
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, GameScreen.screenWidth,
							GameScreen.screenHeight);

					for (int y = 0; y < GameScreen.screenHeight; y += 4) {
						graphics.setColor(235 - Math.min(y / 2, 200),
								235 - Math.min(y / 3, 200), 255);
						graphics.fillRect(0, y, GameScreen.screenWidth, 2);
					}
				}

				GameScreen.backGraphics.drawImage(this.gradientImage,
						this.offsetX, this.offsetY, 0);
				GameScreen.drawText(
						this.offsetX + GameScreen.screenWidth / 2,
						this.offsetY + GameScreen.screenHeight / 2,
						"studio.example", 2, Graphics.HCENTER);
				return;
			default:
				// Until loadImages has run, nothing is drawn for pages 2 and 3.
				if (this.imagesReady) {
					GameScreen.backGraphics.drawImage(this.menuBackImage,
							this.offsetX, this.offsetY, 0);
					if (this.menuPage == 2) {
						GameScreen.backGraphics
								.drawImage(
										this.avatarImage,
										this.offsetX + GameScreen.screenWidth
												- this.avatarImage.getWidth(),
										this.offsetY + GameScreen.screenHeight
												- this.avatarImage.getHeight(),
										0);
						GameScreen.backGraphics
								.drawImage(
										this.textImage,
										this.offsetX + GameScreen.screenWidth
												/ 2 - this.textImage.getWidth()
												/ 2, this.offsetY
												+ GameScreen.screenHeight / 12,
										0);
					} else {
						// Other pages show, as a heading, the item text chosen to reach them, such
						// as Options.
						GameScreen.drawText(this.offsetX
								+ GameScreen.screenWidth / 2, this.offsetY
								+ GameScreen.screenHeight / 6,
								this.selectedText, 3, Graphics.HCENTER);
					}

					String soundLabel = "Off";
					String musicLabel = "Off";
					String vibrateLabel = "Off";
					String startLabel = "Start Game";
					if (GameScreen.stageOpen) {
						startLabel = "Resume Game";
					}

					if (GameScreen.soundOn) {
						soundLabel = "On";
					}

					if (GameScreen.musicOn) {
						musicLabel = "On";
					}

					if (GameScreen.vibrateEnabled) {
						vibrateLabel = "On";
					}

					// detail cycles 0 to 2 in handleInput, matching the three quality names.
					String detailLabel = this.qualityOptions[GameScreen.detail];

					// Rows sit 13 scaled pixels apart from two fifths down; the selected row uses
					// style 1 and is lifted 5 instead of 3, e.g. height 320, scale 1, selected row
					// 2 lands at 128 + 26 - 5 = 149.
					for (int row = 0; row < this.menuItems[this.menuPage - 1].length; ++row) {
						int style = 2;
						int lift = 3;
						if (row == this.selectedItem - 1) {
							style = 1;
							lift = 5;
						}

						// the three-letter suffixes mark where the option's current value goes
						String item = this.menuItems[this.menuPage - 1][row];
						if (item.endsWith("#start")) {
							item = startLabel;
						}

						// Cuts the three-letter marker and appends the state, so "Sound s10" with
						// sound on becomes "Sound On".
						if (item.endsWith("s10")) {
							item = item.substring(0, item.length() - 3) + soundLabel;
						}

						if (item.endsWith("m10")) {
							item = item.substring(0, item.length() - 3) + musicLabel;
						}

						if (item.endsWith("v10")) {
							item = item.substring(0, item.length() - 3) + vibrateLabel;
						}

						if (item.endsWith("d10")) {
							item = item.substring(0, item.length() - 3) + detailLabel;
						}

						GameScreen.drawText(this.offsetX
								+ GameScreen.screenWidth / 2, this.offsetY
								+ 2 * GameScreen.screenHeight / 5 + row * 13
								* GameScreen.scale - lift * GameScreen.scale,
								item, style, Graphics.HCENTER);
					}
				}
			}
		}
	}

	public final void update() {
		if (this.visible || this.transitionState != 0) {
			// Images are loaded lazily on the first update while the menu is shown or sliding.
			if (!this.imagesReady) {
				this.loadImages();
			}

			switch (this.transitionState) {
			case 1:
				// Slides left with a step of at least 3 that grows with distance, clamped at minus
				// twice the image width: 0, -3, -6, -9, -12, -15, -18, -22 and so on. Because the
				// clamp lands exactly on the target, the equality test below ends the slide.
				this.offsetX = Math.max(
						-this.menuBackImage.getWidth() << 1, this.offsetX
								+ Math.min(-3, this.offsetX / 4));
				if (this.offsetX == -this.menuBackImage.getWidth() << 1) {
					// Leaving for good: hide, call playMusic with false and drop the images; the
					// stageRequested check below still runs in this call.
					if (this.nextPage == 0) {
						this.transitionState = 0;
						this.visible = false;
						GameScreen.playMusic("background", false);
						this.clearImages();
						break;
					}

					// The heading is the old page's selected item text, taken before menuPage
					// changes; it stays empty when selectedItem exceeds the row count.
					this.selectedText = "";
					if (this.menuItems[this.menuPage - 1].length >= this.selectedItem) {
						this.selectedText = this.menuItems[this.menuPage - 1][this.selectedItem - 1];
					}

					GameScreen.markSoundStart(FightCanvas.SOUND_STICK);
					this.menuPage = this.nextPage;
					// Off screen now, so the new page slides back in from the same side.
					this.transitionState = 3;
					this.selectedItem = 1;
					this.visible = true;
				}
				break;
			case 2:
				this.offsetY = Math.max(
						-this.menuBackImage.getHeight() << 1, this.offsetY
								+ Math.min(-3, this.offsetY / 4));
				if (this.offsetY == -this.menuBackImage.getHeight() << 1) {
					if (this.nextPage == 0) {
						this.transitionState = 0;
						this.visible = false;
						GameScreen.playMusic("background", false);
						this.clearImages();
						break;
					}

					this.selectedText = "";
					if (this.menuItems[this.menuPage - 1].length >= this.selectedItem) {
						this.selectedText = this.menuItems[this.menuPage - 1][this.selectedItem - 1];
					}

					GameScreen.markSoundStart(FightCanvas.SOUND_STICK);
					this.menuPage = this.nextPage;
					this.transitionState = 4;
					this.selectedItem = 1;
					this.visible = true;
				}
				break;
			case 3:
				// Eases back in with a step of a quarter of the remaining distance but at least 3;
				// e.g. from -480: -360, -270, -203, then smaller steps until 0.
				this.offsetX = Math.min(0,
						this.offsetX + Math.max(3, -this.offsetX / 4));
				if (this.offsetX == 0) {
					this.transitionState = 0;
					this.visible = true;
				}
				break;
			case 4:
				this.offsetY = Math.min(0,
						this.offsetY + Math.max(3, -this.offsetY / 4));
				if (this.offsetY == 0) {
					this.transitionState = 0;
					this.visible = true;
				}
			}

			// Runs even when the menu has just hidden itself, because visible was checked on
			// entry.
			if (this.transitionState == 0 && this.nextPage == 0
					&& !GameScreen.stageOpen) {
				GameScreen.stageRequested = true;
			}

		}
	}

	private void startTransition(int page, int transition) {
		// Ignored mid-slide, so a second fire press cannot retarget the transition.
		if (this.transitionState == 0) {
			GameScreen.markSoundStart(FightCanvas.SOUND_STICK);
			this.nextPage = page;
			this.transitionState = transition;
		}

	}

	public final void handleInput(InputState input) {
		// Up and down wrap around the current page's rows.
		if (input.down) {
			++this.selectedItem;
			if (this.selectedItem > this.menuItems[this.menuPage - 1].length) {
				this.selectedItem = 1;
			}
		}

		if (input.up) {
			--this.selectedItem;
			if (this.selectedItem < 1) {
				this.selectedItem = this.menuItems[this.menuPage - 1].length;
			}
		}

		if (input.fire) {
			switch (this.menuPage) {
			case 1:
				// The splash can only be left once the menu images exist.
				if (this.imagesReady) {
					this.startTransition(2, 1);
					GameScreen.playMusic("background", GameScreen.musicOn);
					return;
				}
				break;
			case 2:
				switch (this.selectedItem) {
				case 1:
					// loading is raised only when no stage is open; otherwise the menu just hides.
					if (!GameScreen.stageOpen) {
						GameScreen.loading = true;
					}

					this.startTransition(0, 2);
					return;
				case 2:
					this.startTransition(3, 1);
					return;
				case 3:
					GameScreen.app.quitApp();
					return;
				case 4:
					GameScreen.app.quitApp();
					return;
				}
				return;
			case 3:
				switch (this.selectedItem) {
				case 1:
					// The assignment toggles soundOn and tests its new value; switching on calls
					// playSound for each of the seven effects, then markSoundStart for the stick
					// sound.
					if (GameScreen.soundOn = !GameScreen.soundOn) {
						GameScreen.playSound("agh1", FightCanvas.SOUND_AGH1);
						GameScreen.playSound("agh2", FightCanvas.SOUND_AGH2);
						GameScreen.playSound("explosion", FightCanvas.SOUND_EXPLOSION);
						GameScreen.playSound("fireball", FightCanvas.SOUND_FIRE);
						GameScreen.playSound("firegun", FightCanvas.SOUND_FIREGUN);
						GameScreen.playSound("groan", FightCanvas.SOUND_GROAN);
						GameScreen.playSound("stick", FightCanvas.SOUND_STICK);
						GameScreen.markSoundStart(FightCanvas.SOUND_STICK);
						return;
					} else {
						GameScreen.stopSounds();
						return;
					}
				case 2:
					GameScreen.musicOn = !GameScreen.musicOn;
					GameScreen.playMusic("background", GameScreen.musicOn);
					return;
				case 3:
					// Toggles the same way and calls vibrate(400) only when turned on.
					if (GameScreen.vibrateEnabled = !GameScreen.vibrateEnabled) {
						GameScreen.vibrate(400);
					}
					return;
				case 4:
					GameScreen.detail = (GameScreen.detail + 1) % 3;
					return;
				case 5:
					this.startTransition(2, 1);
					return;
				}
			}
		}

	}

	/**
	 * Frees the images and clears imagesReady, so the next update while shown reloads them.
	 */
	private void clearImages() {
		this.menuBackImage = null;
		this.gradientImage = null;
		this.avatarImage = null;
		this.textImage = null;
		this.imagesReady = false;
	}

	private void loadImages() {
		this.menuBackImage = Image.createImage(GameScreen.screenWidth,
				GameScreen.screenHeight);
		Graphics graphics = this.menuBackImage.getGraphics();

		Image tile;
		int index;
		int x;
		// Tiles the background across the screen; the <= bound adds a tile for the partial
		// remainder, e.g. height 320 with 48-pixel tiles gives rows 0 to 6 covering 336.
		for (tile = GameScreen.loadImage("menu/menu_back.png"), index = 0; index <= GameScreen.screenHeight
				/ tile.getHeight(); ++index) {
			for (x = 0; x <= GameScreen.screenWidth / tile.getWidth(); ++x) {
				graphics.drawImage(tile, x * tile.getWidth(),
						index * tile.getHeight(), 0);
			}
		}

		// Edge strips go top, bottom, left, right, then the four corners are drawn over their
		// ends.
		for (tile = GameScreen.loadImage("menu/menu_u.png"), index = 0; index <= GameScreen.screenWidth
				/ tile.getWidth(); ++index) {
			graphics.drawImage(tile, index * tile.getWidth(), 0, 0);
		}

		for (tile = GameScreen.loadImage("menu/menu_d.png"), index = 0; index <= GameScreen.screenWidth
				/ tile.getWidth(); ++index) {
			graphics.drawImage(tile, index * tile.getWidth(),
					GameScreen.screenHeight - tile.getHeight(), 0);
		}

		for (tile = GameScreen.loadImage("menu/menu_l.png"), index = 0; index <= GameScreen.screenHeight
				/ tile.getHeight(); ++index) {
			graphics.drawImage(tile, 0, index * tile.getHeight(), 0);
		}

		for (tile = GameScreen.loadImage("menu/menu_r.png"), index = 0; index <= GameScreen.screenHeight
				/ tile.getHeight(); ++index) {
			graphics.drawImage(tile,
					GameScreen.screenWidth - tile.getWidth(),
					index * tile.getHeight(), 0);
		}

		tile = GameScreen.loadImage("menu/menu_ul.png");
		graphics.drawImage(tile, 0, 0, 0);
		tile = GameScreen.loadImage("menu/menu_ur.png");
		x = GameScreen.screenWidth - tile.getWidth();
		int y = 0;
		graphics.drawImage(tile, x, y, 0);
		tile = GameScreen.loadImage("menu/menu_dr.png");
		x = GameScreen.screenWidth - tile.getWidth();
		y = GameScreen.screenHeight - tile.getHeight();
		graphics.drawImage(tile, x, y, 0);
		tile = GameScreen.loadImage("menu/menu_dl.png");
		x = 0;
		y = GameScreen.screenHeight - tile.getHeight();
		graphics.drawImage(tile, x, y, 0);
		this.textImage = GameScreen.loadImage("menu/menu_text.png");
		this.avatarImage = GameScreen.loadImage("menu/menu_avatar.png");
		this.imagesReady = true;
	}

	static void preloadImages(MenuScreen menu) {
		menu.loadImages();
	}
}
