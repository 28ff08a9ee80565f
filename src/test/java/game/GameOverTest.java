/*
 * Sets lives to 0 on stage 1 and drops the hero into the pit until "Game Over" shows, then checks
 * that the menu takes over four seconds to return, with lives and stage reset.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {

	@Test
	public void withNoLivesLeftGameOverShowsThenTheMainMenu() throws Exception {
		Phone.start();
		Phone.startStage(1);
		Phone.set("lives", 0);
		// Each try ends when the hero is back at a sixth of the screen width, which is a restart,
		// or when Game Over shows; at most three falls are made.
		for (int i = 0; i < 3 && !"Game Over".equals(Phone.message()); i++) {
			Sprite2 hero = Phone.standAt(545, 100);
			hero.posX = 571;
			Phone.waitFor(() -> hero.posX == GameScreen.screenWidth / 6 || "Game Over".equals(Phone.message()), 10000);
		}
		assertEquals("Game Over", Phone.message());
		MenuScreen menu = GameScreen.menu;
		long shown = System.currentTimeMillis();
		Phone.waitFor(() -> menu.visible && menu.menuPage == 2, 15000);
		assertTrue(System.currentTimeMillis() - shown > 4000);
		assertEquals(false, GameScreen.stageOpen);
		assertEquals(3, Phone.get("lives"));
		assertEquals(1, Phone.get("stageNumber"));
	}
}
