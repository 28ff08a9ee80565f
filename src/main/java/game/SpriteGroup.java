/*
 * Base class holding a sprite array, empty update and onEvent hooks for subclasses and a tick
 * helper; paintSprites draws all or one of the sprites.
 */
package game;

public class SpriteGroup {
  int homeX;
  Sprite2[] sprites;
  
  public SpriteGroup(Sprite2[] sprites, int homeX, int homeY) {
    this.sprites = sprites;
    this.homeX = homeX;
  }
  
  /**
   * True when value is a multiple of divisor; divisor 0 throws.
   */
  protected static boolean isDivisible(int value, int divisor) {
    if(value % divisor == 0) {
      return true;
    } else {
      return false;
    }
  }
  
  protected void update(Sprite2 sprite, int tick, int unit) {
  }
  
  public void onEvent(int unit) {
  }
  
  // index 0 paints every sprite, otherwise only the sprite at index - 1
  public final void paintSprites(int index) {
    int current = 0;

    for(int count = this.sprites.length; current < count; ++current) {
      if(index == 0 || index == current + 1) {
        this.sprites[current].draw();
      }
    }
  }
}
