/*
 * Starts itself on construction, waits one second, then preloads the menu's images.
 */
package game;

public final class DeferredInitThread extends Thread {
	private final MenuScreen menu;
	protected DeferredInitThread(MenuScreen menu) {
		this.menu=menu;
		this.start();
	}
	public final void run() {
		GameScreen.sleep(1000L);
		MenuScreen.preloadImages(this.menu);
	}
}
