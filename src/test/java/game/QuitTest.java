/*
 * From the main menu, two downs and Fire must make exactly one platform request and end the
 * MIDlet; the host proxy set up by Phone.start records both.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuitTest {

	@Test
	public void moreGamesMakesTheVisitRequestAndEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.waitFor(() -> Phone.destroyed, 10000);
		assertEquals(1, Phone.requests.size());
		String url = Phone.requests.get(0);
		assertTrue(url, url.startsWith("http://studio.example/javavisit/?game=lastairbender&partner=portal&screen=176x220&ts="));
		// The text after "&ts=" must parse as a positive number.
		assertTrue(url, Long.parseLong(url.substring(url.indexOf("&ts=") + 4)) > 0);
	}
}
