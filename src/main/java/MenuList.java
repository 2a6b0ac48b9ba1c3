/*
 * Holds a vertical list of MenuItems with one selected index and drives selection from keys and
 * per-frame updates. handleKey moves once and starts a repeat delay, update repeats the move while
 * a direction is held, and reset ends it. Scrolling state lives in the static scrollOffset and
 * GameScreen.defaultY, shared by all lists. Overflow is judged from GameScreen.currentScreen
 * against a height of 176.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuList {

	public Vector items = new Vector();
	public int selected = 0;
	public int maxWidth = 0;
	public int totalHeight = 0;
	public int viewHeight;
	public MenuList parent;
	public static int scrollOffset = 0;
	public int theme;

	public boolean scrollingUp;
	public boolean scrollingDown;

	public int repeatDelay = 0;

	public int scrollSpeed = 0;

	public MenuList(int w, int h, int theme) {
		this.viewHeight = h;
		this.theme = theme;
	}

	/**
	 * Each addition widens maxWidth if needed and re-aligns every ToggleItem's right edge to it,
	 * so earlier toggles follow later, wider items.
	 */
	public final void addItem(MenuItem mi) {
		maxWidth = Math.max(mi.getRight(), maxWidth);
		totalHeight += mi.height;
		items.addElement(mi);
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof ToggleItem) {
				((ToggleItem) items.elementAt(i)).setRight(maxWidth);
			}
		}
	}

	/**
	 * Rows past the view bottom are skipped without advancing the translation; drawn rows stack by
	 * their own height.
	 */
	public void paint(Graphics g, int x, int y) {
		g.translate(x, y);

		for (int i = 0; i < items.size(); i++) {

			MenuItem mi = (MenuItem) items.elementAt(i);

			if (i * (GameScreen.lineHeight + 3) + scrollOffset < viewHeight
					- GameScreen.lineHeight) {

				if (selected == i) {
					mi.paint(g, true, theme);
				} else {
					mi.paint(g, false, theme);
				}
				g.translate(0, mi.height);
			}
		}
	}

	public static boolean isOverflowing() {
		boolean overflows = false;
		overflows = GameScreen.currentScreen.totalHeight > 176
				- GameScreen.lineHeight;
		return overflows;
	}

	/**
	 * A list that fits is centred on 85: totalHeight 60 gives y = scrollOffset + 55. An
	 * overflowing list starts at scrollOffset.
	 */
	public static void updateLayout() {
		int y = 0;

		if (isOverflowing())
			y += scrollOffset;
		else
			y += scrollOffset + (85 - (GameScreen.currentScreen.totalHeight >> 1));

		GameScreen.defaultY = y;
	}

	/**
	 * return value can be null.
	 */
	public final MenuItem getSelected() {
		if (items.size() > 0) {
			return (MenuItem) items.elementAt(selected);
		} else {
			return null;
		}
	}

	public void relayout() {
		MenuList.updateLayout();
	}

	/**
	 * Repeats fire when repeatDelay is 0 or below, then set it to 2. After a press sets 4, the
	 * first repeat comes on the fifth update and then on every second one.
	 */
	public void update() {

		if (this.scrollingUp) {
			if (repeatDelay <= 0) {
				selectPrevious();

				repeatDelay = 2;
			}
		} else if (this.scrollingDown) {
			if (repeatDelay <= 0) {
				selectNext();
				repeatDelay = 2;
			}
		}
		repeatDelay--;

		// scrollSpeed climbs by 10 per update until it reaches 20 or more; after reset it goes 1,
		// 11, 21.
		if (scrollSpeed < 20) {
			scrollSpeed += 10;
		}
	}

	public void selectNext() {
		this.selected++;
		// Past the end, a fitting list wraps to its first selectable row (index 1 when row 0 is
		// not selectable); an overflowing list stays on the last row.
		if (this.selected > (items.size() - 1)) {
			if (!isOverflowing()) {
				this.selected = (((MenuItem) items.elementAt(0)).selectable ? 0
						: 1);
			} else {
				this.selected = items.size() - 1;
			}
		}
		// Scrolls up one row when the row passes 176 minus its height minus 3. Example: height 15
		// at index 11 with offset 0 gives 165 > 158, so the offset becomes -15.
		if (selected * ((MenuItem) items.elementAt(selected)).height
				+ MenuList.scrollOffset > 176
				- ((MenuItem) items.elementAt(selected)).height - 3) {
			MenuList.scrollOffset -= getSelected().height;
			relayout();
		}
	}

	public void selectPrevious() {
		int skip = 0;
		if (!((MenuItem) items.elementAt(0)).selectable) {
			skip = 1;
		}
		this.selected--;
		// Before the first selectable row, a list that fits wraps to the end, and a list that
		// overflows stays on its first selectable row.
		if (this.selected < skip) {
			if (!isOverflowing()) {
				this.selected = items.size() - 1;
			} else {
				this.selected = skip;
			}
		}
		// Scrolls back down one row when the row's top would sit above 0.
		if (selected * ((MenuItem) items.elementAt(selected)).height
				+ MenuList.scrollOffset < 0) {
			MenuList.scrollOffset += getSelected().height;
			relayout();
		}
	}

	public void reset(int direction) {
		this.scrollingUp = this.scrollingDown = false;
		this.scrollSpeed = 1;
	}

	/**
	 * Key 300 moves up and key 301 moves down; other keys and empty lists change nothing.
	 */
	public void handleKey(int key) {
		if (!items.isEmpty()) {
			switch (key) {
			case 300:
				scrollingUp = true;
				scrollingDown = false;
				selectPrevious();
				break;
			case 301:
				scrollingUp = false;
				scrollingDown = true;
				selectNext();
				break;
			default:
				return;
			}
			repeatDelay = 4;
		}
	}
}
