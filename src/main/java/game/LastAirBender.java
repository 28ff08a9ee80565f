/*
 * MIDlet entry point that puts a configured ad screen in front of the game at start and after
 * exit, then shows the game canvas once the ad manager's static startMainApp flag is set. startApp
 * and quitApp each build a fresh static config table and hand it to a new ad manager. Static flags
 * stop repeated calls from creating a second manager. constructorMainApp must run before showGame
 * or quitApp, since both use the midlet field it sets.
 */
package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LastAirBender extends MIDlet {
	private LastAirBender midlet;
	String screenName;
	private FightCanvas gameCanvas;
	private boolean mainAppStarted;

	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	static boolean isStartInstanceRunning = false;
	static boolean isEndInstanceRunning = false;

	/**
	 * destroyApp runs first, so its platform request and three-second pause happen before the end
	 * ad is prepared.
	 */
	public void quitApp() {
		midlet.destroyApp(true);
		vservMidlet = midlet;
		if (isEndInstanceRunning) {
			return;
		}
		isEndInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable
				.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdTemplate", "staticAd_end.txt");
		configHashTable.put("showAds", "true");
		VservManager vservManager = new VservManager(vservMidlet,
				configHashTable);
		vservManager.showAtEnd();
	}

	public void startMainApp() {

		// Guards against a second FightCanvas when the platform calls startApp again after a
		// pause.
		if (!mainAppStarted) {
			this.showGame();
			mainAppStarted = true;
		}
	}

	public void destroyApp(boolean unconditional) {
		try {
			this.platformRequest("http://studio.example/javavisit/?game=lastairbender&partner=portal&screen="
					+ this.screenName
					+ "&ts="
					+ String.valueOf(GameScreen.clock));
			// The request carries screenName and the current GameScreen clock; any exception,
			// including one from the pause, is swallowed so exit proceeds.
			Thread.sleep(3000);
		} catch (Exception e) {
		}
	}

	public void showGame() {
		gameCanvas = new FightCanvas(midlet);
		Display.getDisplay(this).setCurrent(gameCanvas);
		gameCanvas.setFullScreenMode(true);
	}

	public void pauseMainApp() {

		GameScreen.captureSnapshot();
	}

	/**
	 * Before the main app starts there is no game state, so pauses are ignored.
	 */
	public void pauseApp() {
		if (!VservManager.startMainApp)
			return;
		pauseMainApp();
	}

	public void constructorMainApp() {
		screenName = "";
		mainAppStarted = false;
		midlet = this;
	}

	protected void startApp() {

		if (VservManager.startMainApp) {
			startMainApp();
			return;
		}

		if (isStartInstanceRunning) {
			return;
		}

		isStartInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable
				.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		VservManager vservManager = new VservManager(this, configHashTable);
		vservManager.showAtStart();
	}
}
