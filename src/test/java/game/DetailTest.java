/*
 * Steps GameScreen.detail to 2 and then to 1 on stage 1, checking a sky pixel and a ground pixel
 * of the back buffer after each change; at 1 it also waits for a prerendered image as tall as the
 * screen.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DetailTest {

	@Test
	public void highDrawsLiveLowPrerendersAndPoorFillsTheStageColour() throws Exception {
		Phone.start();
		Phone.startStage(1);
		Phone.standAt(40, 100);
		// sky at (88, 40), stage 1's ground at (88, 200)
		Phone.waitFor(() -> Phone.pixel(88, 40) == 0x000000 && Phone.pixel(88, 200) == 0x3C8C3C, 3000);
		GameScreen.detail = 2;
		Phone.waitFor(() -> Phone.pixel(88, 40) == 0x3C78E6 && Phone.pixel(88, 200) == 0x3C8C3C, 3000);
		GameScreen.detail = 1;
		Phone.waitFor(() -> GameScreen.prerendered != null, 3000);
		// The prerendered image is the full screen height, so it can stand in for the whole view.
		assertEquals(GameScreen.screenHeight, GameScreen.prerendered.getHeight());
		Phone.waitFor(() -> Phone.pixel(88, 40) == 0x000000 && Phone.pixel(88, 200) == 0x3C8C3C, 3000);
	}
}
