package game;

public final class DeferredInitThread extends Thread {
	private final MenuScreen display;
	protected DeferredInitThread(MenuScreen display) {
		this.display=display;
		this.start();
	}
	public final void run() {
		GameScreen.sleep(1000L);
		MenuScreen.preloadImages(this.display);
	}
}
