package game;

public final class Message {
	String text;
	String[] lines;
	int page;
	int delay = 0;

	public Message(GameScreen screen, String value, String[] parts, int size) {
		this.text = new StringBuffer().append(value).append(" ").toString();
		this.lines = null;
		this.page = 1;
	}
}
