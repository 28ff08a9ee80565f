package game;

/**
 * Sprite 0 is the enemy and sprite 1 its projectile, which starts hidden. Sequence 1 has 19
 * frames, most of them 0, so its active frames take only part of the cycle.
 */
public final class EnemyController extends SpriteGroup {
	int momentum;
	private int direction = 1;
	int fallOffset = 0;

	public EnemyController(Sprite2[] sprites, int x, int y) {
		super(sprites, x, y);
		sprites[0].addSequence(new int[] { 1, 0, 2, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0 });
		sprites[0].addSequence(new int[] { 3 });
		sprites[0].addSequence(new int[] { 4 });
		sprites[0].addSequence(new int[] { 5 });
		sprites[1].addSequence(new int[] { 0, 0, 1, 1 });
		sprites[1].visible = false;
		sprites[0].health = 100;
		sprites[0].buildSequences();
		sprites[1].buildSequences();
	}

	protected final void updateFlight(GameScreen screen, int tick, int unit) {
		Sprite2 self = sprites[0];
		Sprite2 current;
		// A dead enemy sinks one step per 30 ticks until fallOffset reaches twice its frame
		// height. Any tick divisible by 120 is also divisible by 30, so a dead enemy never takes
		// the rise branch.
		if (isDivisible(tick, 30) && self.health == 0) {
			if (this.fallOffset < self.frameHeight << 1) {
				++this.fallOffset;
			}
		} else if (isDivisible(tick, 120)) {
			self.posY -= unit;
		}

		// Each terrain contact costs 1 health and pushes the enemy sideways by unit. It then flips
		// direction, so the next contact pushes it the other way.
		if (isDivisible(tick, 120) && self.probeTerrain(5)) {
			GameScreen.vibrate(100);
			GameScreen.markSoundStart(FightCanvas.SOUND_GROAN);
			self.health = Math.max(0, self.health - 1);
			self.posX += this.direction * unit;
			this.direction = -this.direction;
		}

		if (isDivisible(tick, 60)) {
			// momentum/5 is clamped to ±unit, so momentum 23 with unit 2 gives shift 2.
			int shift = Math.max(Math.min(this.momentum / 5, unit), -unit);
			self.posX = Math
					.max(Math.min(
							(GameScreen.map.mapCols << 4) * unit
									- GameScreen.screenWidth / 6, self.posX
									+ shift), GameScreen.screenWidth / 6);
		}

		if (isDivisible(tick, 30)) {
			if (sprites[1].visible) {
				sprites[1].animate(1, 0,
						1, 1, true);
				sprites[1].posY -= unit;
				if (sprites[1].posY < GameScreen.map.cameraY - sprites[1].frameHeight) {
					sprites[1].visible = false;
				}

				if (sprites[1].probeTerrain(3)) {
					sprites[1].visible = false;
				}

				int index = 1;

				// The index is 1-based. The projectile hits at most one living enemy per step and
				// then hides.
				while (index <= GameScreen.enemies.length) {
					current = GameScreen.enemies[index - 1].sprites[0];
					if (current.health > 0
							&& sprites[1].overlaps(
									GameScreen.enemies[index - 1].sprites[0], 5)) {
						GameScreen.enemies[index - 1].onEvent(unit);
						sprites[1].visible = false;
						break;
					}

					++index;
				}
			}
		}

		if (self.actionTimer > 0) {
			switch (self.animState) {
			case 2:
				if (isDivisible(tick, 120)) {
					self.animate(2, 0, 2, 1, false);
					--self.actionTimer;
					// The projectile launches from the enemy's position only on the step the timer
					// reaches zero.
					if (self.actionTimer == 0) {
						sprites[1].posX = self.posX;
						sprites[1].posY = self.posY;
						sprites[1].visible = true;
					}
				}
				break;
			case 5:
				// State 5 is not tick-gated, so it drains 10 health on every call until the timer
				// ends.
				GameScreen.markSoundStart(FightCanvas.SOUND_GROAN);
				GameScreen.vibrate(200);
				self.health = Math.max(0, self.health - 10);
				--self.actionTimer;
			}
		} else if (isDivisible(tick, 120) && this.momentum == 0) {
			self.animate(1, 0, 1, 2, true);
		}

		self.setPosition(self.posX, self.posY);
		// Momentum decays by one toward zero on every call.
		if (this.momentum > 0) {
			--this.momentum;
		}

		if (this.momentum < 0) {
			++this.momentum;
		}

	}

	public final void onEvent(int unit) {
	}
}
