/*
 * Checks that VservManager's start hand-back reaches the game, whose canvas shows at 176x220 with
 * the splash page (menu page 1) drawn within five seconds.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void theAdSdkHandsBackAndTheSplashFillsTheScreen() throws Exception {
		FightCanvas canvas = Phone.start();
		assertTrue(VservManager.startMainApp);
		assertTrue(canvas.isShown());
		assertEquals(176, GameScreen.screenWidth);
		assertEquals(220, GameScreen.screenHeight);
		assertEquals("176x220", GameScreen.app.screenName);
		assertEquals(1, GameScreen.menu.menuPage);
		// the gradient's first line and "studio.example" in the middle
		Phone.waitFor(() -> Phone.pixel(0, 0) == 0xEBEBFF && Phone.pixel(88, 113) == 0xFFD200, 5000);
	}
}
