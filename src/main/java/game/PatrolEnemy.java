/*
 * Runs a ground soldier that patrols around homeX, turns toward a nearby player and fires a
 * horizontal bullet. sprites[0] is the soldier and sprites[1] the bullet. The bullet moves at the
 * finest time step. Gravity, firing and walking run at the 120 step, and action countdowns at the
 * 240 step. animState acts as the mode (1 walking, 2 shooting, 3 dying) and actionTimer counts the
 * steps left in it. onEvent applies the player's hits.
 */
package game;

public final class PatrolEnemy extends SpriteGroup {
	/**
	 * Half-width of the patrol zone around homeX, in world pixels.
	 */
	private int patrolRange;
	public PatrolEnemy(Sprite2[] spriteGroup, int startX, int startY, int patrolRange) {
		super(spriteGroup, startX, startY);
		spriteGroup[0].addSequence(new int[]{0, 1, 2, 3, 4});
		spriteGroup[0].addSequence(new int[]{4, 5, 6, 7, 4});
		spriteGroup[0].addSequence(new int[]{2, 8, 9});
		spriteGroup[1].addSequence(new int[]{0, 0, 1, 1});
		spriteGroup[1].visible = false;
		spriteGroup[0].buildSequences();
		spriteGroup[1].buildSequences();
		this.patrolRange=patrolRange;
		spriteGroup[0].health=20;
	}
	protected final void update(Sprite2 player, int time, int scale) {
		int cameraX=GameScreen.map.cameraX;
		int cameraY=GameScreen.map.cameraY;
		if(isDivisible(time, 30)) {
			//Simple projectile
			if(sprites[1].visible) {
				sprites[1].animate(1, 0,1,1,true);
				sprites[1].posX+=sprites[1].facing*scale;
				// The bullet is dropped once it is more than one screen width left of the camera
				// or two screen widths to its right.
				if(sprites[1].posX<GameScreen.map.cameraX-GameScreen.screenWidth ||sprites[1].posX>GameScreen.map.cameraX+GameScreen.screenWidth*2)
					sprites[1].visible=false;
				if(sprites[1].probeTerrain(3))
					sprites[1].visible=false;
				// A player in state 3 uses mode 3. Its vertical limit is the larger of a quarter
				// of the player's height and half the bullet's, instead of half of either.
				if(player.animState == 3 ?player.overlaps(sprites[1], 3):player.overlaps(sprites[1], 2)) {
					sprites[1].visible=false;
					// Facing is set opposite to the bullet's direction, so the knocked-back player
					// faces the shooter.
					player.animate(6, -sprites[1].facing,6,1,false);
					player.setPosition(player.posX,player.posY);
					player.actionTimer=16;
				}
			}
		}
		if((isDivisible(time, 120))) {
			if((sprites[0].health>0 && sprites[0].posX>cameraX-GameScreen.scale*50 && sprites[0].posX<cameraX+GameScreen.screenWidth+GameScreen.scale*50 && sprites[0].posY>cameraY-GameScreen.scale*50 && sprites[0].posY<cameraY+GameScreen.screenHeight+GameScreen.scale*50) || sprites[0].actionTimer>0) {
				//Gravity
				if(sprites[0].posY<(GameScreen.map.mapRows << 4)*scale+GameScreen.screenHeight && !sprites[0].probeTerrain(1)) {
					sprites[0].posY+=scale;
					sprites[0].setPosition(sprites[0].posX, sprites[0].posY);
				}
				//Shoot if given chance
				if (!(GameScreen.clock % 731L >= 40 || player.health <= 0)) {
					if (sprites[1].visible) {
					} else if (sprites[0].animState == 1 && sprites[0].actionTimer == 0 && player.posY > sprites[0].posY - 20 * scale) {
						if (player.posY < sprites[0].posY + 50 * scale) {
							if (player.posX > sprites[0].posX - 200 * scale) {
								if (player.posX < sprites[0].posX + 200 * scale) {
									if (sprites[0].posX > player.posX) {
										sprites[0].animate(2, -1, 2, 1, false);
										sprites[0].actionTimer = 5;
									}
									if (sprites[0].posX < player.posX) {
										sprites[0].animate(2, 1, 2, 1, false);
										sprites[0].actionTimer = 5;
									}
									// Same as cameraX < posX < cameraX + screenWidth + 120*scale;
									// shots outside that range make no sound.
									if (sprites[0].posX > cameraX && sprites[0].posX -60 * scale < cameraX+60 * scale + GameScreen.screenWidth)
										GameScreen.markSoundStart(FightCanvas.SOUND_FIRE);
								}
							}
						}
					}
				}
				if (sprites[0].actionTimer > 0) {
					if ((isDivisible(time, 240))) {
						switch (sprites[0].animState) {
							case 2:
								sprites[0].animate(2, 0, 2, 1, false);
								sprites[0].actionTimer--;
								if (sprites[0].actionTimer == 0) {
									sprites[0].animate(1, 0, 1, 1, true);
								}
								// Counting down from 5 gives 4, 3, 2: the bullet appears on the
								// third countdown, 13*scale ahead and 4*scale lower, and walking
								// resumes at 0.
								if (sprites[0].actionTimer == 2) {
									sprites[1].facing = sprites[0].facing;
									sprites[1].posX = sprites[0].posX + 13 * sprites[0].facing * scale;
									sprites[1].posY = sprites[0].posY + 4 * scale;
									sprites[1].visible = true;
								}
								break;
							case 3:
								// While dying, the body slides back 3*scale per step, kept at
								// least screenWidth/6 from either map edge.
								sprites[0].posX = Math.min((GameScreen.map.mapCols << 4) * scale - GameScreen.screenWidth / 6, Math.max(GameScreen.screenWidth / 6, sprites[0].posX - 3 * sprites[0].facing * scale));
								sprites[0].animate(3, 0, 3, 1, false);
								sprites[0].actionTimer--;
								break;
							default:
								sprites[0].actionTimer--;
								break;
						}
					}
				} else {
					// Within 80*scale the soldier turns toward the player. It stands still when
					// closer than 30*scale, or when at or beyond its patrol bounds, so it never
					// chases past them.
					if (sprites[0].posX > player.posX - 80 * scale && sprites[0].posX < player.posX + 80 * scale) {
						if (sprites[0].posX < player.posX && sprites[0].facing == -1) {
							sprites[0].animate(1, 1, 1, 1, true);
						}
						if (sprites[0].posX > player.posX && sprites[0].facing == 1) {
							sprites[0].animate(1, -1, 1, 1, true);
						}
						if (!(sprites[0].posX < player.posX - 30 * scale || sprites[0].posX > player.posX + 30 * scale)) {
							return;
						}
						if (sprites[0].posX <= this.homeX - this.patrolRange || sprites[0].posX >= this.homeX + this.patrolRange) {
							return;
						}
					} else {
						// With the player far away, the soldier reverses at the bounds, walking
						// back and forth between homeX - patrolRange and homeX + patrolRange.
						if (sprites[0].posX < this.homeX - this.patrolRange) {
							sprites[0].facing = 1;
						}
						if (sprites[0].posX > this.homeX + this.patrolRange) {
							sprites[0].facing = -1;
						}
					}
					//Patrol
					sprites[0].animate(1, 0, 1, 1, true);
					sprites[0].posX += sprites[0].facing * scale;
				}
			}
		}
	}
	public final void onEvent(int scale) {
		if(sprites[0].health>0 ) {
			// Mode 4 probes 6*scale behind the soldier, so knockback and its cry happen only when
			// there is room.
			if (!sprites[0].probeTerrain(4)) {
				sprites[0].posX -= 3 * sprites[0].facing * scale;
				GameScreen.markSoundStart(FightCanvas.SOUND_AGH1);
			}
			// Each hit takes 4 of the starting 20 health, so the fifth hit reaches 0 and starts
			// the three-step dying countdown, unless the soldier is already dying.
			sprites[0].health = Math.max(0, sprites[0].health - 4);
			sprites[0].rewindFrame();
		}
		if (sprites[0].health == 0 && sprites[0].animState != 3) {
			sprites[0].actionTimer = 3;
			sprites[0].animate(3, 0,3,1,false);
		}
	}
}
