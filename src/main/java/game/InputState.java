package game;

// the keys held down at one poll of the game loop (GameScreen.buildInputState)
public final class InputState {
	/**
	 * Every flag starts false; package-private, so only code in game reads or sets them.
	 */
	boolean up, down, left, right, fire, gameA;

	public InputState(GameScreen screen) {
	}
}
