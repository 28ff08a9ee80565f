package game;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/*
 * Stand-in for the Vserv ad SDK (VservManager), which cannot be had here.
 * It shows no ad and fetches nothing: at the start it hands the MIDlet back
 * at once, as the SDK does after its ad, and at the end it ends the MIDlet.
 */
public class VservManager {
	static boolean startMainApp = false;
	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		((LastAirBender) midlet).constructorMainApp();
		((LastAirBender) midlet).startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
