import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's words. Each language is a UTF-8 resource /lang<i>.txt with one text a line, written
 * "id=text", where '|' starts a new line inside a text. /langs.txt names the languages, one a line,
 * in the same order. Font 0 is the bold face of menus and messages, font 1 the plain face of the
 * scrolling pages.
 */
public final class TextRenderer {
	/** The lines of each text by id. */
	public static String[][] texts;

	private static String[] languageNames;
	private static final Font[] fonts = {
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL) };
	private static final int[] colors = { 0xFFFFFF, 0xFFFFC0 };

	/** Reads the list of languages; the two flags are not used. */
	public static void openRecords(MIDlet midlet, boolean unused1, boolean unused2) {
		languageNames = split(read(midlet, "/langs.txt"), '\n');
	}

	public static int recordCount() {
		return languageNames.length;
	}

	/** Loads every text of one language. */
	public static void loadRecord(MIDlet midlet, int language) {
		String[] lines = split(read(midlet, "/lang" + language + ".txt"), '\n');
		String[][] table = new String[100][];
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq > 0)
				table[Integer.parseInt(lines[i].substring(0, eq))] = split(lines[i].substring(eq + 1), '|');
		}
		texts = table;
	}

	/** The first line of a text; ids from 1000 on are the names of the languages. */
	public static String getText(int id) {
		return line(id, 0);
	}

	public static int textWidth(int id, int line) {
		return fonts[0].stringWidth(line(id, line));
	}

	/** The width of s in font 0; the two numbers are not used. */
	public static int stringWidth(String s, int unused1, int unused2) {
		return fonts[0].stringWidth(s);
	}

	public static int getLineHeight(int font) {
		return font(font).getHeight();
	}

	public static void drawText(int id, int line, int x, int y, Graphics g, int font) {
		drawText(line(id, line), x, y, 0, 0, g, font);
	}

	/**
	 * Draws s from x, y: font 0 from its top left corner, font 1 centred on x as the centred menus
	 * want it. The two numbers are not used.
	 */
	public static void drawText(String s, int x, int y, int unused1, int unused2, Graphics g, int font) {
		draw(s, x, y, Graphics.TOP | (font == 1 ? Graphics.HCENTER : Graphics.LEFT), g, font);
	}

	/** Draws a line of a text followed by suffix, centred on x. */
	public static void drawItems(int id, int line, String suffix, int x, int y, int unused, int spacing, Graphics g,
			int font) {
		draw(line(id, line) + suffix, x, y, Graphics.TOP | Graphics.HCENTER, g, font);
	}

	/**
	 * Draws a whole text wrapped between left and right, each row centred, starting offsetY (zero or
	 * less) above y and clipped to the height below y. Returns the number of rows of the whole text.
	 */
	public static int drawItems(int id, int unused, int offsetY, int left, int y, int right, int height, Graphics g,
			int font, int spacing) {
		Vector rows = new Vector();
		String[] lines = texts[id];
		for (int i = 0; i < lines.length; i++) {
			String rest = lines[i];
			while (font(font).stringWidth(rest) > right - left) {
				int cut = rest.length();
				do {
					cut = rest.lastIndexOf(' ', cut - 1);
				} while (cut > 0 && font(font).stringWidth(rest.substring(0, cut)) > right - left);
				if (cut <= 0)
					break;
				rows.addElement(rest.substring(0, cut));
				rest = rest.substring(cut + 1);
			}
			rows.addElement(rest);
		}
		g.setClip(0, y, 132, height);
		int rowHeight = getLineHeight(font) + spacing;
		for (int i = 0; i < rows.size(); i++)
			paint((String) rows.elementAt(i), (left + right) / 2, y + offsetY + i * rowHeight,
					Graphics.TOP | Graphics.HCENTER, g, font);
		return rows.size();
	}

	private static String line(int id, int line) {
		return id >= 1000 ? languageNames[id - 1000] : texts[id][line];
	}

	private static Font font(int font) {
		return fonts[font == 1 ? 1 : 0];
	}

	/** Text is drawn over the whole screen, whatever clip the caller's pictures left behind. */
	private static void draw(String s, int x, int y, int anchor, Graphics g, int font) {
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), 132, 176);
		paint(s, x, y, anchor, g, font);
	}

	private static void paint(String s, int x, int y, int anchor, Graphics g, int font) {
		g.setFont(font(font));
		g.setColor(colors[font == 1 ? 1 : 0]);
		g.drawString(s, x, y, anchor);
	}

	private static String read(MIDlet midlet, String name) {
		try {
			InputStream in = midlet.getClass().getResourceAsStream(name);
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0)
				all.write(buffer, 0, n);
			in.close();
			return new String(all.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = 0; i <= s.length(); i++)
			if (i == s.length() || s.charAt(i) == separator) {
				String part = s.substring(start, i);
				if (part.endsWith("\r"))
					part = part.substring(0, part.length() - 1);
				if (separator != '\n' || part.length() > 0)
					parts.addElement(part);
				start = i + 1;
			}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
