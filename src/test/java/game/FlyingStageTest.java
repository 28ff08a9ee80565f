package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class FlyingStageTest {
	/**
	 * All tests share one stage 2 run, so each sees what the others left.
	 */
	static Sprite2 appa;
	static Sprite2 shot;

	@BeforeClass
	public static void startStage2() throws Exception {
		Phone.start();
		Phone.startStage(2);
		appa = GameScreen.appa.sprites[0];
		// The second sprite of Appa's group is its air shot.
		shot = GameScreen.appa.sprites[1];
	}

	@Test
	public void appaSteersAndItsAirShotsKnockDownABomber() {
		int x = appa.posX;
		Phone.hold(Canvas.LEFT, 400);
		assertTrue(appa.posX < x);
		x = appa.posX;
		Phone.hold(Canvas.RIGHT, 400);
		assertTrue(appa.posX > x);

		Sprite2 bomber = GameScreen.enemies[0].sprites[0];
		appa.posX = bomber.posX;
		// 100 px under the bomber, so the upward shot meets it.
		appa.posY = bomber.posY + 100;
		Phone.action(Canvas.FIRE);
		Phone.waitFor(() -> shot.visible, 2000);
		// one shot at a time: fire again while it flies does not start another
		int y = shot.posY;
		Phone.action(Canvas.FIRE);
		assertTrue(shot.visible && shot.posY < y);
		// At most 40 tries 300 ms apart, firing again only once the shot is gone.
		for (int i = 0; i < 40 && bomber.health > 0; i++) {
			if (!shot.visible)
				Phone.action(Canvas.FIRE);
			GameScreen.sleep(300);
		}
		assertEquals(0, bomber.health);
		// 2 is the state of a downed bomber.
		assertEquals(2, bomber.animState);
	}

	@Test
	public void aBombDroppedLevelWithAppaLeavesTheFlightGoingOn() {
		Sprite2 bomber = GameScreen.enemies[4].sprites[0];
		appa.health = 100;
		appa.posX = bomber.posX;
		// keep the bomber in the top third of the screen until it starts a drop
		Phone.waitFor(() -> {
			appa.posY = bomber.posY + 150;
			// Moving Appa each poll keeps her 150 px below the bomber until the drop starts.
			return bomber.animState == 4 && bomber.actionTimer == 3;
		}, 20000);
		// out of energy, Appa stops rising: level with the bomber as it lets the bomb go
		appa.health = 0;
		appa.posY = bomber.posY;
		// The bomb is away once the timer falls below 3.
		Phone.waitFor(() -> bomber.actionTimer < 3, 2000);
		appa.health = 100;
		int y = appa.posY;
		// Appa rises again, so the flight did not end.
		Phone.waitFor(() -> appa.posY < y, 2000);
	}

	@Test
	public void bombsAndTerrainCostEnergy() {
		Sprite2 bomber = GameScreen.enemies[3].sprites[0];
		appa.health = 100;
		appa.posX = bomber.posX;
		appa.posY = bomber.posY + 150;
		Phone.waitFor(() -> appa.health <= 90, 15000);

		appa.health = 100;
		Phone.holdUntil(Canvas.LEFT, () -> appa.health < 100, 10000);
		// Holding left runs Appa into terrain near the left edge, under x 32.
		assertTrue(appa.posX < 32);
	}
}
