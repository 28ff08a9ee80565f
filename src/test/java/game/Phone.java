package game;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Runs the game in MicroEmulator's headless phone, in this JVM, and works its keys.
final class Phone {
	static FightCanvas canvas;
	/**
	 * Gathered over the whole JVM run; never cleared here.
	 */
	static final List<String> requests = new ArrayList<String>();
	/**
	 * volatile, as the proxy may run on a thread other than the test's.
	 */
	static volatile boolean destroyed;

	static FightCanvas start() throws Exception {
		// --usesystemclassloader loads the game from this JVM's classpath, so tests read the same
		// statics.
		Headless.main(new String[] { "--usesystemclassloader", "game.LastAirBender" });
		// watch what the MIDlet asks of the host: platform requests and its end
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		// Every other call goes through to the real host.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						requests.add((String) args[0]);
						// Nothing is opened; false tells the MIDlet it need not exit for the
						// request.
						return Boolean.FALSE;
					}
					if (method.getName().equals("notifyDestroyed")) {
						destroyed = true;
						// Not passed on to the host; only the flag records it.
						return null;
					}
					return method.invoke(host, args);
				}));
		waitFor(() -> GameScreen.menu != null && GameScreen.started, 10000);
		canvas = (FightCanvas) Display.getDisplay(GameScreen.app).getCurrent();
		return canvas;
	}

	// a press of the key with this key code, held until the game loop has taken it, then released until the loop sees no key
	static void press(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		// Waiting until the loop sees the key means a short press is never lost between polls.
		waitFor(() -> !keysReleased(), 10000);
		release(keyCode);
	}

	static void action(int gameAction) {
		press(canvas.getKeyCode(gameAction));
	}

	static void hold(int gameAction, long ms) {
		int keyCode = canvas.getKeyCode(gameAction);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		GameScreen.sleep(ms);
		release(keyCode);
	}

	private static void release(int keyCode) {
		if (MIDletBridge.getMIDletAccess() == null)
			return; // the MIDlet has ended
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		waitFor(Phone::keysReleased, 10000);
	}

	private static boolean keysReleased() {
		return (Boolean) get("keysReleased");
	}

	static void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			// Fails the test rather than hanging once the time is out; polls every 20 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			GameScreen.sleep(20);
		}
	}

	// from the splash to the main menu, once the menu's images are loaded
	static void toMainMenu() {
		MenuScreen menu = GameScreen.menu;
		long end = System.currentTimeMillis() + 10000;
		// Fire skips the splash; presses stop once a transition starts or the page leaves 1.
		while (menu.menuPage == 1 && menu.transitionState == 0 && System.currentTimeMillis() < end) {
			action(Canvas.FIRE);
			GameScreen.sleep(200);
		}
		waitFor(() -> menu.menuPage == 2 && menu.transitionState == 0, 5000);
	}

	// Start Game from the main menu, straight into the given stage, until its "Stage N" shows
	static void startStage(int n) throws Exception {
		toMainMenu();
		set("stageNumber", n);
		action(Canvas.FIRE);
		waitFor(() -> GameScreen.stageOpen && !GameScreen.loading && !GameScreen.menu.visible, 10000);
	}

	// puts the hero of a platform stage down at x, falling from y, with full energy, and waits until he stands
	static Sprite2 standAt(int x, int y) {
		final Sprite2 hero = GameScreen.player.sprites[0];
		hero.health = 100;
		hero.actionTimer = 0;
		hero.posX = x;
		hero.posY = y;
		hero.animate(2, 0, 2, 1, false);
		// Standing means no action, ground or a platform beneath, and state 1 or 3.
		waitFor(() -> hero.actionTimer == 0 && (hero.probeTerrain(1) || GameScreen.standsOnPlatform()) && (hero.animState == 1 || hero.animState == 3), 5000);
		return hero;
	}

	// holds the key down until the condition holds
	static void holdUntil(int gameAction, BooleanSupplier condition, long ms) {
		int keyCode = canvas.getKeyCode(gameAction);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		// The key is released even when the wait times out.
		try {
			waitFor(condition, ms);
		} finally {
			release(keyCode);
		}
	}

	static void waitForMessage(String text, long ms) {
		waitFor(() -> text.equals(message()), ms);
	}

	static String message() {
		return (String) get("message");
	}

	// a private field of the FightCanvas
	static Object get(String name) {
		try {
			Field f = FightCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(canvas);
		} catch (ReflectiveOperationException e) {
			// A wrong field name fails the test.
			throw new AssertionError(e);
		}
	}

	static void set(String name, Object value) throws Exception {
		Field f = FightCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(canvas, value);
	}

	// the colour of one pixel of the back buffer, as 0xRRGGBB
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		GameScreen.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}
}
