package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlatformStageTest {

	@BeforeClass
	public static void startStage1() throws Exception {
		Phone.start();
		Phone.startStage(1);
	}

	@Test
	public void heroWalksCrouchesJumpsAndAttacksTheSoldierInReach() {
		Sprite2 hero = Phone.standAt(40, 100);
		int x = hero.posX;
		Phone.hold(Canvas.RIGHT, 500);
		assertTrue(hero.posX > x);
		Phone.action(Canvas.DOWN);
		// Down crouches: state 3.
		assertEquals(3, hero.animState);
		// up stands him up, and up again jumps
		int y = hero.posY;
		Phone.action(Canvas.UP);
		// From a crouch the first up may only stand him (state 1), so press again to jump.
		if (hero.animState == 1)
			Phone.action(Canvas.UP);
		assertEquals(4, hero.animState);
		assertTrue(hero.posY < y);
		// He lands at the same height, back in state 3.
		Phone.waitFor(() -> hero.posY == y && hero.animState == 3, 5000);

		// the sword soldier of the second ground
		Sprite2 soldier = GameScreen.enemies[0].sprites[0];
		// Retried while the soldier is untouched at 10, as it patrols in and out of reach.
		for (int i = 0; i < 10 && soldier.health == 10; i++) {
			Phone.standAt(soldier.posX - 8, 100);
			hero.facing = 1;
			Phone.action(Canvas.FIRE);
			assertEquals(5, hero.animState);
			// Lets the attack end before the next try.
			GameScreen.sleep(1200);
		}
		// One hit takes 4 of its 10 energy.
		assertEquals(6, soldier.health);
	}

	@Test
	public void theGameGoesOnAfterASoldierIsHitTwiceUpClose() {
		// the fire soldier on the low ground fires over a crouching hero, and cannot fire again while its fireball flies
		SpriteGroup soldier = GameScreen.enemies[3];
		Sprite2 hero = Phone.standAt(soldier.sprites[0].posX - 8, soldier.sprites[0].posY);
		Phone.action(Canvas.DOWN);
		// Waits until its fireball, the group's second sprite, flies and it stands in state 1.
		Phone.waitFor(() -> soldier.sprites[1].visible && soldier.sprites[0].animState == 1, 20000);
		// it stands still while the hero is in reach: Fire, Fire, and away
		for (int hit = 0; hit < 2; hit++) {
			Phone.standAt(soldier.sprites[0].posX - 8, soldier.sprites[0].posY).facing = 1;
			Phone.action(Canvas.FIRE);
			Phone.waitFor(() -> hero.actionTimer == 0, 5000);
		}
		assertEquals(12, soldier.sprites[0].health);
		// Walking away must still work after the two hits.
		Phone.holdUntil(Canvas.LEFT, () -> hero.posX < soldier.sprites[0].posX - 40, 5000);
	}

	@Test
	public void trapsFireballsAndSwordsDrainEnergy() {
		final Sprite2 hero = Phone.standAt(140, 100);
		Phone.holdUntil(Canvas.RIGHT, () -> hero.health < 100, 5000);
		// 6 is the state after a trap drains energy.
		assertEquals(6, hero.animState);

		// the fire soldier on the low ground shoots a hero who stands up
		Phone.standAt(820, 100).animate(1, 0, 1, 1, true);
		Phone.waitFor(() -> hero.health < 100, 20000);

		// the sword soldier, on patrol, strikes a hero who stands up close
		Sprite2 soldier = GameScreen.enemies[0].sprites[0];
		Phone.standAt(soldier.posX + 60, 100);
		Phone.waitFor(() -> soldier.animState == 1, 5000);
		Phone.standAt(soldier.posX + 10, 100).animate(1, 0, 1, 1, true);
		Phone.waitFor(() -> hero.health < 100, 20000);
	}

	@Test
	public void aMovingPlatformCarriesTheHero() {
		Sprite2 platform = GameScreen.platforms[0];
		Sprite2 hero = GameScreen.player.sprites[0];
		hero.health = 100;
		hero.posX = platform.posX;
		// Dropped 23 px above the platform, as standAt does, to land on it.
		hero.posY = platform.posY - 23;
		hero.animate(2, 0, 2, 1, false);
		// Time to land before the offset is taken.
		GameScreen.sleep(300);
		int offset = hero.posX - platform.posX;
		int x = platform.posX;
		GameScreen.sleep(1500);
		assertTrue(platform.posX != x);
		// Carried means the offset to the platform holds while it moves.
		assertEquals(offset, hero.posX - platform.posX);
	}
}
