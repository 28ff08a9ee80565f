/*
 * A patrolling enemy is built from one sprite that walks back and forth within range of homeX,
 * turns toward a nearby player, and sometimes swings at them in a timed attack. update runs only
 * on time values divisible by 120. It first lets the sprite fall when there is no terrain below.
 * Then it either advances a running action counted by actionTimer or patrols. onEvent applies a
 * hit and starts the state-3 action once health reaches zero, and update then plays that action
 * out.
 */
package game;

public final class PatrolEnemy2 extends SpriteGroup
{
	private int range;
	
	public PatrolEnemy2(Sprite2[] sprites, int x, int y, int range)
	{
		super(sprites, x, y);
		
		// All three sequences are added before buildSequences is called.
		sprites[0].addSequence(new int[]{0, 1, 2, 3, 4});
		sprites[0].addSequence(new int[]{0, 5, 5, 0});
		sprites[0].addSequence(new int[]{2, 6, 7});
		sprites[0].buildSequences();
		
		// range is the half-width of the patrol band centred on homeX.
		this.range = range;
		// Each onEvent hit removes 4, so health goes 10, 6, 2, 0 over three hits.
		sprites[0].health = 10;
		
	}
	
	protected final void update(Sprite2 player, int time, int scale) {
		
		int cameraX = GameScreen.map.cameraX;
        int cameraY = GameScreen.map.cameraY;
		
        if (!isDivisible(time, 120)) {
            return;
        }
        
        // only act while alive and near the visible area, or while an action is running
        if (!(sprites[0].health > 0 && sprites[0].posX > cameraX - 50 * GameScreen.scale && sprites[0].posX < cameraX + GameScreen.screenWidth + 50 * GameScreen.scale &&
        		sprites[0].posY > cameraY - 50 * GameScreen.scale && sprites[0].posY < cameraY + GameScreen.screenHeight + 50 * GameScreen.scale
        		|| sprites[0].actionTimer > 0)) {
            return;
        }
        
        // The sprite falls one scale unit per acting update while probeTerrain(1) is false. It
        // stops at the map height in pixels plus a screen; for example, 20 rows at scale 2 with
        // height 240 gives 640 + 240 = 880.
        if (sprites[0].posY < (GameScreen.map.mapRows << 4) * scale + GameScreen.screenHeight && !sprites[0].probeTerrain(1)) {
        	sprites[0].posY += scale;
            sprites[0].setPosition(sprites[0].posX, sprites[0].posY);
        }
        
        // The attack can start only while the clock is in the first 30 ticks of each 731-tick
        // cycle. The player must also be within 40 scale units on either side, and from 20 units
        // above to 50 units below.
        if (player.health > 0 && GameScreen.clock % 731L < 30L && sprites[0].animState == 1 && sprites[0].actionTimer == 0 &&
        		 player.posY > sprites[0].posY - scale * 20 && player.posY < sprites[0].posY + scale * 50 && player.posX > sprites[0].posX - scale * 40 && player.posX < sprites[0].posX + scale * 40) {
            // If both x positions are equal, no attack starts, but the sound below still plays.
            if (sprites[0].posX > player.posX) {
            	sprites[0].animate(2, -1, 2, 1, false);
            	sprites[0].actionTimer = 4;
            }
            if (sprites[0].posX < player.posX) {
            	sprites[0].animate(2, 1, 2, 1, false);
            	sprites[0].actionTimer = 4;
            }
            GameScreen.markSoundStart(FightCanvas.SOUND_STICK);
        }
        
        if (sprites[0].actionTimer > 0) {
            // Running actions step only on multiples of 240, half as often as patrolling.
            if (!isDivisible(time, 240)) {
                return;
            }
            
            switch (sprites[0].animState) {
            case 2:
            	sprites[0].animate(2, 0, 2, 1, false);
            	sprites[0].actionTimer--;
                if (sprites[0].actionTimer == 0) {
                	sprites[0].animate(1, 0, 1, 1, true);
                }
                // Starting from 4, the timer reaches 2 on the second step, which is the only step
                // on which the hit can land.
                if (sprites[0].actionTimer == 2 && player.animState != 3 && sprites[0].overlaps(player, 4)) {
                    player.animate(6, -sprites[0].facing, 6, 1, false);
                    player.setPosition(player.posX, player.posY);
                	player.actionTimer = 16;
                }
                return;
            case 3:
            	// The slide is clamped so the sprite stays a sixth of a screen away from either
            	// map edge.
            	sprites[0].posX = Math.min((GameScreen.map.mapCols << 4) * scale - GameScreen.screenWidth / 6, Math.max(GameScreen.screenWidth / 6, sprites[0].posX - sprites[0].facing * 3 * scale));
            	sprites[0].animate(3, 0, 3, 1, false);
            	sprites[0].actionTimer--;
                return;
            default:
            	sprites[0].actionTimer--;
                return;
            }
        } else {
            // Within 50 scale units of the player, the enemy turns to face them. It holds still
            // within 20 units of the player or at a band edge.
            if (sprites[0].posX > player.posX - scale * 50 && sprites[0].posX < player.posX + scale * 50) {
                if (sprites[0].posX < player.posX && sprites[0].facing == -1) {
                	sprites[0].animate(1, 1, 1, 1, true);
                }
                if (sprites[0].posX > player.posX && sprites[0].facing == 1) {
                	sprites[0].animate(1, -1, 1, 1, true);
                }
                if (sprites[0].posX >= player.posX - scale * 20 && sprites[0].posX <= player.posX + scale * 20) {
                    return;
                }
                if (sprites[0].posX <= homeX - range || sprites[0].posX >= homeX + range) {
                    return;
                }
            } else {
                // Farther from the player, facing reverses at the band edges, which produces the
                // back-and-forth patrol.
                if (sprites[0].posX < homeX - range) {
                	sprites[0].facing = 1;
                }
                if (sprites[0].posX > homeX + range) {
                	sprites[0].facing = -1;
                }
            }
            sprites[0].animate(1, 0, 1, 1, true);
            sprites[0].posX += scale * sprites[0].facing;
        }
		
	}
	
	public final void onEvent(int scale) {
      
        if (sprites[0].health > 0) {
            // Knock-back and its sound happen only when probeTerrain(4) is false.
            if (!sprites[0].probeTerrain(4)) {
            	sprites[0].posX -= sprites[0].facing * 3 * scale;
                GameScreen.markSoundStart(FightCanvas.SOUND_AGH1);
            }
            sprites[0].health = Math.max(0, sprites[0].health - 4);
            sprites[0].rewindFrame();
        }
        // The animState check stops a repeated hit from restarting the state-3 action.
        if (sprites[0].health == 0 && sprites[0].animState != 3) {
        	sprites[0].actionTimer = 3;
        	sprites[0].animate(3, 0, 3, 1, false);
        }
	}
	
}
