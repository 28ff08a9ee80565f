/*
 * Starts itself on construction, calls onStart once the wait ends, then loops calling sleep(5L)
 * and repaints only when the game is ready and needs a redraw.
 */
package game;

public final class RenderThread extends Thread {
  private final GameScreen game;
  
  protected RenderThread(GameScreen game) {
    this.game = game;
    this.start();
  }
  
  public final void run() {
    // wait up to two seconds for the screen size to settle
    for(int attempts = 20; attempts > 0 && !this.game.resized; --attempts) {
      GameScreen.sleep(100L);
    }

    this.game.onStart();
    GameScreen.started = true;

    while(this.isAlive()) {
      if(this.game.ready && this.game.needsRedraw) {
        // Cleared before repaint, so a request made during painting is kept.
        this.game.needsRedraw = false;
        this.game.repaint();
        this.game.ready = false;
      }

      GameScreen.sleep(5L);
    }
  }
}
