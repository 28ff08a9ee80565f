/*
 * Drives the player sprite each tick: momentum drift, timed action states, gravity with landing,
 * and friction, applied in that order. updatePlayer reads and writes the sprite's position,
 * animState, actionTimer and health, and reads GameScreen for map size, enemies, platforms and
 * arrows. actionTimer counts down the steps of the current action.
 */
package game;

public final class PlayerController extends SpriteGroup {
	private int fallDistance;
	int momentum;

	public PlayerController(Sprite2[] sprites, int x, int y) {
		super(sprites, x, y);
		sprites[0].addSequence(new int[] { 5, 4, 3, 2, 1, 0 });
		sprites[0].addSequence(new int[] { 11 });
		sprites[0].addSequence(new int[] { 10 });
		sprites[0].addSequence(new int[] { 10, 10, 11 });
		sprites[0].addSequence(new int[] { 6, 7, 8, 9, 8, 7, 6 });
		sprites[0].addSequence(new int[] { 6, 12, 13, 13, 13, 13, 13, 13, 13, 13,
				13, 13, 13, 12, 6, 6 });
		sprites[0].addSequence(new int[] { 6, 12, 13, 13, 13, 13, 13, 13, 13, 13 });
		sprites[0].health = 100;
		sprites[0].buildSequences();
	}

	protected final void updatePlayer(int tick, int unit, int stage, int keyStates) {
		Sprite2 player = sprites[0];
		int shift = 0;

		if (this.fallDistance < 100 && this.momentum != 0
				&& isDivisible(tick, 60) && !player.probeTerrain(2)
				&& player.animState != 6) {
			// After the clamp the range test always passes, so each drift step is unit plus
			// extraStep toward momentum's sign: unit 2 moves 3; unit 1 moves 1, or 2 on ticks
			// divisible by 120.
			shift = Math.max(Math.min(this.momentum / 5, unit), -unit);
			byte extraStep = 0;

			if (unit == 2) {
				extraStep = 1;
			} else if (isDivisible(tick, 120)) {
				extraStep = 1;
			}

			if (shift < unit + 1 && shift > -unit - 1) {
				if (this.momentum > 0) {
					shift = unit + extraStep;
				} else {
					shift = -unit - extraStep;
				}
			}

			// Keeps posX a sixth of the screen width inside each edge of a map mapCols * 16 * unit
			// wide.
			player.posX = Math.max(Math.min(
					(GameScreen.map.mapCols << 4) * unit - GameScreen.screenWidth
							/ 6, player.posX + shift), GameScreen.screenWidth / 6);
			if (player.animState != 2 && player.animState != 4
					&& player.animState != 5) {
				// momentum is nonzero here, so the division gives its sign.
				player.animate(1,
						this.momentum / Math.abs(this.momentum),
						1, 2, true);
			}
		}

		player.setPosition(player.posX, player.posY);
		if (player.actionTimer > 0) {
			int index;

			switch (player.animState) {
			case 4:
				// Rises by actionTimer * unit / 12 each call, so the climb slows as the timer
				// falls, e.g. with unit 2, timer 12 moves 2 pixels and timer 6 moves 1.
				player.posY -= player.actionTimer * unit / 12;
				if (player.actionTimer == 1) {
					player.animate(2, 0,
							2, 1, false);
				} else {
					player.animate(4,
							0,
							4,
							1, false);
				}

				player.setPosition(player.posX, player.posY);
				--player.actionTimer;
				break;
			case 5:
				if (isDivisible(tick, 150)) {
					if (player.actionTimer == 1) {
						player.animate(3,
								0,
								3,
								1, false);
					} else {
						player.animate(5, 0,
								5, 1, false);
					}

					// The timer passes 3 only once per attack, so each hit lands once; in stage 4
					// only zuko in state 1 can be struck.
					if (player.actionTimer == 3) {
						if (stage == 4) {
							if (GameScreen.zuko.sprites[0].animState == 1
									&& player.overlaps(
											GameScreen.zuko.sprites[0], 4)) {
								GameScreen.zuko.onEvent(unit);
								GameScreen.zuko.sprites[0].hurt = true;
							}
						} else {
							for (index = 0; index < GameScreen.enemies.length; ++index) {
								SpriteGroup group = GameScreen.enemies[index];
								if (player.overlaps(group.sprites[0], 4)) {
									group.onEvent(unit);
								}
							}
						}
					}

					--player.actionTimer;
				}
				break;
			case 6:
				this.momentum = 0;
				if (isDivisible(tick, 120)) {
					if (player.actionTimer == 16) {
						GameScreen.markSoundStart(FightCanvas.SOUND_AGH2);
					}

					// Timers 16 down to 9 are the knockback: unless probeTerrain(4) blocks, posX
					// moves against facing by unit * (timer - 4) / 4, e.g. unit 1 gives 3 pixels
					// at 16 falling to 1 at 9, and each step costs 1 health.
					if (player.actionTimer > 8) {
						if (!player.probeTerrain(4)) {
							player.posX = Math.min(
									(GameScreen.map.mapCols << 4) * unit
											- GameScreen.screenWidth / 6,
									Math.max(GameScreen.screenWidth / 6,
											player.posX
													- unit
													* (player.actionTimer - 4)
													/ 4 * player.facing));
						}

						GameScreen.vibrate(100);
						player.health = Math.max(0, player.health - 1);
						player.hurt = true;
					}

					// At health 0 the player enters state 7 with ten more steps instead of
					// returning to state 3.
					if (player.actionTimer == 1) {
						if (player.health > 0) {
							player.animate(3,
									0, 3, 1, false);
						} else {
							player.animate(7, 0, 7, 1, false);
							player.actionTimer = 10;
						}
					} else {
						player.animate(6, 0, 6, 1, false);
					}

					--player.actionTimer;
				}
				break;
			case 7:
				if (isDivisible(tick, 240)) {
					player.hurt = true;
					player.animate(7, 0, 7, 1,
							false);
					--player.actionTimer;
				}
				break;
			default:
				--player.actionTimer;
			}
		}

		if (isDivisible(tick, 120) && GameScreen.anyArrowHit()) {
			player.actionTimer = 16;
			player.animate(6, 0, 6, 1, false);
		}

		// Gravity is suspended while state 4 is counting; otherwise the player falls unit per call
		// until terrain, a platform or 60 units below the map bottom.
		if (player.animState == 4 && player.actionTimer != 0) {
			this.fallDistance = 0;
		} else if (!player.probeTerrain(1) && !GameScreen.standsOnPlatform()
				&& player.posY < (GameScreen.map.mapRows << 4) * unit + unit * 60) {
			player.posY += unit;
			this.fallDistance += unit;
			player.setPosition(player.posX, player.posY);
			if (player.animState != 6
					&& player.animState != 7) {
				player.animate(2, 0, 2,
						1, false);
			}
		}

		if ((player.probeTerrain(1) || GameScreen.standsOnPlatform())
				&& player.animState == 2) {
			// Falls longer than 5 units end in state 3 with zero momentum, unless keys are held
			// with momentum, which then takes facing.
			if (this.fallDistance > unit * 5) {
				if (this.momentum != 0 && keyStates != 0) {
					this.momentum = player.facing;
				} else {
					player.animate(3, 0, 3,
							1, false);
					this.momentum = 0;
				}
			} else if (player.animState != 1
					&& player.animState != 3) {
				player.animate(1, 0, 1, 1,
						true);
			}

			this.fallDistance = 0;
		}

		// Friction: in state 1 momentum steps one toward zero per call.
		if (player.animState == 1) {
			if (this.momentum > 0) {
				--this.momentum;
			}

			if (this.momentum < 0) {
				++this.momentum;
			}
		}

	}

	public final void onEvent(int unit) {
	}
}
