/*
 * Every ten seconds, requests garbage collection when free memory is below 30% of the heap total.
 */
package game;

public final class MemoryMonitorThread extends Thread {
	protected MemoryMonitorThread(GameScreen display) {
		this.start();
	}
	public final void run() {
		while(this.isAlive()) {
			if(100L*Runtime.getRuntime().freeMemory()/Runtime.getRuntime().totalMemory()<30L)
				System.gc();
			GameScreen.sleep(10000L); //10 seconds
		}
	}
}
