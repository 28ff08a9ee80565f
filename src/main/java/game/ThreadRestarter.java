/*
 * At minimum priority, polls every 2 ms and starts each sound player whose start was marked within
 * the last 400 clock units. It then clears the mark, so each request plays once; start failures
 * are ignored.
 */
package game;

import javax.microedition.media.Player;

public final class ThreadRestarter extends Thread {
	protected ThreadRestarter(GameScreen display) {
		this.setPriority(Thread.MIN_PRIORITY);
		this.start();
	}
	public final void run() {
		while(this.isAlive()) {
			if(GameScreen.soundOn) {
				for(int i=0;i<GameScreen.sfxStart.length;i++) {
					if(GameScreen.sfxPlayers[i]!=null && GameScreen.clock -GameScreen.sfxStart[i]<400L) {
						try {
							if(GameScreen.sfxPlayers[i]!=null && GameScreen.sfxPlayers[i].getState()!= Player.STARTED)
								GameScreen.sfxPlayers[i].start();
						} catch(Exception ex) {}
						GameScreen.sfxStart[i]=0L;
					}
				}
			}
			GameScreen.sleep(2L);
		}
	}
}
