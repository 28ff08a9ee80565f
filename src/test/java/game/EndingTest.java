/*
 * Zeroes Zuko's health on stage 4 and follows the ending: "Well Done", the box of Zuko's words,
 * the credits paging on, then the main menu, with the game reset to three lives, stage 1 and no
 * open stage.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {

	@Test
	public void zukosWordsArePagedThenTheMainMenuShows() throws Exception {
		Phone.start();
		Phone.startStage(4);
		GameScreen.zuko.sprites[0].health = 0;
		Phone.waitForMessage("Well Done", 3000);
		// the box of Zuko's words
		Phone.waitFor(() -> Phone.pixel(2, 80) == 0xFF9600, 10000);
		Message credits = (Message) Phone.get("credits");
		Phone.waitFor(() -> credits.page > 1, 20000);
		MenuScreen menu = GameScreen.menu;
		Phone.waitFor(() -> menu.visible && menu.menuPage == 2, 120000);
		// The last page reached must lie within about one page of the end of the credits lines, so
		// paging ran to the end before the menu came back.
		assertTrue(credits.page + credits.linesPerPage >= credits.lines.length - credits.linesPerPage - 1);
		assertEquals(3, menu.selectedItem);
		assertEquals(false, GameScreen.stageOpen);
		assertEquals(3, Phone.get("lives"));
		assertEquals(1, Phone.get("stageNumber"));
	}
}
