/*
 * Runs a four-stage action game on a canvas inherited from GameScreen: onFrame advances the game
 * each tick, onInput turns key states into movement and attacks, and update paints the current
 * state into backGraphics. loadStage builds the map, sprites and enemies for stageNumber, then
 * calls resetStage, which places the controlled character, shows the stage message and sets
 * stageOpen so onFrame starts simulating. Stage 2 is flown with appa while stages 1, 3 and 4 use
 * player, and stage 4 adds zuko as the opponent. The loading, stageOpen and stageRequested flags,
 * the menu and the message/messageTime pair are shared by all three entry points and decide which
 * branch each takes.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FightCanvas extends GameScreen
{
	/**
	 * Current stage, 1 to 4; onFrame raises it after a win and sets it back to 1 when the run ends
	 * or the credits finish.
	 */
	private int stageNumber;
	/**
	 * Set once stage 4 is won; while true, update draws the credits bubble and onFrame pages
	 * through credits instead of advancing stages.
	 */
	private boolean allStagesCleared;
	/**
	 * Clock value at which the current credits page started, used to time the next page turn.
	 */
	private long clearTime;
	/**
	 * Set by onFrame whenever no key is held and cleared at the end of every onInput, so the menu
	 * only takes input after the keys have been let go once.
	 */
	private boolean keysReleased;

	/**
	 * Set by resetStage when no lives remain; blocks all gameplay input and triggers the return to
	 * the menu 5 s later.
	 */
	private boolean gameOver;
	/**
	 * Set when the stage goal is reached; onFrame waits 5 s after messageTime before loading the
	 * next stage.
	 */
	private boolean stageWon;

	/**
	 * Health icons: the left one shows the controlled character and the right one is drawn only in
	 * stage 4, for zuko.
	 */
	private Sprite energyIconLeft;
	private Sprite energyIconRight;
	/**
	 * Row 0 is the left bar and row 1 the right bar; each row holds x offset, y offset, full width
	 * and height relative to its icon, filled in by loadStage.
	 */
	private int[][] barOffsets;
	/**
	 * Text shown centred for 5 s after messageTime; messageTime also serves as the start time for
	 * the game-over and stage-advance delays.
	 */
	private String message;
	private long messageTime;
	/**
	 * Starts at 3 and drops by one per lost life in resetStage; the game ends only when a life is
	 * lost while it is already below zero.
	 */
	private int lives;

	/**
	 * The only image field loadStage keeps after building a stage, because update draws the hearts
	 * on every frame.
	 */
	private Image heartImage;
	private LoadingScreen loadingScreen;
	/**
	 * Sheets cached only while a stage is being built; loadStage loads each one if null and clears
	 * them all at the end, so each stage loads again what it needs.
	 */
	private Image platformsImage;
	private Image arrowsImage;
	private Image avatarImage;
	private Image zukoImage;
	private Image zukoFireImage;
	private Image soldier1Image;
	private Image soldier2Image;
	private Image fireImage;
	private Image energyImage;
	private Image appaImage;
	private Image airImage;
	private Image explosionImage;
	private Image bulletImage;
	
	/**
	 * Multi-page text shown after the final stage; onFrame moves its page forward and update draws
	 * it inside the speech bubble.
	 */
	private Message credits;
	/**
	 * Sound ids passed to GameScreen.markSoundStart; onInput uses SOUND_FIRE for the flying shot
	 * and SOUND_STICK for the ground attack.
	 */
	public static int SOUND_AGH1 = 1;
	public static int SOUND_AGH2 = 2;
	public static int SOUND_EXPLOSION = 3;
	public static int SOUND_FIRE = 4;
	public static int SOUND_FIREGUN = 5;
	public static int SOUND_GROAN = 6;
	public static int SOUND_STICK = 7;

	/**
	 * Builds the credits message once, so its page state carries over between runs.
	 */
	public FightCanvas(LastAirBender bender)
	{
		super(bender);
		credits = new Message(this, "You defeated me but my soldiers won the war against the earth nation soldiers. Recently they conquired whole soil nation land. Hey Avatar: The war has not finished yet between us. We will meet each other again. I will train and have more power. Then I gonna beat you. Do you have the courage to fight against me on next game called Avatar Temple Fights. Show your talents there. Click More Games from the menu.", null, 1);
		allStagesCleared = false;
	}

	/**
	 * Resets lives, stage and loading state for a new run; the stage itself is built later, when
	 * onFrame finds stageRequested set and calls loadStage.
	 */
	public final void onStart()
	{
		loading = false;
		gameOver = false;
		lives = 3;
		stageNumber = 1;
		// Two bars, each with four values; loadStage fills both rows with scaled sizes.
		barOffsets = new int[2][4];

		menu = new MenuScreen();
		loadingScreen = new LoadingScreen();
	}

	/**
	 * Places the controlled character back at its start position, or ends the game when lives is
	 * already negative. The check comes before the decrement: starting from 3, losses at 3, 2, 1
	 * and 0 each cost one life (0 leaves -1 and no hearts), and only the next loss sets gameOver.
	 * With lifeLost false, as called from loadStage, the stage just opens without any life being
	 * taken.
	 */
	private void resetStage(boolean lifeLost)
	{

		stageWon = false;
		if (lives < 0)
		{
			message = "Game Over";
			messageTime = clock;
			gameOver = true;
			// stageOpen stays true after game over, so onFrame keeps running until the 5 s message
			// delay sends the game back to the menu.
			stageOpen = true;
			loading = false;
		}
		else
		{
			// Pauses half a second before the respawn.
			sleep(500L);
			if (stageNumber == 2)
			{
				if (lifeLost)
				{
					lives -= 1;
					appa.sprites[0].hurt = true;
				}
				appa.sprites[0].reset();
				appa.sprites[0].animate(1, 1, 1, 1, true);
				appa.sprites[0].health = 100;
				appa.fallOffset = 0;
				// Centres appa horizontally on the map; for example, with mapCols 10 and scale 2
				// the x value is (160 * 2) / 2 = 160.
				appa.sprites[0].posX = (map.mapCols << 4) * scale / 2;
				// Shift binds looser than minus, so this is (mapRows - 2) * 16 * scale, two tile
				// rows above the map bottom; mapRows 20 at scale 1 gives 288.
				appa.sprites[0].posY = (map.mapRows - 2 << 4) * scale;
			}
			else
			{
				if (lifeLost)
				{
					lives -= 1;
					player.sprites[0].hurt = true;
				}
				player.sprites[0].reset();
				player.sprites[0].animate(2, 1, 2, 1, false);
				player.sprites[0].health = 100;
				player.sprites[0].posX = (screenWidth / 6);
				player.sprites[0].posY = (100 * scale);

				// Only stage 4 has a zuko; losing a life there also restores the opponent to full
				// health at its start spot.
				if (stageNumber == 4)
				{
					zuko.sprites[0].health = 100;
					zuko.sprites[0].posX = (200 * scale);
					zuko.sprites[0].posY = (100 * scale);
					zuko.sprites[0].hurt = false;
				}

				// Clears the hurt flag set just above, so the left health icon goes back to its
				// normal frame after the respawn.
				player.sprites[0].hurt = false;
			}

			// Restarting the same message timer also makes update show the stage number for 5 s.
			message = "Stage " + stageNumber;
			messageTime = clock;
			stageOpen = true;
			loading = false;
		}
	}

	/**
	 * Builds every sprite of the current stage, calling reportProgress after each step so the
	 * loading bar moves toward maxProgress. Arrays are nulled first and refilled per stage: stage
	 * 2 has no platforms or arrows and stage 4 no enemies. Ends by clearing the cached image
	 * fields, stageRequested and the prerendered background, then calls resetStage(false) to open
	 * the stage.
	 */
	private void loadStage()
	{
		// While loading is true, update paints only the loading screen.
		loading = true;

		switch (stageNumber)
		{
			case 1:
				// Step counts for the loading bar of each stage.
				loadingScreen.maxProgress = 41;
				break;
			case 2:
				loadingScreen.maxProgress = 30;
				break;
			case 3:
				loadingScreen.maxProgress = 43;
				break;
			case 4:
				loadingScreen.maxProgress = 25;
				break;
		}

		loadingScreen.progress = 0;
		platforms = null;
		arrows = null;
		enemies = null;
		reportProgress();
		reportProgress();

		// Platforms, arrows, both soldier types and fire are used only by stages 1 and 3, so the
		// other stages skip these loads.
		if ((platformsImage == null) && ((stageNumber == 1) || (stageNumber == 3)))
		{
			platformsImage = loadImage("sprites/platforms_set.png");
		}
		reportProgress();

		if ((arrowsImage == null) && ((stageNumber == 1) || (stageNumber == 3)))
		{
			arrowsImage = loadImage("sprites/arrows_set.png");
		}
		reportProgress();

		if ((soldier1Image == null) && ((stageNumber == 1) || (stageNumber == 3)))
		{
			soldier1Image = loadImage("sprites/soldier1_set.png");
		}
		reportProgress();

		if ((soldier2Image == null) && ((stageNumber == 1) || (stageNumber == 3)))
		{
			soldier2Image = loadImage("sprites/soldier2_set.png");
		}
		reportProgress();

		if ((fireImage == null) && ((stageNumber == 1) || (stageNumber == 3)))
		{
			fireImage = loadImage("sprites/fire_set.png");
		}
		reportProgress();

		if (heartImage == null)
		{
			heartImage = loadImage("sprites/heart.png");
		}
		reportProgress();

		// Explosion and bullet sheets are used only by stage 2's bombers.
		if ((explosionImage == null) && (stageNumber == 2))
		{
			explosionImage = loadImage("sprites/explosion_set.png");
		}
		reportProgress();

		if ((bulletImage == null) && (stageNumber == 2))
		{
			bulletImage = loadImage("sprites/bullet_set.png");
		}
		reportProgress();

		switch (stageNumber)
		{
			case 1:
				platforms = new Sprite2[7];
				arrows = new Sprite2[5];
				enemies = new SpriteGroup[6];
				map.addLayer(1, 1, 70, 1);
				reportProgress();
				map.addLayer(1, 2, 70, 2);
				reportProgress();
				map.addLayer(1, 3, 80, 0);
				reportProgress();
				map.addLayer(1, 4, 100, 0);
				reportProgress();
				map.addLayer(1, 5, 100, 0);
				reportProgress();
				map.loadTileset(1, 16 * scale, 16 * scale);
				reportProgress();
				map.build(5, 134, 13, 0, 208 * scale + screenHeight);
				reportProgress();
				// Platform sheet is one frame wide and two frames tall; stage 1 shows frame 1 and
				// stage 3 frame 0.
				platforms[0] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 420 * scale, 151 * scale, new int[]{1, 70 * scale, 1, 60 / scale, 0}, new int[]{1});
				reportProgress();
				platforms[1] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 700 * scale, 185 * scale, new int[]{2, 150 * scale, -1, 60 / scale, 0}, new int[]{1});
				reportProgress();
				platforms[2] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 1075 * scale, 185 * scale, new int[]{1, 100 * scale, -1, 60 / scale, 0}, new int[]{1});
				reportProgress();
				platforms[3] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 1120 * scale, 185 * scale, new int[]{2, 100 * scale, -1, 60 / scale, 0}, new int[]{1});
				reportProgress();
				platforms[4] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 1525 * scale, 185 * scale, new int[]{2, 100 * scale, -1, 60 / scale, 0}, new int[]{1});
				reportProgress();
				platforms[5] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 1585 * scale, 88 * scale, new int[]{1, 100 * scale, 1, 60 / scale, 2}, new int[]{1});
				reportProgress();
				platforms[6] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 1785 * scale, 88 * scale, new int[]{1, 55 * scale, 1, 60 / scale, 0}, new int[]{1});
				// Arrow sheet is split into 4 columns by 2 rows, giving frames 0 to 7; stage 1
				// cycles the first row forward and back (0, 1, 2, 3, 3, 2, 1, 0) while stage 3
				// does the same with frames 4 to 7.
				arrows[0] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 180 * scale, 124 * scale, new int[]{0, 4, 0, 120, 2}, new int[]{0, 1, 2, 3, 3, 2, 1, 0});
				reportProgress();
				arrows[1] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 315 * scale, 140 * scale, new int[]{0, 4, 0, 120, 4}, new int[]{0, 1, 2, 3, 3, 2, 1, 0});
				reportProgress();
				arrows[2] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 910 * scale, 172 * scale, new int[]{0, 4, 0, 120, 1}, new int[]{0, 1, 2, 3, 3, 2, 1, 0});
				reportProgress();
				arrows[3] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 1300 * scale, 140 * scale, new int[]{0, 4, 0, 120, 0}, new int[]{0, 1, 2, 3, 3, 2, 1, 0});
				reportProgress();
				arrows[4] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 1930 * scale, 76 * scale, new int[]{0, 4, 0, 120, 1}, new int[]{0, 1, 2, 3, 3, 2, 1, 0});
				reportProgress();
				enemies[0] = createSwordSoldier(soldier2Image, 330 * scale, 130 * scale, 50 * scale);
				reportProgress();
				enemies[1] = createFireSoldier(soldier1Image, 850 * scale, scale, 65 * scale, fireImage);
				reportProgress();
				enemies[2] = createFireSoldier(soldier1Image, 940 * scale, 82 * scale, 40 * scale, fireImage);
				reportProgress();
				enemies[3] = createFireSoldier(soldier1Image, 875 * scale, 162 * scale, 50 * scale, fireImage);
				reportProgress();
				enemies[4] = createSwordSoldier(soldier2Image, 1425 * scale, 162 * scale, 40 * scale);
				reportProgress();
				enemies[5] = createFireSoldier(soldier1Image, 2015 * scale, 50 * scale, 0, fireImage);
				reportProgress();
				break;
			case 2:
				enemies = new SpriteGroup[7];
				map.addLayer(2, 1, 96, 1);
				reportProgress();
				map.addLayer(2, 2, 96, 2);
				reportProgress();
				map.addLayer(2, 3, 100, 0);
				reportProgress();
				map.addLayer(2, 4, 100, 0);
				reportProgress();
				map.addLayer(2, 5, 100, 0);
				reportProgress();
				map.loadTileset(2, 16 * scale, 16 * scale);
				reportProgress();
				map.build(5, 11, 116, 88, 1856 * scale + screenHeight);
				reportProgress();
				enemies[0] = createBomber(explosionImage, 72 * scale, 261 * scale, bulletImage);
				reportProgress();
				enemies[1] = createBomber(explosionImage, 56 * scale, 517 * scale, bulletImage);
				reportProgress();
				enemies[2] = createBomber(explosionImage, 56 * scale, 821 * scale, bulletImage);
				reportProgress();
				enemies[3] = createBomber(explosionImage, 88 * scale, 1093 * scale, bulletImage);
				reportProgress();
				enemies[4] = createBomber(explosionImage, 56 * scale, 1333 * scale, bulletImage);
				reportProgress();
				enemies[5] = createBomber(explosionImage, 120 * scale, 1525 * scale, bulletImage);
				reportProgress();
				enemies[6] = createBomber(explosionImage, 56 * scale, 1637 * scale, bulletImage);
				reportProgress();

				if (appaImage == null)
				{
					appaImage = loadImage("sprites/appa_set.png");
				}
				reportProgress();
				if (airImage == null)
				{
					airImage = loadImage("sprites/air_set.png");
				}
				reportProgress();

				// appa holds two sprites: the flyer from a 3 by 2 frame sheet at index 0 and the
				// air shot at index 1, whose visibility onInput checks before allowing another
				// shot.
				appa = new EnemyController(new Sprite2[]{createSprite(appaImage, appaImage.getWidth() / 3, appaImage.getHeight() / 2, appaImage.getWidth() / 6, 0, 200 * scale, 150 * scale, null), createSprite(airImage, airImage.getWidth(), airImage.getHeight() / 2, airImage.getWidth() / 2, 0, 200 * scale, 150 * scale, null)}, 200 * scale, 150 * scale);
				reportProgress();
				break;
			case 3:
				platforms = new Sprite2[6];
				arrows = new Sprite2[8];
				enemies = new SpriteGroup[7];
				map.addLayer(3, 1, 70, 0);
				reportProgress();
				map.addLayer(3, 2, 100, 0);
				reportProgress();
				map.addLayer(3, 3, 100, 1);
				reportProgress();
				map.addLayer(3, 4, 100, 2);
				reportProgress();
				map.addLayer(3, 5, 100, 0);
				reportProgress();
				map.loadTileset(3, 16 * scale, 16 * scale);
				reportProgress();
				map.build(5, 134, 13, 0, 208 * scale + screenHeight);
				reportProgress();
				platforms[0] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 415 * scale, 153 * scale, new int[]{1, 60 * scale, 1, 60 / scale, 0}, new int[]{0});
				reportProgress();
				platforms[1] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 750 * scale, 105 * scale, new int[]{1, 45 * scale, 1, 60 / scale, 0}, new int[]{0});
				reportProgress();
				platforms[2] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 922 * scale, 105 * scale, new int[]{1, 45 * scale, -1, 60 / scale, 0}, new int[]{0});
				reportProgress();
				platforms[3] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 1540 * scale, 160 * scale, new int[]{2, 90 * scale, -1, 60 / scale, 0}, new int[]{0});
				reportProgress();
				platforms[4] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 1780 * scale, 100 * scale, new int[]{2, 75 * scale, 1, 60 / scale, 0}, new int[]{0});
				reportProgress();
				platforms[5] = createSpriteWithFrames(platformsImage, platformsImage.getWidth(), platformsImage.getHeight() / 2, platformsImage.getWidth() / 2, 0, 1822 * scale, 169 * scale, new int[]{1, 40 * scale, 1, 60 / scale, 0}, new int[]{0});
				reportProgress();
				arrows[0] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 130 * scale, 153 * scale, new int[]{0, 4, 0, 120, 2}, new int[]{4, 5, 6, 7, 7, 6, 5, 4});
				reportProgress();
				arrows[1] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 550 * scale, 137 * scale, new int[]{0, 4, 0, 120, 4}, new int[]{4, 5, 6, 7, 7, 6, 5, 4});
				reportProgress();
				arrows[2] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 600 * scale, 137 * scale, new int[]{0, 4, 0, 120, 2}, new int[]{4, 5, 6, 7, 7, 6, 5, 4});
				reportProgress();
				arrows[3] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 1270 * scale, 153 * scale, new int[]{0, 4, 0, 120, 0}, new int[]{4, 5, 6, 7, 7, 6, 5, 4});
				reportProgress();
				arrows[4] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 1320 * scale, 153 * scale, new int[]{0, 4, 0, 120, 2}, new int[]{4, 5, 6, 7, 7, 6, 5, 4});
				reportProgress();
				arrows[5] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 1370 * scale, 153 * scale, new int[]{0, 4, 0, 120, 1}, new int[]{4, 5, 6, 7, 7, 6, 5, 4});
				reportProgress();
				arrows[6] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 1420 * scale, 153 * scale, new int[]{0, 4, 0, 120, 3}, new int[]{4, 5, 6, 7, 7, 6, 5, 4});
				reportProgress();
				arrows[7] = createSpriteWithFrames(arrowsImage, arrowsImage.getWidth() / 4, arrowsImage.getHeight() / 2, arrowsImage.getWidth() / 4, 0, 1700 * scale, 89 * scale, new int[]{0, 4, 0, 120, 3}, new int[]{4, 5, 6, 7, 7, 6, 5, 4});
				reportProgress();
				enemies[0] = createSwordSoldier(soldier2Image, 100 * scale, 144 * scale, 50 * scale);
				reportProgress();
				enemies[1] = createFireSoldier(soldier1Image, 330 * scale, 128 * scale, 40 * scale, fireImage);
				reportProgress();
				enemies[2] = createFireSoldier(soldier1Image, 680 * scale, 96 * scale, 0, fireImage);
				reportProgress();
				enemies[3] = createSwordSoldier(soldier2Image, 1012 * scale, 80 * scale, 50 * scale);
				reportProgress();
				// Fills slot 6 before 4 and 5; only the index matters, since the array is read by
				// slot.
				enemies[6] = createSwordSoldier(soldier2Image, 2010 * scale, 128 * scale, 25 * scale);
				reportProgress();
				enemies[4] = createFireSoldier(soldier1Image, 1480 * scale, 128 * scale, 10 * scale, fireImage);
				reportProgress();
				enemies[5] = createSwordSoldier(soldier2Image, 1670 * scale, 80 * scale, 55 * scale);
				reportProgress();
				break;
			case 4:
				map.addLayer(4, 1, 72, 1);
				reportProgress();
				map.addLayer(4, 2, 72, 2);
				reportProgress();
				map.addLayer(4, 3, 80, 0);
				reportProgress();
				map.addLayer(4, 4, 100, 0);
				reportProgress();
				map.addLayer(4, 5, 100, 0);
				reportProgress();
				map.loadTileset(4, 16 * scale, 16 * scale);
				reportProgress();
				map.build(5, 21, 13, 0, 208 * scale + screenHeight);
				reportProgress();

				if (zukoImage == null)
				{
					zukoImage = loadImage("sprites/zuko_set.png");
				}
				reportProgress();
				if (zukoFireImage == null)
				{
					zukoFireImage = loadImage("sprites/zuko_fire_set.png");
				}
				reportProgress();

				// zuko pairs a 4 by 4 character sheet with a single-column, four-frame fire sheet
				// at index 1.
				zuko = new EnemyBehaviorImpl(new Sprite2[]{createSprite(zukoImage, zukoImage.getWidth() / 4, zukoImage.getHeight() / 4, zukoImage.getWidth() / 8, 0, 200 * scale, 150 * scale, null), createSprite(zukoFireImage, zukoFireImage.getWidth(), zukoFireImage.getHeight() / 4, zukoFireImage.getWidth() / 2, 0, 200 * scale, 150 * scale, null)}, 200 * scale, 150 * scale);
				reportProgress();
				break;
		}

		// The map view matches the screen so the camera covers the whole display.
		map.viewWidth = screenWidth;
		map.viewHeight = screenHeight;
		// Stage 2 is played with appa only, so player is built for the other three stages.
		if (stageNumber != 2)
		{
			if (avatarImage == null)
			{
				avatarImage = loadImage("sprites/avatar_set.png");
			}
			reportProgress();
			player = new PlayerController(new Sprite2[]{createSprite(avatarImage, avatarImage.getWidth() / 5, avatarImage.getHeight() / 6, avatarImage.getWidth() / 8, 0, 20 * scale, 150 * scale, null)}, 20 * scale, 150 * scale);
			reportProgress();
		}

		if (energyImage == null)
		{
			energyImage = loadImage("sprites/energy_set.png");
		}
		reportProgress();
		// The energy sheet has four rows; the left icon uses rows 0 and 2, and the right one rows
		// 1 and 3, so setFrame(1) picks the hurt row for each.
		energyIconLeft = new Sprite(energyImage, energyImage.getWidth(), energyImage.getHeight() / 4);
		energyIconLeft.setFrameSequence(new int[]{0, 2});
		energyIconLeft.setPosition(0, 1 * scale);
		reportProgress();
		energyIconRight = new Sprite(energyImage, energyImage.getWidth(), energyImage.getHeight() / 4);
		energyIconRight.setFrameSequence(new int[]{1, 3});
		// Aligns the right icon with the right screen edge.
		energyIconRight.setPosition(screenWidth - energyImage.getWidth(), 1 * scale);
		reportProgress();
		// The left bar starts 12 pixels and the right bar 6 pixels (times scale) into its icon;
		// both are 27 wide and 2 high.
		barOffsets[0] = new int[]{12 * scale, 11 * scale, 27 * scale, 2 * scale};
		barOffsets[1] = new int[]{6 * scale, 11 * scale, 27 * scale, 2 * scale};
		reportProgress();

		// Clears the canvas's own references once the sprites are built; heartImage is left in
		// place for update.
		platformsImage = null;
		arrowsImage = null;
		avatarImage = null;
		zukoImage = null;
		zukoFireImage = null;
		soldier1Image = null;
		soldier2Image = null;
		fireImage = null;
		energyImage = null;
		appaImage = null;
		airImage = null;
		explosionImage = null;
		bulletImage = null;
		// Clearing stageRequested stops onFrame from loading again, and nulling prerendered makes
		// update rebuild the detail-1 background for the new map.
		stageRequested = false;
		prerendered = null;
		resetStage(false);
	}

	// advances the loading bar by one step and lets the screen repaint
	private void reportProgress()
	{
		loadingScreen.progress = (loadingScreen.progress + 1);
		// Each step waits at least 10 ms, so a stage of about 40 steps takes at least 0.4 s to
		// load.
		sleep(10L);
		ready = true;
	}

	/**
	 * Enemy that uses a 4 by 6 soldier sheet as its body and the single-column, four-frame fire
	 * sheet at index 1; x and y are given both to the sprites and to the enemy, along with its
	 * range.
	 */
	private PatrolEnemy createFireSoldier(Image soldierImage, int x, int y, int range, Image fireImage)
	{
		return new PatrolEnemy(new Sprite2[]{createSprite(soldierImage, soldierImage.getWidth() / 4, soldierImage.getHeight() / 6, soldierImage.getWidth() / 8, 0, x, y, null), createSprite(fireImage, fireImage.getWidth(), fireImage.getHeight() / 4, fireImage.getWidth() / 2, 0, x, y, null)}, x, y, range);
	}

	/**
	 * Single-sprite enemy cut from a 4 by 4 sheet, with the same position and range arguments as
	 * the fire soldier.
	 */
	private PatrolEnemy2 createSwordSoldier(Image soldierImage, int x, int y, int range)
	{
		return new PatrolEnemy2(new Sprite2[]{createSprite(soldierImage, soldierImage.getWidth() / 4, soldierImage.getHeight() / 4, soldierImage.getWidth() / 8, 0, x, y, null)}, x, y, range);
	}

	/**
	 * Enemy built from a 3 by 4 frame sheet plus a one-frame projectile sprite at index 1; it
	 * takes no range argument.
	 */
	private BomberEnemy createBomber(Image bomberImage, int x, int y, Image bombImage)
	{
		return new BomberEnemy(new Sprite2[]{createSprite(bomberImage, bomberImage.getWidth() / 3, bomberImage.getHeight() / 4, bomberImage.getWidth() / 6, 0, x, y, null), createSprite(bombImage, bombImage.getWidth(), bombImage.getHeight(), bombImage.getWidth() / 2, 0, x, y, null)}, x, y);
	}

	/**
	 * Paints one frame into backGraphics: the loading screen while loading, a black screen with
	 * the paused snapshot while the menu is shown or the stage is closed, and otherwise the
	 * background, map, sprites, health bars, hearts, message and credits. menu.paint runs last in
	 * every case so the menu sits on top.
	 */
	public final synchronized void update()
	{
		if (loading)
		{
			loadingScreen.paint();
		}
		else if ((!stageOpen) || (menu.visible) || (menu.transitionState != 0))
		{
			backGraphics.setColor(0, 0, 0);
			backGraphics.fillRect(0, 0, screenWidth, screenHeight);
			if (snapshot != null)
			{
				backGraphics.drawImage(snapshot, 0, 0, 0);
			}
		}
		else
		{
			// detail 1 builds a black full-screen image once and reuses it until prerendered is
			// cleared, detail 0 fills black, and detail 2 fills a fixed colour for each stage.
			switch (detail)
			{
				case 1:
					if (prerendered == null)
					{
						prerendered = Image.createImage(screenWidth, screenHeight);
						prerendered.getGraphics().setColor(0, 0, 0);
						prerendered.getGraphics().fillRect(0, 0, screenWidth, screenHeight);
						map.drawLayers(stageNumber, tick, true);
					}
					backGraphics.drawImage(prerendered, 0, 0, 0);
					break;
				case 0:
					backGraphics.setColor(0, 0, 0);
					backGraphics.fillRect(0, 0, screenWidth, screenHeight);
					break;
				case 2:
					switch (stageNumber)
					{
						case 1:
							backGraphics.setColor(60, 120, 230);
							backGraphics.fillRect(0, 0, screenWidth, screenHeight);
							break;
						case 3:
							backGraphics.setColor(130, 30, 15);
							backGraphics.fillRect(0, 0, screenWidth, screenHeight);
							break;
						case 2:
							backGraphics.setColor(40, 120, 200);
							backGraphics.fillRect(0, 0, screenWidth, screenHeight);
							break;
						case 4:
							backGraphics.setColor(150, 40, 10);
							backGraphics.fillRect(0, 0, screenWidth, screenHeight);
							break;
					}
					break;
			}

			// Map layers are drawn after the background fill so the sprites below appear over
			// them.
			map.drawLayers(stageNumber, tick, false);
			if (stageNumber == 2)
			{
				// appa is drawn between the two enemy passes so the second pass appears in front
				// of it.
				paintEnemies(1);
				appa.paintSprites(0);
				paintEnemies(2);
				if (appa.sprites[0].hurt)
				{
					energyIconLeft.setFrame(1);
					backGraphics.setColor(255, 0, 0);
				}
				else
				{
					energyIconLeft.setFrame(0);
					backGraphics.setColor(0, 220, 0);
				}
				energyIconLeft.paint(backGraphics);
				// Bar width scales with health; at health 50 and scale 1 it is 27 * 50 / 100 = 13
				// pixels.
				backGraphics.fillRect(energyIconLeft.getX() + barOffsets[0][0], energyIconLeft.getY() + barOffsets[0][1], barOffsets[0][2] * appa.sprites[0].health / 100, barOffsets[0][3]);
			}
			else
			{
				// Platforms and arrows come first, then enemies, zuko and finally player, which
				// puts the controlled character in front of the rest.
				drawSprites(platforms);
				drawSprites(arrows);
				paintEnemies(0);
				if (stageNumber == 4)
				{
					zuko.paintSprites(0);
				}
				player.sprites[0].draw();
				if (stageNumber == 4)
				{
					if (zuko.sprites[0].hurt)
					{
						energyIconRight.setFrame(1);
						backGraphics.setColor(255, 0, 0);
					}
					else
					{
						energyIconRight.setFrame(0);
						backGraphics.setColor(0, 220, 0);
					}
					energyIconRight.paint(backGraphics);
					// The right bar shrinks toward its right end: at scale 1 and health 40 it is
					// 27 * 40 / 100 = 10 wide and starts 6 + 27 * 60 / 100 = 22 pixels into the
					// icon.
					backGraphics.fillRect(energyIconRight.getX() + barOffsets[1][0] + barOffsets[1][2] * (100 - zuko.sprites[0].health) / 100, energyIconRight.getY() + barOffsets[1][1], barOffsets[1][2] * zuko.sprites[0].health / 100, barOffsets[1][3]);
				}
				if (player.sprites[0].hurt)
				{
					energyIconLeft.setFrame(1);
					backGraphics.setColor(255, 0, 0);
				}
				else
				{
					energyIconLeft.setFrame(0);
					backGraphics.setColor(0, 220, 0);
				}
				energyIconLeft.paint(backGraphics);
				backGraphics.fillRect(energyIconLeft.getX() + barOffsets[0][0], energyIconLeft.getY() + barOffsets[0][1], barOffsets[0][2] * player.sprites[0].health / 100, barOffsets[0][3]);
			}
			// Heart i is drawn at i times (heart width + 3 * scale), so the first heart starts one
			// slot in from the left edge; with a 10-pixel heart at scale 1 the hearts land at 13,
			// 26 and 39.
			for (int i = 1; i <= lives; i++)
			{
				backGraphics.drawImage(heartImage, i * (heartImage.getWidth() + 3 * scale), 0, 0);
			}
			// message is set by resetStage before stageOpen becomes true, so it is non-null
			// whenever this branch runs.
			if ((message.length() != 0) && (clock - messageTime < 5000L))
			{
				drawText(screenWidth / 2, screenHeight / 2 - 10 * scale, message, 1, Graphics.HCENTER);
			}
			if (allStagesCleared)
			{
				backGraphics.setColor(255, 150, 0);
				// Draws an orange bubble with a tail pointing at zuko's screen position (x clamped
				// to the screen), then a black copy one pixel smaller on top, leaving an orange
				// outline.
				backGraphics.fillRoundRect(2, screenHeight / 4, screenWidth - 4, screenHeight / 4 - 2, 10 * scale, 10 * scale);
				backGraphics.fillTriangle(screenWidth / 3, screenHeight / 2 - 4, screenWidth / 3 + 20 * scale, screenHeight / 2 - 4, Math.min(screenWidth, Math.max(0, zuko.sprites[0].posX - map.cameraX)), zuko.sprites[0].posY - map.cameraY);
				backGraphics.setColor(0, 0, 0);
				backGraphics.fillRoundRect(3, screenHeight / 4 + 1, screenWidth - 6, screenHeight / 4 - 4, 9 * scale, 9 * scale);
				backGraphics.fillTriangle(screenWidth / 3 + 1, screenHeight / 2 - 4, screenWidth / 3 + 20 * scale - 1, screenHeight / 2 - 4, Math.min(screenWidth, Math.max(0, zuko.sprites[0].posX - map.cameraX)), zuko.sprites[0].posY - map.cameraY - 2);
				drawWrappedText(6, screenHeight / 4 + 6, screenWidth - 12, screenHeight / 4 - 12, credits, 2);
			}
		}
		menu.paint();
	}

	/**
	 * Runs game logic once per tick. While the menu is shown it updates the menu on ticks that are
	 * multiples of 60. Otherwise it loads a requested stage, moves the camera and sprites, checks
	 * for a lost life or a win, and after the 5 s message delay either ends the game, advances the
	 * stage or pages the credits.
	 */
	public final void onFrame(int time)
	{
			int keyStates = getKeyStates();
			if (keyStates == 0)
			{
				keysReleased = true;
			}
			if ((menu.visible) || (menu.transitionState != 0))
			{
				if (isMultipleOf(time, 60))
				{
					menu.update();
					return;
				}
			}
			else
			{
				// Drops the paused frame as soon as play resumes.
				snapshot = null;
				if (stageRequested)
				{
					loadStage();
				}
				if (stageOpen)
				{
					int crouchOffset;
					if (stageNumber == 2)
					{
						// Keeps appa about two thirds of the way down the view, adjusted by its
						// frame height and fallOffset.
						map.updateCamera(appa.sprites[0].posX, appa.sprites[0].posY - 2 * screenHeight / 3 + appa.sprites[0].frameHeight - appa.fallOffset, scale);
						appa.updateFlight(this, time, scale);
						// When appa's bottom is beyond screenHeight in map coordinates, the camera
						// is pinned so appa's bottom sits at the view's bottom, less fallOffset.
						if (appa.sprites[0].posY + appa.sprites[0].frameHeight > screenHeight)
						{
							map.cameraY = (appa.sprites[0].posY - screenHeight + appa.sprites[0].frameHeight - appa.fallOffset);
						}
						updateEnemies(enemies, appa.sprites[0], time);
						if (!gameOver)
						{
							// A life is lost in stage 2 only after appa has run out of health and
							// fallen below the visible area.
							if ((appa.sprites[0].health == 0) && (appa.sprites[0].posY > map.cameraY + screenHeight))
							{
								resetStage(true);
							}
							// Flying above the top of the map by more than 40 * scale wins stage
							// 2.
							if ((!stageWon) && (appa.sprites[0].posY < -40 * scale))
							{
								stageWon = true;
								messageTime = clock;
								message = "Thats It";
							}
						}
					}
					else
					{
						crouchOffset = 0;
						if (player.sprites[0].animState == 3)
						{
							// Lowers the camera target by 20 * scale while animState is 3.
							crouchOffset = 20 * scale;
						}
						map.updateCamera(player.sprites[0].posX, player.sprites[0].posY + crouchOffset, scale);
						// The hurt flag lasts until actionTimer runs down to 0.
						if (player.sprites[0].actionTimer == 0)
						{
							player.sprites[0].hurt = false;
						}
						if ((stageNumber == 4) && (zuko.sprites[0].actionTimer == 0))
						{
							zuko.sprites[0].hurt = false;
						}
						if (!gameOver)
						{
							// A life is lost when player reaches animState 7 with no action time
							// left, or falls more than 50 * scale below the map's bottom row.
							if ((player.sprites[0].animState == 7) && (player.sprites[0].actionTimer == 0))
							{
								resetStage(true);
							}
							if (player.sprites[0].posY > (map.mapRows << 4) * scale + 50 * scale)
							{
								resetStage(true);
							}
							// Stages 1 and 3 are won by reaching the last five tile columns; stage
							// 4 is won only by bringing zuko's health to 0.
							if ((!stageWon) && (stageNumber != 4) && (player.sprites[0].posX > (map.mapCols - 5 << 4) * scale))
							{
								stageWon = true;
								messageTime = clock;
								message = "Thats It";
							}
							if ((!stageWon) && (stageNumber == 4) && (zuko.sprites[0].health == 0))
							{
								stageWon = true;
								messageTime = clock;
								message = "Well Done";
							}
						}
						moveSprites(arrows, player.sprites[0], time);
						moveSprites(platforms, player.sprites[0], time);
						updateEnemies(enemies, player.sprites[0], time);
						if (stageNumber == 4)
						{
							zuko.update(player.sprites[0], time, scale);
						}
						// The player is updated last in the tick, after the arrows, platforms,
						// enemies and zuko.
						player.updatePlayer(time, scale, stageNumber, keyStates);
					}
					// Game over sends the game back to menu page 2 and resets lives and stage; the
					// next run starts once a stage is requested again.
					if ((gameOver) && (clock - messageTime > 5000L))
					{
						GameScreen.playMusic("background", GameScreen.musicOn);
						menu.visible = true;
						menu.menuPage = 2;
						menu.selectedItem = 1;
						menu.transitionState = 4;
						// Sets both loading and gameOver to false.
						loading = (gameOver = false);
						lives = 3;
						stageNumber = 1;
						stageOpen = false;
						loadingScreen.progress = 0;
					}
					// The !allStagesCleared check stops this from firing again after the last
					// stage, since stageWon stays true.
					if ((!allStagesCleared) && (stageWon) && (clock - messageTime > 5000L))
					{
						if (stageNumber < 4)
						{
							stageNumber = (stageNumber + 1);
							loadStage();
						}
						else
						{
							allStagesCleared = true;
							clearTime = clock;
							GameScreen.playMusic("background", GameScreen.musicOn);
						}
					}
					// Each credits page stays up for linesPerPage * 3 s. With 10 lines and 3 per
					// page, page goes 0, 3, 6; at 6 the test 6 < 6 fails, so the next turn returns
					// to menu page 2 with item 3 selected.
					if ((allStagesCleared) && (clock - clearTime > credits.linesPerPage * 3000) && (credits.lines != null))
					{
						clearTime = clock;
						if (credits.page < credits.lines.length - credits.linesPerPage - 1)
						{
							credits.page += credits.linesPerPage;
						}
						else
						{
							allStagesCleared = false;
							menu.visible = true;
							menu.menuPage = 2;
							menu.selectedItem = 3;
							menu.transitionState = 4;
							loading = (gameOver = false);
							lives = 3;
							stageNumber = 1;
							stageOpen = false;
							loadingScreen.progress = 0;
						}
					}
				}
			}
	}

	/**
	 * Maps input to actions. While the menu is shown, keys go to the menu only once keysReleased
	 * is set. Otherwise, while the stage is open and the game not over, keys steer appa in stage 2
	 * or player elsewhere, and gameA pauses into the menu in any case.
	 */
	public final void onInput(InputState input)
	{
			if (menu.visible)
			{
				if (keysReleased)
				{
					menu.handleInput(input);
				}
			}
			else
			{
				if ((!gameOver) && (stageOpen))
				{
					if (stageNumber == 2)
					{
						if (input.right)
						{
							// Turning right from a leftward momentum first drops it to 0 and then
							// adds 2, capped at 20; momentum -10 becomes 2.
							appa.momentum = Math.min(Math.max(0, appa.momentum) + 2, 20);
							if (appa.sprites[0].animState != 5)
							{
								// animState 5 is left running, so a shot animation is not cut off
								// by steering.
								appa.sprites[0].animate(3, 0, 3, 1, false);
							}
						}
						if (input.left)
						{
							appa.momentum = Math.max(Math.min(0, appa.momentum) - 2, -20);
							if (appa.sprites[0].animState != 5)
							{
								appa.sprites[0].animate(4, 0, 4, 1, false);
							}
						}
						// only one air shot may be in flight at a time
						if (input.fire && !appa.sprites[1].visible)
						{
							GameScreen.markSoundStart(SOUND_FIRE);
							appa.sprites[0].animate(2, 0, 2, 1, false);
							appa.sprites[0].actionTimer = 1;
						}
					}
					else
					{
						// Walking is blocked while down is held, in animState 2 and while
						// actionTimer is running.
						if (!input.down && input.right && player.sprites[0].animState != 2 && player.sprites[0].actionTimer == 0)
						{
							player.momentum = Math.min(Math.max(0, player.momentum) + 2, 20);
							player.sprites[0].facing = 1;
						}
						if (!input.down && input.left && player.sprites[0].animState != 2 && player.sprites[0].actionTimer == 0)
						{
							player.momentum = Math.max(Math.min(0, player.momentum) - 2, -20);
							player.sprites[0].facing = -1;
						}
						// Down from animState 1 switches to animState 3 and stops horizontal
						// movement.
						if (input.down && player.sprites[0].animState == 1)
						{
							player.sprites[0].animate(3, 0, 3, 1, false);
							player.momentum = 0;
						}
						if (input.up)
						{
							// Up from animState 1 starts animState 4 and locks other actions for
							// 28 ticks of actionTimer; up from animState 3 returns to animState 1.
							if (player.sprites[0].animState == 1)
							{
								player.sprites[0].animate(4, 0, 4, 1, false);
								player.sprites[0].actionTimer = 28;
							}
							if (player.sprites[0].animState == 3)
							{
								player.sprites[0].animate(1, 0, 1, 1, false);
							}
						}
						// The attack needs no action in progress and stops movement for its 8-tick
						// actionTimer.
						if (input.fire && player.sprites[0].animState != 2 && player.sprites[0].animState != 4 && player.sprites[0].animState != 5 && player.sprites[0].actionTimer == 0)
						{
							player.sprites[0].animate(5, 0, 5, 1, false);
							GameScreen.markSoundStart(SOUND_STICK);
							player.sprites[0].actionTimer = 8;
							player.momentum = 0;
						}
					}
				}
				if (input.gameA)
				{
					// Copies the last painted frame into snapshot so update can show it behind the
					// menu, and clears prerendered so the background is rebuilt on resume.
					prerendered = null;
					snapshot = Image.createImage(screenWidth, screenHeight);
					snapshot.getGraphics().drawImage(backBuffer, 0, 0, 0);
					menu.visible = true;
					menu.menuPage = 2;
					menu.selectedItem = 1;
					menu.transitionState = 4;
					GameScreen.playMusic("background", GameScreen.musicOn);
				}
			}
		// Runs on every call, so each menu key is handled once until onFrame next sees all keys
		// released.
		keysReleased = false;
	}
}
