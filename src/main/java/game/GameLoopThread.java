/*
 * Waits until GameScreen.started is set, then loops. Each pass sends nonzero key states to onInput
 * and calls onFrame; every tenth pass advances tick, which wraps at 100.
 */
package game;

public final class GameLoopThread extends Thread {
	private final GameScreen game;

	protected GameLoopThread(GameScreen game) {
		this.game=game;
		this.start();
	}
	public final void run() {
		while(!GameScreen.started) {
			GameScreen.sleep(100L);
		}
		long lastClock=GameScreen.clock;
		int tickCount = 0;
		while(this.isAlive()) {
			int keyState = game.getKeyStates();
			if (keyState != 0) {
				game.onInput(GameScreen.buildInputState(game,keyState));
			}
			if (GameScreen.isMultipleOf(tickCount,30)) {
				game.onFrame(tickCount);
				game.ready = true;
			}
			if (GameScreen.isMultipleOf(tickCount, 300)) {
			game.tick = (game.tick + 1) % 100;
			}
			tickCount += 30;
			if (tickCount > 120000) {
				tickCount = 0;
			}
			// Sleeps only for what is left of 30 clock units since the previous check.
			long waitMs = Math.max(30 - (GameScreen.clock - lastClock), 0L);
			lastClock = GameScreen.clock;
			if (waitMs > 0L) {
				GameScreen.sleep(waitMs);
			}
		}
	}
}
