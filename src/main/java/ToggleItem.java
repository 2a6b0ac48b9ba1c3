import javax.microedition.lcdui.Graphics;

/**
 * A menu item with a value: its label, and to the right of the widest item the text with id
 * firstValue + value.
 */
public class ToggleItem extends MenuItem {
	public int value = 0;
	private int firstValue;

	/** count, the number of values, is only the caller's record of them. */
	public ToggleItem(int id, int firstValue, int count, int spacing, int fontHeight) {
		super(id, spacing, fontHeight);
		this.firstValue = firstValue;
	}

	public void paint(Graphics g, boolean selected, int theme) {
		super.paint(g, selected, theme);
		// right of the widest label: from x 0 in left-aligned menus, centred on x 0 in centred ones
		TextRenderer.drawText(firstValue + value, 0, (theme == 1 ? width / 2 : width) + 7, 1, g, 0);
	}
}
