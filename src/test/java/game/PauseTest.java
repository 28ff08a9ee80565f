/*
 * Pauses stage 1 in three ways: key 1, the host's pauseApp and hideNotify. Each must open the main
 * menu with a snapshot, item 1 selected and the stage still open, and Fire on that item resumes
 * play.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

	@BeforeClass
	public static void startStage1() throws Exception {
		Phone.start();
		Phone.startStage(1);
	}

	@Test
	public void key1FreezesTheStageBehindTheMenuAndResumeGoesOn() throws Exception {
		Sprite2 hero = Phone.standAt(60, 100);
		Phone.press(Canvas.KEY_NUM1);
		menuOpens();
		// While the menu shows, holding right must leave the hero where he stands.
		int x = hero.posX;
		Phone.hold(Canvas.RIGHT, 400);
		assertEquals(x, hero.posX);
		resume();
		Phone.hold(Canvas.RIGHT, 400);
		assertTrue(hero.posX > x);
		// Resuming keeps the current stage instead of starting the game over.
		assertEquals(1, Phone.get("stageNumber"));
	}

	@Test
	public void theHostsPauseAndHidingTheScreenOpenTheSameMenu() {
		Phone.standAt(60, 100);
		MIDletBridge.getMIDletAccess().pauseApp();
		menuOpens();
		resume();
		Phone.canvas.hideNotify();
		menuOpens();
		resume();
	}

	private static void menuOpens() {
		MenuScreen menu = GameScreen.menu;
		Phone.waitFor(() -> menu.visible && menu.menuPage == 2 && menu.transitionState == 0, 5000);
		assertNotNull(GameScreen.snapshot);
		assertEquals(1, menu.selectedItem);
		assertTrue(GameScreen.stageOpen);
	}

	/**
	 * Waiting for transitionState 0 lets the closing transition finish before the next key or
	 * pause is sent.
	 */
	private static void resume() {
		Phone.action(Canvas.FIRE);
		Phone.waitFor(() -> !GameScreen.menu.visible && GameScreen.menu.transitionState == 0, 5000);
	}
}
