/*
 * Runs one enemy made of two sprites: sprites[0] is the enemy body and sprites[1] its single
 * projectile. The constructor registers frame sequences, hides the projectile and sets health to
 * 100. Each update first moves any visible projectile and tests it against the hero. It then runs
 * the enemy only while it is alive and near the camera, or while its actionTimer is still running.
 * Within that run come gravity and landing, a chance to start a shot, and then either a countdown
 * on the current animState or, once the timer is zero, turning, walking towards the hero and claw
 * strikes.
 */
package game;

public final class EnemyBehaviorImpl extends SpriteGroup {
	
	public EnemyBehaviorImpl(Sprite2[] listSprites, final int x, final int y) {
		// listSprites needs at least two entries, and sequence numbers follow the order of
		// addSequence calls, so the comments below are the indices later passed to animate.
		super(listSprites, x, y);
		
		// character frame sequences
		listSprites[0].addSequence(new int[] {0,1}); 								  		// 0. idle
		listSprites[0].addSequence(new int[] {1,2,3,2,3,2,3,2,7}); 						// 1. fire
		listSprites[0].addSequence(new int[] {4}); 									  	// 2. hit
		listSprites[0].addSequence(new int[] {1,5,6,6,6,6,6}); 						  	// 3. punch
		listSprites[0].addSequence(new int[] {4}); 									  	// 4. hit
		
		listSprites[1].addSequence(new int[] {0,0,1,1}); 									// 0. fireball 
		
    	// The projectile only moves while visible, and a new one is only launched while it is
    	// hidden, so at most one fireball is ever in flight.
    	listSprites[1].visible = false; // marked for deletion
		listSprites[0].health = 100;
    	
    	// buildSequences comes after every addSequence for that sprite.
    	listSprites[0].buildSequences();
    	listSprites[1].buildSequences();
	}
	
	protected final void update(Sprite2 hero, int t, int baseScale) {

		int screenScrollX = GameScreen.map.cameraX;
		int screenScrollY = GameScreen.map.cameraY;

		// move fireball sprite
		if (isDivisible(t, 30) )
			if (sprites[1].visible) {
				   
				// fireball motion
				sprites[1].animate(1, 0, 1, 1, true);
				// Moves one baseScale per step in the facing direction, e.g. baseScale 2 and
				// facing -1 gives 2 pixels left; it is hidden once it is 20*baseScale past either
				// screen edge or when probeTerrain(5) reports terrain.
				sprites[1].posX += (sprites[1].facing * baseScale);
						
				// delete fireball
				if ( (sprites[1].posX > screenScrollX + GameScreen.screenWidth + baseScale * 20 || 
						sprites[1].posX < screenScrollX - baseScale * 20) || 
						(sprites[1].probeTerrain(5)) ) sprites[1].visible = false; // marked for deletion
				   
				// hero hit by fireball?
				boolean collision;
				// A hero in animState 3 is tested with overlap mode 3 instead of 2.
				if (hero.animState == 3)   
		    		collision = hero.overlaps(sprites[1], 3); else
		    		collision = hero.overlaps(sprites[1], 2);
		    	
				if (collision) 
				if (hero.health > 0) {
					// Hiding the fireball on contact means it hits at most once, and a hero with
					// no health left is never hit again.
					sprites[1].visible = false; // marked for deletion
		        	hero.animate(6,-sprites[1].facing,6,1,false); // hero hit
		            hero.setPosition(hero.posX, hero.posY);
		            hero.actionTimer = 16;
		           }
				
			}
		
		// move enemy sprite
		if (
			(sprites[0].health > 0) && 
			( 
				(sprites[0].posX > screenScrollX - 50 * GameScreen.scale) && 
				(sprites[0].posX < screenScrollX + GameScreen.screenWidth + 50 * GameScreen.scale) && 
				(sprites[0].posY > screenScrollY - 50 * GameScreen.scale) && 
				(sprites[0].posY < screenScrollY + GameScreen.screenHeight + 50 * GameScreen.scale)
			) 
			|| (sprites[0].actionTimer > 0)
		   ) 
		   // enemy within screen range or still acting
		   
		   {
				  	
		   		// falling
				if (!sprites[0].probeTerrain(2) && (sprites[0].animState != 3)
					&& (sprites[0].posY < (GameScreen.map.mapRows << 4) * baseScale + GameScreen.screenHeight))
						{
						// Falls one baseScale per step while probe 2 finds no ground, the enemy is
						// not in animState 3 and it is still above mapRows*16*baseScale plus one
						// screen height.
						sprites[0].posY += baseScale;
						if (sprites[0].animState == 5)  			
							{
							// Drift is clamped to screenWidth/6 from each map edge, e.g. mapCols
							// 40, baseScale 2, screenWidth 240 keeps posX within 40..1240.
							sprites[0].posX = Math.min((GameScreen.map.mapCols << 4) * baseScale - GameScreen.screenWidth / 6, Math.max(GameScreen.screenWidth / 6, sprites[0].posX + sprites[0].facing * baseScale));
							}					
						sprites[0].setPosition(sprites[0].posX, sprites[0].posY);
						} 
			
				// landing
				if (sprites[0].probeTerrain(2)) {
					// Pushes the enemy back up one baseScale while it touches ground, and an
					// airborne state 5 ends in idle.
					sprites[0].posY -= baseScale;
					if (sprites[0].animState == 5)   
						{
			           	sprites[0].animate(1,0,1,1,true); // idle
					    }
					sprites[0].setPosition(sprites[0].posX, sprites[0].posY); }
				
				// flame throw
				if (isDivisible(t, 240)) if (hero.health > 0)
			        if ((GameScreen.clock % 731) < 40) {				        	
			        	// A shot starts only with no fireball out, the enemy idle in state 1 and
			        	// its timer at zero, inside the window where clock % 731 is below 40;
			        	// equal x positions fire nothing.
			        	if (!sprites[1].visible && (sprites[0].animState == 1) && (sprites[0].actionTimer == 0)) {
							
			        		// left shot?
							if (sprites[0].posX > hero.posX) { 
								sprites[0].animate(2, -1, 2, 1, false);
								sprites[0].actionTimer = 9; 
							}

							// right shot?
							if (sprites[0].posX < hero.posX) { 
			            		sprites[0].animate(2, 1, 2, 1, false); 
								sprites[0].actionTimer = 9; 
							}
			        	}
				    }
					
				// A running actionTimer makes the current animState decide what happens, and
				// normal behaviour is skipped.
				if (sprites[0].actionTimer > 0) {
				
				switch (sprites[0].animState) {
					case 2:
						// Starting from 9, the fireball spawns 13*baseScale ahead when the timer
						// reaches 2, seven steps in, and idle resumes at 0.
						if (isDivisible(t, 240)) {
					  	sprites[0].animate(2, 0, 2, 1, false);
					    sprites[0].actionTimer--;
						if (sprites[0].actionTimer == 0) sprites[0].animate(1, 0, 1, 1, true); // idle
						if (sprites[0].actionTimer == 2) {
							
							// throw fire ball
							sprites[1].facing = sprites[0].facing;
							sprites[1].posX = sprites[0].posX + (sprites[0].facing*13) * baseScale;
							sprites[1].posY = sprites[0].posY + (4 * baseScale);
							sprites[1].visible = true;
							GameScreen.markSoundStart(FightCanvas.SOUND_FIRE);
							
						}
						}
						break;
					case 3:
						// Unlike the other states this runs every call; the rise
						// actionTimer*baseScale/12 shrinks as the timer falls, e.g. 28*2/12 = 4
						// pixels first, and reaches 0 once the product is below 12.
						sprites[0].posX = Math.min((GameScreen.map.mapCols << 4) * baseScale - GameScreen.screenWidth / 6 + (15 * baseScale), Math.max(GameScreen.screenWidth / 6, sprites[0].posX + sprites[0].facing * baseScale));
						sprites[0].posY -= (sprites[0].actionTimer * baseScale) / 12;
						if (sprites[0].actionTimer == 1) {
								sprites[0].animate(5, 0, 5, 1, false);
						}
						sprites[0].actionTimer--; 
						break;
					case 4:
						if (isDivisible(t, 240)) {
					  	if (!sprites[0].probeTerrain(2))
					  		sprites[0].posX = Math.min((GameScreen.map.mapCols << 4) * baseScale - GameScreen.screenWidth / 6, Math.max(GameScreen.screenWidth / 6, sprites[0].posX - 3* sprites[0].facing * baseScale));
					  	// Each step costs 2 health, floored at 0, so the 7 set in onEvent removes
					  	// up to 14, and the knockback of 3*baseScale away from facing applies only
					  	// in mid-air.
					  	sprites[0].health = Math.max(0, sprites[0].health - 2);
					    sprites[0].animate(4, 0, 4, 1, false); // enemy hit
					    if (sprites[0].actionTimer == 1) if (sprites[0].health > 0) sprites[0].animate(1,0,1,1,true); // back to idle
					    sprites[0].actionTimer--;
						}
						break;
					// Any other state simply counts its timer down.
					default: sprites[0].actionTimer--; break;
				}
				} else
				
				// normal enemy action
				if (isDivisible(t, 240) && ((sprites[0].animState != 3) && (sprites[0].animState != 5))) { 
				
					// turn right towards hero?
					if ((sprites[0].posX < hero.posX) && (sprites[0].facing == -1)) sprites[0].animate(1, 1, 1, 1, true); 
					// turn left towards hero?
					if ((sprites[0].posX > hero.posX) && (sprites[0].facing == 1)) sprites[0].animate(1, -1, 1, 1, true); 
					
					// move to hero?
					if (sprites[0].posX > hero.posX + ((25) * baseScale)) {
						   	sprites[0].animate(1,-1,1,1,true); // enemy idle
							sprites[0].posX += 2 * baseScale * sprites[0].facing;
							}
					if (sprites[0].posX < hero.posX - ((25) * baseScale)) {
					   	sprites[0].animate(1,1,1,1,true); // enemy idle
						sprites[0].posX += 2 * baseScale * sprites[0].facing;
				   	}

					// claw strike
					if ((sprites[0].posX <= hero.posX + ((30) * baseScale)) && (sprites[0].posX >= hero.posX - ((30) * baseScale)))
					if ((GameScreen.clock % 777) < 80) {
						// Within 30*baseScale and while clock % 777 is below 80, a 28-step timer
						// starts, and the case 3 branch counts it down.
						sprites[0].actionTimer = 28;
						sprites[0].animate(3,0,3,1,false); // enemy punch
					}
				}
				
			}
	        
	}

	/**
	 * The unit argument is ignored; every event restarts the hit reaction with a 7-step timer.
	 */
	public final void onEvent(int unit) {
		
		sprites[0].actionTimer = 7; // start combo
		sprites[0].animate(4, 0, 4, 1, false); // enemy hit
		GameScreen.markSoundStart(FightCanvas.SOUND_AGH1);
		
	}
	
}
