package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResizeTest {

	@Test
	public void aNewSizeRebuildsTheBackBufferAndTheScreenName() throws Exception {
		FightCanvas canvas = Phone.start();
		Phone.waitFor(() -> Phone.pixel(88, 113) == 0xFFD200, 5000);
		// MicroEmulator's resize dialog tells the canvas twice
		canvas.sizeChanged(220, 176);
		// Both calls must leave one consistent state.
		canvas.sizeChanged(220, 176);
		assertEquals(220, GameScreen.screenWidth);
		assertEquals(176, GameScreen.screenHeight);
		assertEquals(220, GameScreen.backBuffer.getWidth());
		assertEquals(176, GameScreen.backBuffer.getHeight());
		assertEquals("220x176", GameScreen.app.screenName);
		// the splash text is drawn again in the middle of the new size
		Phone.waitFor(() -> Phone.pixel(110, 91) == 0xFFD200, 5000);
	}
}
