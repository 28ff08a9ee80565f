/*
 * Works the main menu by key presses. One test moves the selection with wrap-around; the other
 * opens the options page from item 2, flips each option and uses the last item to return. Both
 * tests share the menu opened before the class, so the selection carries over from one test to the
 * next.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

	@BeforeClass
	public static void toTheMainMenu() throws Exception {
		Phone.start();
		Phone.toMainMenu();
	}

	@Test
	public void upAndDownMoveTheSelectionAndWrapAround() {
		MenuScreen menu = GameScreen.menu;
		select(1);
		// From item 1, up wraps to item 4, and down from 4 wraps back to 1.
		Phone.action(Canvas.UP);
		assertEquals(4, menu.selectedItem);
		Phone.action(Canvas.DOWN);
		assertEquals(1, menu.selectedItem);
		Phone.action(Canvas.DOWN);
		assertEquals(2, menu.selectedItem);
	}

	@Test
	public void eachOptionFlipsAndMainMenuGoesBack() {
		MenuScreen menu = GameScreen.menu;
		select(2);
		Phone.action(Canvas.FIRE);
		Phone.waitFor(() -> menu.menuPage == 3 && menu.transitionState == 0, 5000);

		Phone.action(Canvas.FIRE);
		assertEquals(true, GameScreen.soundOn);
		// Turning sound on plays the stick effect: its start time must be within 500 of
		// GameScreen.clock.
		assertEquals(GameScreen.clock, GameScreen.sfxStart[FightCanvas.SOUND_STICK - 1], 500);
		Phone.action(Canvas.FIRE);
		assertEquals(false, GameScreen.soundOn);
		// With sound off, the first seven effect players must all be null.
		for (int i = 0; i < 7; i++)
			assertNull(GameScreen.sfxPlayers[i]);

		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(true, GameScreen.musicOn);
		Phone.action(Canvas.FIRE);
		assertEquals(false, GameScreen.musicOn);

		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(true, GameScreen.vibrateEnabled);
		Phone.action(Canvas.FIRE);
		assertEquals(false, GameScreen.vibrateEnabled);

		Phone.action(Canvas.DOWN);
		// Each Fire steps detail to 1, then 2, then back to 0.
		for (int detail : new int[] { 1, 2, 0 }) {
			Phone.action(Canvas.FIRE);
			assertEquals(detail, GameScreen.detail);
		}

		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.waitFor(() -> menu.menuPage == 2 && menu.transitionState == 0, 5000);
	}

	/**
	 * Relies on down wrapping around, so any item is reached from any selection.
	 */
	private static void select(int item) {
		while (GameScreen.menu.selectedItem != item)
			Phone.action(Canvas.DOWN);
	}
}
