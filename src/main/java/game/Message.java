/*
 * Keeps the given text with a trailing space appended, starting at page 1.
 */
package game;

public final class Message {
	String text;
	String[] lines;
	int page;
	int linesPerPage = 0;

	public Message(GameScreen screen, String text, String[] parts, int size) {
		this.text = text + " ";
		this.lines = null;
		this.page = 1;
	}
}
