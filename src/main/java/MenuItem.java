/*
 * One menu row whose text TextRenderer draws from its id; a selected, selectable row gets an
 * animated highlight, and a non-selectable row gets a tile strip.
 */
import javax.microedition.lcdui.Graphics;

public class MenuItem {
	public int id;

	public int width;
	
	public int height;

	public boolean selectable = true;

	public MenuItem(int id, int spacing, int fontHeight) {
		this.id = id;
		this.width = TextRenderer.textWidth(this.id, 0);
		this.height = fontHeight + spacing;
	}

	public final int getRight() {
		return width + 1;
	}

	/**
	 * Keeps width 3 below the given edge, so getRight afterwards returns right-2.
	 */
	public final void setRight(int right) {
		width = right - 3;
	}

	public void paint(Graphics g, boolean selected, int theme) {
		TextRenderer.drawText(this.id,
				0, 0, 1, g, theme);
		if (selected && selectable) {
			int cursorWidth = 0;
			// Ids below 1000 size the highlight to their text; other ids use a fixed 40.
			if (this.id < 1000) {
				cursorWidth += TextRenderer.stringWidth(TextRenderer.getText(this.id), 0, 0);
			} else
				cursorWidth += 40;
			GameScreen.drawAnimatedBackground(g, theme, cursorWidth);
		}
		if ((selectable) != true)
			GameScreen.drawTileRow(g);
	}
}
