/*
 * Thread started on construction that adds 30 to GameScreen.clock, wrapping at 10,000,000, then
 * calls sleep(30L).
 */
package game;

public final class TimerThread extends Thread {
  protected TimerThread(GameScreen screen) {
    this.start();
  }
  
  public final void run() {
    while(this.isAlive()) {
      GameScreen.clock = (GameScreen.clock + 30L) % 10000000L;
      GameScreen.sleep(30L);
    }
  }
}
