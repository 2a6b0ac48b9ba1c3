import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ScrollPanel extends MenuList {

  public ScrollPanel(int x,int y, int i,int rows,int lineH, int lineS, int thumbH,boolean alignBottom) {
    super(x, y, lineS);
    lineHeight = lineH;
    lineSpacing = lineS;
    thumbHeight=thumbH;
    this.alignBottom=alignBottom;
    scrollingUp2 = false;
    scrollingDown2 = false;
    index = i;
    scrollOffset2 = 0;
    itemCount = TextRenderer.widths[index].length;
    viewHeight2= y;
    scrollSpeed2 = 0 + ((rows - 1) * (lineH + (lineS)) + lineH - 14);
  }

  public final void paint(Graphics g, int x, int y) {
    int x_offset = 0;
    int ypos;

    int textAreaHeight = viewHeight2-(3+(GameScreen.lineHeight+(viewHeight2*1/100)));
    currentRow = scrollOffset2 / (lineHeight + lineSpacing);

    // The version line is drawn only on the info screen, and only while the view is within its
    // first two rows.
    if (this == GameScreen.infoScreen && currentRow < 2) {
          TextRenderer.drawItems(16,0,": "+((MIDlet) BPGameMIDlet.instance).getAppProperty("MIDlet-Version"),x_offset + 66, (y + lineHeight - (scrollOffset2))+3, 0, lineSpacing,g,1);

      }
    if(!alignBottom){
    rowCount = TextRenderer.drawItems(index, 52, -scrollOffset2, x_offset + 13, y, x_offset + 105, textAreaHeight * 8 / 10, g,1,lineSpacing);

    }else {
    		// Bottom alignment shifts the text down by a tenth of the area.
    		rowCount = TextRenderer.drawItems(index, 52, -scrollOffset2, x_offset + 13, (y + textAreaHeight / 10), x_offset + 105, textAreaHeight * 8 / 10, g,1,lineSpacing);
	}

      visiblePages = rowCount;
      // Turn rowCount into the rows beyond what fits in the 80% text area; e.g. 12 drawn and 5
      // fitting gives 7, and visiblePages becomes 5.
      rowCount -= (textAreaHeight * 8 / 10) / (lineHeight + lineSpacing);
      rowCount = Math.max(rowCount, 0);
      visiblePages-=rowCount;

      scrollSpeed2 = 0 + ((visiblePages - 1) * (lineHeight + lineSpacing) + lineHeight - 14+13);
    	if (rowCount > 0) {
          g.setClip(0, y, 132, viewHeight2);
          //draw scroll bar
          g.setColor(0xffff00);
          g.fillRect(124, y, 6, scrollSpeed2);
          g.setColor(0);
          g.drawRect(124, y,6, scrollSpeed2);

          // Map scrollOffset2 from 0..rowCount rows onto the bar minus the thumb; this runs only
          // when rowCount is above zero, so the divisor is never zero.
          ypos = y+(scrollSpeed2 - thumbHeight - 3) * scrollOffset2 / ((rowCount) * (lineHeight + lineSpacing));
          g.setColor(0x222222);
          g.fillRect(126, ypos+2, 3, thumbHeight);
      }
  }

  public final void handleKey(int keyCode) {
    switch (keyCode) {
        case 299:
    	case 304:
    	case 305:
            scrollingUp2 = false;
            scrollingDown2 = false;
            GameScreen.currentScreen = parent;
            // Back keys clear the offset, so reopening the panel starts at the top.
            scrollOffset2=0;
            GameScreen.currentScreen.relayout();
            break;

        case 300:
            scrollingUp2 = true;
            scrollingDown2 = false;
            break;

        case 301:
            scrollingUp2 = false;
            scrollingDown2 = true;
            break;

        default:
            break;
    }
    accelTicks = 0;
  }

  public final void reset(int keyCode) {
    if (keyCode == 300 || keyCode == 301) {
        scrollingUp2 = false;
        scrollingDown2 = false;
    }

    accelTicks = 1;
}


  public final void selectNext() {
    scrollOffset2 += (lineHeight + lineSpacing) +
      ((lineHeight + lineSpacing) * (accelTicks / 25));
    // The offset stops at rowCount rows, so the last row stays in view; with rowCount 0 there is
    // no scrolling.
    if (scrollOffset2 > rowCount*(lineHeight + lineSpacing))
        scrollOffset2 = rowCount*(lineHeight + lineSpacing);
}


  public final void selectPrevious() {
    scrollOffset2 -= (lineHeight + lineSpacing) +
      ((lineHeight + lineSpacing) * (accelTicks / 25));
    if (scrollOffset2 < 0)
        scrollOffset2 = 0;
}


  private static void computeLayout() {
    visiblePages = 2;
    // Centre visiblePages rows on a 176-pixel height; e.g. a 16-pixel row gives 80 - 16 = 64.
    GameScreen.defaultY = 0+((176 - (lineHeight + lineSpacing)) >> 1) -
      (((lineHeight + lineSpacing) * visiblePages) >> 1);
  }

  public int index;
  public int itemCount;
  public int scrollSpeed2;
  public int thumbHeight;
  public int scrollOffset2;
  public int rowCount;
  public static int visiblePages;
  public int accelTicks = 0;
  public int currentRow = 0;
  public boolean scrollingUp2;
  public boolean scrollingDown2;
  public static int lineHeight;
  public static int lineSpacing;
  public boolean alignBottom;
  public int viewHeight2 = 0;



  public final void update() {
    if (scrollingUp2)
      selectPrevious();
    else if (scrollingDown2)
      selectNext();

    if (accelTicks < 25)
      accelTicks += 1;
  }

  public final void relayout() {
    scrollingUp2 = false;
    scrollingDown2 = false;
    computeLayout();
  }
}
