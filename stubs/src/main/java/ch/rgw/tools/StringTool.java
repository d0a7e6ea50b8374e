// Stand-in for the host's string helper ch.rgw.tools.StringTool.
package ch.rgw.tools;

public class StringTool {
	public static final int LEFT = 1;
	public static final int RIGHT = 2;

	/** Pads text with c to length characters, on the left for LEFT, else on the right. */
	public static String pad(int where, char c, String text, int length){
		StringBuilder padding = new StringBuilder();
		for (int i = text.length(); i < length; i++) {
			padding.append(c);
		}
		return where == LEFT ? padding + text : text + padding;
	}
}
