/*
 * Shows the text block TextRenderer.texts[textId] inside an 80% band of the view, with a scroll
 * bar and thumb drawn only when the text overflows. Key presses set an up or down flag. Each
 * update() tick then moves textOffset by one row, or by two once accelTicks reaches 25. paint()
 * sets rowCount, which selectNext() uses as its limit, so paint must run before scrolling is
 * clamped correctly. lineHeight, lineSpacing and visibleRows are static, so every instance shares
 * them.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollPanel extends MenuList {

  public ScrollPanel(int width,int height, int textId,int rows,int lineH, int lineS, int thumbH,boolean alignBottom) {
    super(width, height, lineS);
    lineHeight = lineH;
    lineSpacing = lineS;
    thumbHeight=thumbH;
    this.alignBottom=alignBottom;
    textScrollingUp = false;
    textScrollingDown = false;
    this.textId = textId;
    textOffset = 0;
    itemCount = TextRenderer.texts[textId].length;
    barHeight = (rows - 1) * (lineH + lineS) + lineH - 14;
  }

  public final void paint(Graphics g, int x, int y) {
    int ypos;

    // Leaves room for a 3-pixel margin, one GameScreen line and 1% of the view; e.g. viewHeight
    // 200 and a 16-pixel line give 200 - (3 + 16 + 2) = 179, so the text band is 143.
    int textAreaHeight = viewHeight-(3+(GameScreen.lineHeight+(viewHeight/100)));
    currentRow = textOffset / (lineHeight + lineSpacing);

    // The version line is drawn only on the info screen, and only while the view is within its
    // first two rows.
    if (this == GameScreen.infoScreen && currentRow < 2) {
          TextRenderer.drawItems(16,0,": "+BPGameMIDlet.instance.getAppProperty("MIDlet-Version"),66, (y + lineHeight - (textOffset))+3, 0, lineSpacing,g,1);

      }
    if(!alignBottom){
    rowCount = TextRenderer.drawItems(textId, 52, -textOffset, 13, y, 105, textAreaHeight * 8 / 10, g,1,lineSpacing);

    }else {
    		// Starts the text a tenth of the area lower, so the 80% band has a tenth-high margin
    		// above it.
    		rowCount = TextRenderer.drawItems(textId, 52, -textOffset, 13, (y + textAreaHeight / 10), 105, textAreaHeight * 8 / 10, g,1,lineSpacing);
	}

      visibleRows = rowCount;
      // Turn rowCount into the rows beyond what fits in the 80% text area; e.g. 12 drawn and 5
      // fitting gives 7, and visibleRows becomes 5.
      rowCount -= (textAreaHeight * 8 / 10) / (lineHeight + lineSpacing);
      rowCount = Math.max(rowCount, 0);
      visibleRows-=rowCount;

      barHeight = (visibleRows - 1) * (lineHeight + lineSpacing) + lineHeight - 14+13;
    	if (rowCount > 0) {
          g.setClip(0, y, 132, viewHeight);
          //draw scroll bar
          g.setColor(0xffff00);
          g.fillRect(124, y, 6, barHeight);
          g.setColor(0);
          g.drawRect(124, y,6, barHeight);

          // Map textOffset from 0..rowCount rows onto the bar minus the thumb; this runs only
          // when rowCount is above zero, so the divisor is never zero.
          ypos = y+(barHeight - thumbHeight - 3) * textOffset / ((rowCount) * (lineHeight + lineSpacing));
          g.setColor(0x222222);
          // At the far end ypos is y + barHeight - thumbHeight - 3, so the thumb, drawn 2 pixels
          // lower, ends one pixel inside the bar.
          g.fillRect(126, ypos+2, 3, thumbHeight);
      }
  }

  public final void handleKey(int keyCode) {
    // Keys 299, 304 and 305 stop scrolling, hand control back to parent and rewind textOffset, so
    // the text reopens at its top.
    switch (keyCode) {
        case 299:
    	case 304:
    	case 305:
            textScrollingUp = false;
            textScrollingDown = false;
            GameScreen.currentScreen = parent;
            textOffset=0;
            GameScreen.currentScreen.relayout();
            break;

        case 300:
            textScrollingUp = true;
            textScrollingDown = false;
            break;

        case 301:
            textScrollingUp = false;
            textScrollingDown = true;
            break;

        default:
            break;
    }
    // Any key restarts acceleration, so a new press scrolls one row per tick at first.
    accelTicks = 0;
  }

  /**
   * On release, 300 or 301 stops scrolling; any release restarts acceleration at 1.
   */
  public final void reset(int keyCode) {
    if (keyCode == 300 || keyCode == 301) {
        textScrollingUp = false;
        textScrollingDown = false;
    }

    accelTicks = 1;
}


  public final void selectNext() {
    // accelTicks / 25 is 0 until the cap of 25 is reached, then 1; with 12-pixel lines and 4
    // spacing the step grows from 16 to 32.
    textOffset += (lineHeight + lineSpacing) +
      ((lineHeight + lineSpacing) * (accelTicks / 25));
    // Clamps at rowCount rows, the overflow that paint() last measured.
    if (textOffset > rowCount*(lineHeight + lineSpacing))
        textOffset = rowCount*(lineHeight + lineSpacing);
}


  public final void selectPrevious() {
    textOffset -= (lineHeight + lineSpacing) +
      ((lineHeight + lineSpacing) * (accelTicks / 25));
    if (textOffset < 0)
        textOffset = 0;
}


  private static void computeLayout() {
    visibleRows = 2;
    // Centre visibleRows rows on a 176-pixel height; e.g. a 16-pixel row gives 80 - 16 = 64.
    GameScreen.defaultY = ((176 - (lineHeight + lineSpacing)) >> 1) -
      (((lineHeight + lineSpacing) * visibleRows) >> 1);
  }

  public int textId;
  public int itemCount;
  public int barHeight;
  public int thumbHeight;
  public int textOffset;
  public int rowCount;
  public static int visibleRows;
  public int accelTicks = 0;
  public int currentRow = 0;
  public boolean textScrollingUp;
  public boolean textScrollingDown;
  public static int lineHeight;
  public static int lineSpacing;
  public boolean alignBottom;



  public final void update() {
    if (textScrollingUp)
      selectPrevious();
    else if (textScrollingDown)
      selectNext();

    // Caps accelTicks at 25, where the step reaches two rows.
    if (accelTicks < 25)
      accelTicks += 1;
  }

  public final void relayout() {
    // Stops any scroll in progress before recomputing GameScreen.defaultY.
    textScrollingUp = false;
    textScrollingDown = false;
    computeLayout();
  }
}
