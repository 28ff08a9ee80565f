package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LoadingTest {

	@Test
	public void startGameShowsTheLoaderThenStage1WithHeartsAndEnergy() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		// Fire on the first item, Start Game, goes to the loader.
		Phone.action(Canvas.FIRE);
		// the loader's front image shows from the bottom up as the stage loads
		Phone.waitFor(() -> GameScreen.loading && Phone.pixel(40, 117) == 0xFFA000, 5000);
		Phone.waitFor(() -> GameScreen.stageOpen && !GameScreen.loading && !GameScreen.menu.visible, 10000);
		assertEquals("Stage 1", Phone.message());
		// A new game starts with three lives.
		assertEquals(3, Phone.get("lives"));
		// three hearts and the full energy bar
		Phone.waitFor(() -> Phone.pixel(14, 2) == 0xE60028 && Phone.pixel(40, 2) == 0xE60028 && Phone.pixel(20, 12) == 0x00DC00, 3000);
	}
}
