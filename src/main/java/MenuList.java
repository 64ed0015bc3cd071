/*
 * Runs one vertical menu of text rows with wrap-around selection, all held in static state. setup
 * loads the item text indices and centres a page of at most seven rows below the header image.
 * handleInput is called once per frame: it paints first, then reads keys, and returns true when
 * the confirm key mask is pressed. A move scrolls the visible window when needed and sets
 * GameEngine.dirty, so the next call repaints the whole screen. On other frames drawList repaints
 * only the selected row.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuList {

   public static int selectedIndex;
    /**
     * Indices into GameEngine.texts, one per row, in display order.
     */
    public static int[] items; 

    
    /**
     * Number of rows on screen at once: visibleCount when the list is longer than that, otherwise
     * items.length.
     */
    public static int pageSize; 
    public static int visibleCount = 7;
    
    /**
     * firstVisible and lastVisible are an inclusive window whose bounds always differ by pageSize
     * - 1.
     */
    public static int firstVisible;
    public static int lastVisible;
    
    
    
    /**
     * Fixed once, when the class is first loaded, from Painter.fontSizes[1].
     */
    public static final int rowHeight = Painter.fontSizes[1] - 2;
    public static int listHeight;
    /**
     * Centre y of row 0. Scrolling shifts it by one rowHeight per row, so the first visible row
     * always lands where row 0 sits unscrolled.
     */
    public static int drawY;
    public static int baseY; 
    /**
     * How many rows the window can scroll down; for example, 10 items with visibleCount 7 give 3.
     */
    public static int scrollRange;
    public static boolean justMoved;
	public static int headerText;
    
    public static boolean needsRedraw;
    public static boolean scrollable;
    public static int previousIndex;

    
	/**
	 * True from a move until the start of the next handleInput call.
	 */
	public static boolean changed;

    /**
     * Hands control back to SpiritBoard state 7.
     */
    public static void reset() {
        SpiritBoard.changeState(7);
    }


    public static void setup(int[] items, int initialIndex, int headerText) {
        MenuList.items         =  items;
        selectedIndex          = initialIndex;
        
        // Exactly visibleCount items still fit on one page and do not scroll.
        scrollable     = visibleCount < MenuList.items.length;
        pageSize       = scrollable
                         ? visibleCount
                         : (MenuList.items.length);

        // The window starts at the top whatever initialIndex is.
        firstVisible   = 0;
        lastVisible    = pageSize - 1;

        listHeight     = pageSize * rowHeight;
        MenuList.headerText = headerText;
        
        // centre the visible rows in the area below the header image
        drawY = GameEngine.images[6].getHeight() + ((ScreenMetrics.screenHeight - GameEngine.images[6].getHeight()) >> 1) - (listHeight >> 1) + (rowHeight >> 1);
        
        // The unscrolled position, kept so that wrapping to the first item can restore it.
        baseY          = drawY;          
        scrollRange    = scrollable
                         ? (MenuList.items.length - visibleCount)
                         : 0;
        changed = false;
    }

    public static boolean handleInput(final Graphics g){
    	if(changed){
    		changed = false;
    	}
    	// Painting happens before the keys are read, so a move made now shows on the next call.
    	drawList(g);
    	
    	
    	
        if (GameEngine.isPressed(8448)) {
        	justMoved      = true;
        	changed = true;
        	GameEngine.dirty = true;
            previousIndex  = selectedIndex;
            selectedIndex = (selectedIndex < (items.length - 1))
                    ? selectedIndex + 1 : 0;
                    
            if (scrollable) {
                if (selectedIndex == 0) {
                    firstVisible = 0;
                    lastVisible  = pageSize - 1;
                    drawY        = baseY;
                    needsRedraw  = true;
                                      
                } else if (selectedIndex > lastVisible) {
                    lastVisible  = selectedIndex;
                    firstVisible = lastVisible - pageSize + 1;
                    drawY        -= rowHeight;
                    needsRedraw  = true;
                }
            }

        } else if (GameEngine.isPressed(4100)) {
        	justMoved      = true;
        	changed = true;
        	GameEngine.dirty = true;
            previousIndex  = selectedIndex;
            selectedIndex = (selectedIndex > 0)
                    ? selectedIndex - 1 : items.length - 1;

            if (scrollable) {
                
                // Wrapping up from 0 jumps to the last page. With 10 items the window becomes 3..9
                // and drawY = baseY - 3 * rowHeight.
                if (selectedIndex == items.length - 1) {
                
                    lastVisible  = items.length - 1;
                    firstVisible = lastVisible - pageSize + 1;
                    drawY        = baseY - scrollRange * rowHeight;
                    needsRedraw  = true;
                    
                } else if (selectedIndex < firstVisible) {
	                    firstVisible = selectedIndex;
	                    lastVisible  = firstVisible + pageSize - 1;
	                    drawY        += rowHeight;
	                    needsRedraw  = true;
	                
                }
            }

        } else if (GameEngine.isPressed(196640)) {
            // Confirm leaves the choice in selectedIndex for the caller.
            return true;
        }
    	return false;
    }

    private static void drawList(final Graphics g) {
    	if (GameEngine.dirty) {
    	      drawBackground(g);
    	      if (headerText != -1) {
    	         Painter.setFont(1);
    	         // The header text is wrapped between the header image and drawY.
    	         Painter.drawWrapped(g, GameEngine.texts[headerText] ,10 ,GameEngine.images[6].getHeight() ,ScreenMetrics.screenWidth - 20 , drawY - GameEngine.images[6].getHeight(), 1);   
    	      }
    	}

         // When a header text is shown, every row is pushed down by one row height.
         int rowsY = drawY + (headerText == -1 ? 0 : rowHeight);

	 // A row is drawn on a full redraw, when it is the selected row, when it is the row just left
	 // after a move, or while needsRedraw is set.
	 for (int i = firstVisible; i <= lastVisible; i++) {
        
	
        // only repaint rows that changed unless a full redraw is pending
        if (GameEngine.dirty) {
            
        } else if (i == selectedIndex) {
            
        } else if (justMoved && i == previousIndex) {
        } else if (!needsRedraw) {
            continue;
        }
        Painter.setFont(i == selectedIndex ? 1 : 0);
        // Selection markers are skipped in scene 13 while SpiritBoard.state is 8 or 9.
        if(!(GameEngine.currentScene == 13 && SpiritBoard.state == 8) && !(GameEngine.currentScene == 13 && SpiritBoard.state == 9)){
        if (i == selectedIndex) {
        	// One marker sits on each side, 7 pixels beyond half the label's width, on the row's
        	// centre line.
        	g.drawImage(GameEngine.images[7], ScreenMetrics.centerX - (Painter.stringWidth(GameEngine.texts[items[i]])>>1) - 7, rowsY + i * rowHeight, Graphics.HCENTER | Graphics.VCENTER);
        	g.drawImage(GameEngine.images[7], ScreenMetrics.centerX + (Painter.stringWidth(GameEngine.texts[items[i]])>>1)+7, rowsY + i * rowHeight, Graphics.HCENTER | Graphics.VCENTER);
        	
        }
        }
        Painter.drawString(g,GameEngine.texts[items[i]] , ScreenMetrics.centerX, rowsY + i * rowHeight, Graphics.HCENTER | Graphics.VCENTER);
    }
   // Clearing these flags makes the next frame repaint only the selected row unless a new move or
   // redraw request arrives.
   if (GameEngine.dirty) {
        GameEngine.dirty = false;
    }
   if (justMoved) {
        justMoved = false;
    }
    
   if (needsRedraw) {
        needsRedraw = false;
    }
}

    private static void drawBackground(final Graphics g) {
        	GameEngine.drawOverlay(g);
    }
}
