/*
 * Runs an airborne enemy that drops one projectile at a time toward the player. sprites[0] is the
 * bomber and sprites[1] its projectile. update advances both from the shared time value, and
 * onEvent applies hits. The bomber's animState acts as its mode (1 idle, 2 dying, 3 hurt, 4
 * firing), and actionTimer counts the steps left in that mode. Only when that count reaches zero
 * does the bomber return to idle.
 */
package game;

public final class BomberEnemy extends SpriteGroup {
	/**
	 * Projectile x in tenths of a pixel, so fractional drift builds up between steps; posX is
	 * dropPos/10.
	 */
	private int dropPos=0;
	/**
	 * Tenths of a pixel added to dropPos on each projectile step, fixed when the projectile is
	 * launched.
	 */
	private int dropStep;

	public BomberEnemy(Sprite2[] spriteGroup, int startX, int startY) {
		super(spriteGroup, startX, startY);
		// Sequence numbers given to animate count from 1 in the order added here: 1 idle, 2 dying,
		// 3 hurt and firing.
		spriteGroup[0].addSequence(new int[]{9});
		spriteGroup[0].addSequence(new int[]{1,2,3,4,5,0});
		spriteGroup[0].addSequence(new int[]{6,7,8});
		spriteGroup[1].addSequence(new int[]{0});
		spriteGroup[0].buildSequences();
		spriteGroup[1].buildSequences();
		spriteGroup[1].visible = false;
		spriteGroup[0].health = 3;
		spriteGroup[0].animate(1, 0,1,1,false);
	}
	protected final void update(Sprite2 player, int time, int scale) {
		int cameraX=GameScreen.map.cameraX;
		int cameraY=GameScreen.map.cameraY;

		if ((isDivisible(time, 30))) {
			//Simple projectile
			if(sprites[1].visible) {
				sprites[1].animate(1, 0,1,1,true);
				sprites[1].posY+=scale;
				dropPos+=dropStep;
				sprites[1].posX=dropPos/10;
				if(sprites[1].posY>GameScreen.map.cameraY+GameScreen.screenHeight)
					sprites[1].visible=false;
				// Mode 5 tests a point at mid-height, so the projectile disappears as soon as it
				// enters a solid tile.
				if(sprites[1].probeTerrain(5)) {
					sprites[1].visible = false;
				}
				if(player.overlaps(sprites[1], 5)) {
					sprites[1].visible=false;
					player.actionTimer=1;
					player.animate(2, 0,5,1,false);
				}
			}
		}
		// && binds tighter than ||, so a running actionTimer keeps the bomber updating even off
		// screen or at zero health, which lets the hurt and death sequences finish.
		if(sprites[0].health>0 && sprites[0].posX>cameraX-GameScreen.scale*50 && sprites[0].posX<cameraX+GameScreen.screenWidth+GameScreen.scale*50 && sprites[0].posY>cameraY-GameScreen.scale*50 && sprites[0].posY<cameraY+GameScreen.screenHeight+GameScreen.scale*50 || sprites[0].actionTimer>0) {
			//Shoot if given chance
			if (!(GameScreen.clock % 731L>=40 || player.health<=0)) {
				if (sprites[1].visible) {
				} else if (sprites[0].animState == 1 && sprites[0].actionTimer == 0 && sprites[0].posY < GameScreen.map.cameraY + GameScreen.screenHeight / 3 && sprites[0].posY > GameScreen.map.cameraY - 50 * scale) {
					GameScreen.markSoundStart(FightCanvas.SOUND_FIREGUN);
					sprites[0].animate(3, 0,4,1,false);
					sprites[0].actionTimer = 3;
				}
			}
			if (sprites[0].actionTimer > 0) {
				switch (sprites[0].animState) {
				case 2:
					if((isDivisible(time, 300))) {
						sprites[0].animate(2,0,2,1,false);
						sprites[0].actionTimer--;
					}
					break;
				case 3:
					if((isDivisible(time, 300))) {
						sprites[0].animate(3,0,3,1,false);
						sprites[0].actionTimer--;
						if (sprites[0].actionTimer == 0) {
							sprites[0].animate(1, 0,1,1,false);
						}
					}
					break;
				case 4:
					if((isDivisible(time, 300))) {
						sprites[0].animate(3, 0,4,1,false);
						sprites[0].actionTimer--;
						// Firing starts at actionTimer 3, so the projectile launches on the first
						// countdown and the bomber is idle again two countdowns later.
						if (sprites[0].actionTimer == 2) {
							sprites[1].visible=true;
							sprites[1].posX=sprites[0].posX;
							dropPos=sprites[1].posX*10;
							// Equal rows give 0, which avoids dividing by zero. Example with scale
							// 1, bomber at (100,50), player at (160,150): 15*(-60)/(-100) = 9, so
							// the projectile drifts 0.9 px right for each 1 px it falls.
							dropStep=sprites[0].posY==player.posY ? 0 : 15*scale*(sprites[0].posX-player.posX)/(sprites[0].posY-player.posY);
							sprites[1].posY=sprites[0].posY+sprites[0].frameHeight*2/3;
						}
						if (sprites[0].actionTimer == 0) {
							sprites[0].animate(1, 0,1,1,false);
						}
					}
					break;
				}
			}
		}

	}
	public final void onEvent(int scale) {
		sprites[0].health--;
		if(sprites[0].health==0) {
			// Health starts at 3, so the third hit starts the six-step dying sequence; earlier
			// hits play the three-step hurt sequence.
			sprites[0].actionTimer=6;
			sprites[0].animate(2, 0,2,1,false);
			GameScreen.markSoundStart(FightCanvas.SOUND_EXPLOSION);
		} else {
			sprites[0].actionTimer=3;
			sprites[0].animate(3, 0,3,1,false);
			GameScreen.markSoundStart(FightCanvas.SOUND_FIREGUN);
		}
	}
}
