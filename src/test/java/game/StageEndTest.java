/*
 * Moves the hero, or Appa on stage 2, past the end of each of stages 1 to 3, and checks that
 * "Thats It" shows, then the next "Stage N" within fifteen seconds.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StageEndTest {

	@Test
	public void eachStageEndShowsThatsItAndLoadsTheNext() throws Exception {
		Phone.start();
		Phone.startStage(1);
		// the end of stage 1's map
		GameScreen.player.sprites[0].posX = 2070;
		GameScreen.player.sprites[0].posY = 40;
		Phone.waitForMessage("Thats It", 3000);
		Phone.waitForMessage("Stage 2", 15000);
		assertEquals(2, Phone.get("stageNumber"));
		// Stage 2 is the flying stage, so Appa's group must exist once it loads.
		assertNotNull(GameScreen.appa);

		// Appa past the top of stage 2
		GameScreen.appa.sprites[0].posY = -30;
		Phone.waitForMessage("Thats It", 3000);
		Phone.waitForMessage("Stage 3", 15000);
		assertEquals(3, Phone.get("stageNumber"));

		// the end of stage 3's map
		GameScreen.player.sprites[0].posX = 2070;
		GameScreen.player.sprites[0].posY = 100;
		Phone.waitForMessage("Thats It", 3000);
		Phone.waitForMessage("Stage 4", 15000);
		// Reaching stage 4 gives Zuko a full health of 100.
		assertEquals(100, GameScreen.zuko.sprites[0].health);
	}
}
