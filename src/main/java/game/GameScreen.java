/*
 * A full-screen GameCanvas that holds the game's shared static state: screen size, back buffer,
 * fonts, tile map, sprite arrays, sound players and clock, which enemy code such as
 * EnemyBehaviorImpl reads directly. The constructor loads the bitmap fonts, and their width sets
 * scale. It then sizes the back buffer from the screen and creates the worker thread objects.
 * Drawing goes into backGraphics, and paint copies backBuffer to the display once started is true.
 * Static helpers render glyph text, wrap messages into pages, move platforms and carry the hero
 * with them, update enemies, and manage one looping music player plus seven numbered sound
 * channels.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameScreen extends GameCanvas
		{
	
	public static boolean stageRequested = false;
	public static boolean loading;
	public static LastAirBender app;
	
	public static Image backBuffer = null;
	public static Image snapshot = null;
	public static Image prerendered = null;
	public static Graphics backGraphics = null;
	
	/**
	 * Glyphs sit in a 13x5 grid in this order, so index%13 is the column and index/13 the row; the
	 * 65 characters fill it exactly, and index 10 is '-'.
	 */
	private static String fontChars = "0123456789-.:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static String[] fontNames = {"font20_yellow", "font14_yellow", "font20_orange"};
	private static int fontCols = 13;
	private static int fontRows = 5;
	
	private static Image[] fonts;
	
	protected boolean needsRedraw = true;
	protected boolean ready = false;
	
	/**
	 * Overwritten in loadFonts from the width of the first font.
	 */
	protected static int scale = 2;
	private InputState inputState = new InputState(this);
	
	public static int screenWidth;
	public static int screenHeight;
	
	public static TileMap map = new TileMap();
	
	protected int tick = 0;
	
	public static boolean stageOpen;
	public static boolean soundOn;
	public static boolean musicOn;
	public static boolean vibrateEnabled;
	
	public static int detail;
	
	public static boolean started = false;
	protected boolean resized = false;
	
	public static PlayerController player;
	public static EnemyController appa;
	public static EnemyBehaviorImpl zuko;

	public static Sprite2[] platforms;
	public static Sprite2[] arrows;
	public static SpriteGroup[] enemies;
	
	private static Player bgMusic;
	/**
	 * Sound channels are numbered 1..7, so every access subtracts one.
	 */
	public static Player[] sfxPlayers = new Player[7];
	public static long[] sfxStart = new long[7];
	
	public static MenuScreen menu;
	
	public static long clock = 0;
	
        

	public GameScreen(final LastAirBender midlet) {
		super(true);
		
		app = midlet;
		
		// initialize flags
		stageOpen = false;
		soundOn = false;
		musicOn = false;
		vibrateEnabled = false;
				
		// set detail level
		detail = 0;

		// initialize fonts
		loadFonts();
		
		// get screen dimensions (full screen: the host may not report the switch as a size change)
		setFullScreenMode(true);
		// backGraphics is static, so the buffer is only built the first time; later size changes
		// go through sizeChangedMainApp.
		if(backGraphics == null) {
			screenWidth = getWidth();
			screenHeight = getHeight();
			
			backBuffer = Image.createImage(screenWidth, screenHeight);
			backGraphics = backBuffer.getGraphics();
			
			app.screenName = String.valueOf(screenWidth) + "x" + String.valueOf(screenHeight);
		}
		
		// start loop threads
		new GameLoopThread(this);
		new RenderThread(this);
		new MemoryMonitorThread(this);
		new ThreadRestarter(this);
		new TimerThread(this);
	}

	/**
	 * The buffer is rebuilt only when the size really differs, but resized is set on every call.
	 */
	protected void sizeChangedMainApp(int w, int h) {		
		if (screenWidth != w || screenHeight != h) {
			screenWidth = w;
			screenHeight = h;
			
			backBuffer = Image.createImage(screenWidth, screenHeight);
			backGraphics = backBuffer.getGraphics();
			
			app.screenName = String.valueOf(screenWidth) + "x" + String.valueOf(screenHeight);
		}
		
		resized = true;
	}

	private static void loadFonts() {
		
		fonts = new Image[fontNames.length];
		
		for (int i = 1; i <= fontNames.length; i++) 
			fonts[i-1] = loadImage("fonts/" + fontNames[i-1] + ".png");
		
		// A first font 260 pixels wide gives scale 2; integer division rounds down.
		scale = fonts[0].getWidth() / 130; // font === 130
	}
	
	public static Image loadImage(String filename) {
		
		Image img = null;
		
		try {
			// Any failure is swallowed and null is returned, so callers get null for a missing
			// resource.
			img = Image.createImage("/res/" + filename);
		} catch (Exception e) {
		}
		
		return img;

	}
	
	// render formatted text
	protected static void drawText(int x, int y, String text, int font, int align) {
		
    	Graphics g = backGraphics;
        
        if (text.length() > 0) {
        	
	    	// Glyph size is the image divided by the grid, and each glyph advances a quarter less
	    	// than its width; e.g. fontWidth 20 gives spacing 5 and advance 15, so "AB" is 30 wide
	    	// and HCENTER shifts it left by 15.
	    	int fontWidth = fonts[font-1].getWidth() / fontCols;
	    	int fontHeight = fonts[font-1].getHeight() / fontRows;
	    	
	    	int spacing = fontWidth / 4;
	    	int width = text.length() * (fontWidth-spacing);
	    	
	    	int xx = 0;
	    	int yy = 0;
	        
	        int xoffset = 0;
	        
	    	switch (align) {
	        case Graphics.HCENTER:
	            xoffset = -width / 2;
	            break;
	        case Graphics.RIGHT:
	            xoffset = -width;
	        	break;
	        default:
	            xoffset = 0;
	            break;
	        }
	        xx = x + xoffset;
	        yy = y;

	        for (int i = 1; i <= text.length(); i++) {
	        	
	        	// lookup the character, returns -1 for spaces!
	        	char c = text.charAt(i-1);
	        	// Spaces stay at -1 and are not drawn, but they still take up room because posX is
	        	// computed from the character position i.
	        	int index = fontChars.indexOf(c);
	        	
	        	// unknown characters are drawn as '-'
	        	if ((c != ' ') && (index == -1)) 
	        		index = 10;
	        	
	        	// draw the character
	        	if (index != -1) {
	        		
	        		int posX = xx + ((i-1) * (fontWidth-spacing));
	        		int posY = yy;
	        		
	        		// Glyphs more than one cell outside the screen are skipped.
	        		if ((posX > -fontWidth) && (posX < screenWidth+fontWidth))
		        		if ((posY > -fontHeight) && (posY < screenHeight+fontHeight))
		        			g.drawRegion(fonts[font-1], (index % fontCols) * fontWidth, (index / fontCols) * fontHeight, fontWidth, fontHeight, 0, 
		        					 posX, posY, 0); 
	        	}
	        }
        }
	}
	
	// render formatted text wrapped in box
	protected static void drawWrappedText(int x, int y, int w, int h, Message msg, int align) {
		
		// Wrapping always measures with font 2, and the lines are drawn in that font.
		int fontWidth = fonts[2-1].getWidth() / fontCols;
		int fontHeight = fonts[2-1].getHeight() / fontRows;
		
		int spacing = fontWidth / 4;
		int textWidth = fontWidth - spacing;
		// maxChars is the box width divided by the glyph advance, e.g. w 150 and advance 15 allow
		// 10 characters per line.
		int maxChars = w / textWidth;
		int maxLines = h / fontHeight;
		
		//this part is only done when the boxText is not yet calculated
		//non-calculated message will have msg.lines as null
		if(msg.lines == null)
		{
			int len = 0;
			String lines = "";
			
			// Each pass takes up to maxChars characters and breaks at the last space, or at the
			// last '|' if there is one, which acts as a forced line break.
			for (int start = 0; start < msg.text.length(); start += len+1) {
				
				// spaces or pipes
				len = msg.text.substring(start).lastIndexOf(' ', maxChars);
				int pLen = msg.text.substring(start).lastIndexOf('|', maxChars);
				if (pLen != -1) len = pLen;
				
				// no more text?
			    if ((len == -1) || (len == 0)) len = Math.min(maxChars, msg.text.length()-start);
			    
			    // append next line
			    String line = msg.text.substring(start, start+len).trim();
			    lines += line + '|';
			    			    			    
			}
			
			lines += '|';
			
			//now populate msg.lines
			int numLine = 1;
			
			for (int i = 0; i < lines.length(); i++) {
			 if(lines.charAt(i) == '|')
			 {
			  numLine++;
			 }
			}
			// Clearing text and filling lines makes the wrapping run only once per Message; lines
			// gets one entry more than the number of pipes.
			msg.text = null;
			msg.lines = new String[numLine];
			int lineIndex = 0;
			int lineStart = 0;
			int index = lines.indexOf('|', 0);
			while(index >= 0)
			{
			 msg.lines[lineIndex] = lines.substring(lineStart, index);
			 lineStart = index+1;
			 index = lines.indexOf('|', lineStart);
			 lineIndex++;
			}
			msg.lines[lineIndex] = lines.substring(index+1);
			//end populating msg.lines
		}
		//end calculating msg.lines, this part only done once because msg.lines != null
		
		int firstLine = Math.max(1, Math.min(msg.page, msg.lines.length-maxLines-1));
		msg.page = firstLine;
		msg.linesPerPage = maxLines;
		
		// msg.page is 1-based, so entry i-1 is drawn, one font height per row.
		for (int i = firstLine; i < Math.min(msg.lines.length-1, firstLine+maxLines); i++) 
			drawText(x, y + ((i-firstLine) * fontHeight), msg.lines[i-1], 2, 0);
	}

	// sprite creation without frame sequences
	protected static Sprite2 createSprite(Image image, int frameWidth, int frameHeight, int anchorX, int anchorY, int x, int y, int[] path) {
		return new Sprite2(image, frameWidth, frameHeight, anchorX, anchorY, x, y, path);
	}

	// sprite creation with a frame sequence
	protected final Sprite2 createSpriteWithFrames(Image image, int frameWidth, int frameHeight, int anchorX, int anchorY, int x, int y, int[] path, int[] frames) {
		// Gives the sprite exactly one frame sequence, index 0.
		Sprite2 sprite = createSprite(image, frameWidth, frameHeight, anchorX, anchorY, x, y, path);
		sprite.addSequence(frames);
		sprite.buildSequences();
		return sprite;
	}
	
	protected static void vibrate(int duration) {
	    if (vibrateEnabled) {
	    	// Only when vibration is enabled, and errors from the display are ignored.
	    	try { Display.getDisplay(app).vibrate(duration); } catch (Exception e) {}
	    }
	}

	// draws every sprite of the array
	protected static void drawSprites(Sprite2[] sprites) {
		if(sprites != null)
		{
			for(int i=0;i<sprites.length;i++)
				sprites[i].draw();
		}
	}
	
	// paints the sprites of every enemy
	protected static void paintEnemies(int index) {
		if(enemies != null)
		{
			for(int i=0;i<enemies.length;i++)
				enemies[i].paintSprites(index);
		}
	}	

	// moves the platform sprites along their paths and carries the hero with them
	protected final void moveSprites(Sprite2[] sprites, Sprite2 hero, int t) {
		if(sprites != null)
		{
			for(int i=0;i<sprites.length;i++)
				if( isMultipleOf(t, sprites[i].path[3]) && clock - sprites[i].timeMark > 1000 * sprites[i].path[4] ) {
					// timeMark is restamped whenever the platform sits at its starting point.
					if (sprites[i].travelled == 0) sprites[i].timeMark = clock;
					sprites[i].animate(1, 0, 1, 1, true);
					sprites[i].travelled += sprites[i].step;
					// path[0] picks the axis (1 = x, 2 = y) and path[2] the distance per step; a
					// hero overlapping in mode 1 moves by the same amount.
					switch (sprites[i].path[0])
					{
					case 1:
						sprites[i].posX += sprites[i].path[2]*sprites[i].step;
						if (hero.overlaps(sprites[i], 1))
							hero.posX += sprites[i].path[2]*sprites[i].step;
						break;
					case 2:
						sprites[i].posY += sprites[i].path[2]*sprites[i].step;
						if (hero.overlaps(sprites[i], 1))
							hero.posY += sprites[i].path[2]*sprites[i].step;
						break;
					}
					// Direction flips at either end, e.g. path[1] 40 with step 2 turns after 20
					// steps and comes back to 0.
					if (sprites[i].travelled == sprites[i].path[1] || sprites[i].travelled == 0)
						sprites[i].step = -sprites[i].step;
				}
		}
	}
	
	// updates every enemy against the hero
	protected static void updateEnemies(SpriteGroup[] enemies, Sprite2 hero, int t) {
		if(enemies != null)
			for(int i=0;i<enemies.length;i++)
				enemies[i].update(hero, t, scale);
	}
	
	//check to see if hero stands on any platform
	public static boolean standsOnPlatform() {
		// Only the hero's first sprite is tested, with overlap mode 1.
		if(platforms != null)
		{
			for(int i=0;i<platforms.length;i++)
				if (player.sprites[0].overlaps(platforms[i], 1))
					return true;
		}
		return false;
	}
	
	//check to see if hero collides with any arrow trap
	public static boolean anyArrowHit() {
		if(arrows != null)
		{
			for(int i=0;i<arrows.length;i++)
				if (player.sprites[0].overlaps(arrows[i], 2))
					return true;
		}
		return false;
	}

	protected synchronized void update() {
	}
	
	protected void onStart() {

	}
	
	protected void onInput(InputState input) {

	}
	
	protected void onFrame(int time) {

	}
	
	/**
	 * A y of zero throws ArithmeticException.
	 */
	protected static boolean isMultipleOf(final int x, final int y) {
		if ((x % y) == 0) return true; else return false;
	}

	public static void playMusic(String filename, boolean play) {
		
		try { 
		
			if (play) {
				
				// The player is created once and reused, so a different filename has no effect
				// until music is stopped; loop count -1 repeats it forever at volume 20.
				if (bgMusic == null) bgMusic = Manager.createPlayer(app.getClass().getResourceAsStream("/res/music/" + filename + ".mid"), "audio/midi");
				
				bgMusic.setLoopCount(-1);
				bgMusic.prefetch();
				
				VolumeControl vc = (VolumeControl)bgMusic.getControl("VolumeControl");
				vc.setLevel(20);
				
				bgMusic.start();
			
			} else {
				
				if (bgMusic != null) {
					// Stopping releases the player so the next play call loads the file again.
					bgMusic.deallocate();
					bgMusic.close();
					bgMusic = null;
				}
			
			}
		} catch (final Exception e) {
		}
	}
	
	public static void playSound(String filename, int channel) {
		
		// Any earlier player on the channel is closed first, then a new one is loaded and
		// prefetched at volume 50.
		Player p = sfxPlayers[channel-1];
		
		if (p != null) {
			try {
				sfxPlayers[channel-1].deallocate();
				sfxPlayers[channel-1].close();
				sfxPlayers[channel-1] = null;
			
			} catch (Exception e) {
				
			}
		
		}
		
		try {
			
			p = Manager.createPlayer(app.getClass().getResourceAsStream("/res/sounds/" + filename + ".wav"), "audio/x-wav");
			p.prefetch();
			
			VolumeControl vc = (VolumeControl)p.getControl("VolumeControl");
			vc.setLevel(50);
			
		} catch (final Exception e) {
		
			
		}  
		
		sfxPlayers[channel-1] = p;
		// The start mark is reset, and markSoundStart later stamps it with clock.
		sfxStart[channel-1] = 0;
		
	}
	
	public static void stopSounds() {

		try {
			
			// The try wraps the whole loop, so one failing close leaves the remaining channels
			// untouched.
			for (int i = 1; i <= sfxPlayers.length; i++) {
				
						if (sfxPlayers[i-1] != null) {
												
							// Stop sound and release resource 
							sfxPlayers[i-1].deallocate();
							sfxPlayers[i-1].close(); 
							sfxPlayers[i-1] = null;

						}

			}
		
		} catch (Exception ex) { 
			
		} 
	}
	
	public static void markSoundStart(int channel) {
		
		sfxStart[channel-1] = clock;
		
	}

	public void paint(Graphics g) {

		if (started) {
			// Nothing is copied before started is set, yet needsRedraw is set on every paint.
			update();
			g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

	    needsRedraw = true;

	}

	public void hideNotify() {
        captureSnapshot();
	}	

	/**
	 * Does nothing while the menu is already showing, so a second hide keeps the first snapshot;
	 * otherwise it copies the back buffer and opens menu page 2 at item 1 with transition state 4.
	 */
	public static void captureSnapshot() {
        // dont't capture snapshot if is previously captured.
        if(!menu.visible) {
            // copy canvas to the snapshot image
            snapshot = Image.createImage(screenWidth, screenHeight);
            Graphics g = snapshot.getGraphics();
            g.drawImage(backBuffer, 0, 0, 0);

            // show the in-game menu
            menu.visible = true;
            menu.menuPage = 2;
            menu.selectedItem = 1;
            
            menu.transitionState = 4;
        }
	}
	
	protected static void sleep(long ms) {
		try { Thread.sleep(ms); } catch(Exception e) {}
	}

    /**
     * All six flags are cleared and set again from the key bitmask on the single shared
     * InputState, so every call overwrites what earlier callers got.
     */
    static InputState buildInputState(final GameScreen screen, final int keyStates) {
          
        
        screen.inputState.up = false;
        screen.inputState.down = false;
        screen.inputState.left = false;
        screen.inputState.right = false;
        screen.inputState.fire = false;
        screen.inputState.gameA = false;
    
        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
        	screen.inputState.left = true;
        }
        if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
        	screen.inputState.right = true;
        } 
        if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
        	screen.inputState.up = true;
        }
        if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
        	screen.inputState.down = true;
        } 
        if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
        	screen.inputState.fire = true;
        }
        if ((keyStates & GameCanvas.GAME_A_PRESSED) != 0) {
        	screen.inputState.gameA = true;
        }

        return screen.inputState;
    }
    
	static int vservDisplaybleSet;

	protected void sizeChanged(int w, int h) {
		
		// Only the second call is skipped; the first and every later one are handled.
		vservDisplaybleSet++;
		
		// the second size change is ignored
		if(vservDisplaybleSet == 2)
		{
			return;
		}
		sizeChangedMainApp(w,h);
	}

}
