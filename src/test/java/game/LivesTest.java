/*
 * Two ways to lose a life on the one stage 1 both tests share: a fall into the pit, and energy run
 * down to zero.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class LivesTest {

	@BeforeClass
	public static void startStage1() throws Exception {
		Phone.start();
		Phone.startStage(1);
	}

	@Test
	public void aFallIntoThePitCostsALifeAndRestartsTheStage() throws Exception {
		Sprite2 hero = Phone.standAt(545, 100);
		int lives = (Integer) Phone.get("lives");
		hero.posX = 571;
		// A restart puts the hero at x screenWidth / 6, for example 29 on the 176-wide screen, and
		// that position marks the lost life.
		Phone.waitFor(() -> hero.posX == GameScreen.screenWidth / 6, 10000);
		assertEquals(lives - 1, Phone.get("lives"));
		assertEquals("Stage 1", Phone.message());
		assertEquals(100, hero.health);
	}

	@Test
	public void runningOutOfEnergyCostsALife() throws Exception {
		Sprite2 hero = Phone.standAt(140, 100);
		int lives = (Integer) Phone.get("lives");
		// With one point of energy left, walking right from x 140 drains it; animState 7 must then
		// show before the restart refills health to 100.
		hero.health = 1;
		Phone.holdUntil(Canvas.RIGHT, () -> hero.health == 0, 5000);
		Phone.waitFor(() -> hero.animState == 7, 5000);
		Phone.waitFor(() -> hero.health == 100, 10000);
		assertEquals(lives - 1, Phone.get("lives"));
		assertEquals(1, Phone.get("stageNumber"));
	}
}
