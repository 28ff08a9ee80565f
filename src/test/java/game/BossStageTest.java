package game;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BossStageTest {

	@Test
	public void theHerosAttacksDrainZukosBarToWellDone() throws Exception {
		Phone.start();
		Phone.startStage(4);
		Sprite2 zuko = GameScreen.enemyAi.sprites[0];
		// Zuko's full bar, right
		Phone.waitFor(() -> Phone.pixel(142, 12) == 0x00DC00 && Phone.pixel(168, 12) == 0x00DC00, 3000);
		zuko.health = 30;
		long end = System.currentTimeMillis() + 60000;
		while (!"Well Done".equals(Phone.message()) && System.currentTimeMillis() < end) {
			if (zuko.animState == 1) {
				Sprite2 hero = Phone.standAt(zuko.posX - 10, 100);
				hero.facing = 1;
				Phone.action(Canvas.FIRE);
			}
			GameScreen.sleep(1000);
		}
		Phone.waitForMessage("Well Done", 5000);
		// the bar is drained from the left
		Phone.waitFor(() -> Phone.pixel(142, 12) != 0x00DC00 && Phone.pixel(168, 12) != 0x00DC00, 3000);
		assertTrue(zuko.health == 0);
	}
}
