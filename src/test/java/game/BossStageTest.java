package game;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BossStageTest {

	@Test
	public void theHerosAttacksDrainZukosBarToWellDone() throws Exception {
		Phone.start();
		Phone.startStage(4);
		Sprite2 zuko = GameScreen.zuko.sprites[0];
		// Zuko's full bar, right
		Phone.waitFor(() -> Phone.pixel(142, 12) == 0x00DC00 && Phone.pixel(168, 12) == 0x00DC00, 3000);
		// Set to 20 so the first hit shows as a drop below it.
		zuko.health = 20;
		attackUntil(() -> zuko.health < 20);
		// the bar is drained from the left
		Phone.waitFor(() -> Phone.pixel(142, 12) != 0x00DC00, 3000);
		attackUntil(() -> zuko.health == 0);
		Phone.waitForMessage("Well Done", 5000);
	}

	// the hero, close to Zuko and facing him, attacks while Zuko can be hit
	private static void attackUntil(BooleanSupplier done) {
		Sprite2 zuko = GameScreen.zuko.sprites[0];
		Sprite2 hero = Phone.standAt(zuko.posX - 10, 100);
		// Gives up after a minute; the caller's next wait then fails.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Fire only while Zuko is in state 1, neither sprite is mid-action, and the hero is
			// not in state 6, the state he shows after losing energy.
			if (zuko.animState == 1 && zuko.actionTimer == 0 && hero.actionTimer == 0 && hero.animState != 6) {
				hero.posX = zuko.posX - 10;
				hero.facing = 1;
				Phone.action(Canvas.FIRE);
			}
			GameScreen.sleep(200);
		}
	}
}
