/*
 * Holds one on-screen menu. setMenu picks the item ids for a menu id, builds their labels from
 * MemoryGameCanvas.textTable and puts the cursor on the first item. moveCursor moves the cursor
 * with wrap-around and scrolling, and paint draws the window of visible labels, the selector
 * beside the chosen one and bouncing arrows when items are hidden above or below. The arrow and
 * selector images are static, so every Menu shares them; reset nulls them and setMenu loads them
 * again, so setMenu must run after reset and before the next paint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Menu {
    
    public int menuId;
    
    /**
     * Static, so loaded once for all menus; loadImages only fills the ones that are still null.
     */
    public static Image arrowUp, arrowRight;
    
    /**
     * Ids of the current menu's items; labels[i] holds the text for items[i].
     */
    public int[] items;
    public String[] labels;
    
    public static Image selector;
    
    /**
     * Number of rows paint draws at once; when it is smaller than items.length the menu scrolls.
     */
    public int visibleCount;
    
    /**
     * cursor indexes items, and scrollOffset is the index of the first row drawn.
     */
    public int cursor;
    public int scrollOffset;
    
    public Menu()
    {
        loadImages();
    }
    /**
     * A failed load is printed and skips the images after it in the block, which stay null until
     * the next call.
     */
    private static void loadImages()
    {
        try
        {
            if( arrowUp == null)
                arrowUp = Image.createImage("/menuArrows_up.png");
            if( arrowRight == null)
                arrowRight = Image.createImage("/menuArrows_right.png");
            if( selector == null )
                selector = Image.createImage("/SeleccionM.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the item ids for a menu id and also sets visibleCount as a side effect; only menu
     * ids 0 to 4 produce a list.
     */
    private int[] itemsFor(int menuId)
    {
        visibleCount = 0;  /** visibleCount = numero de items visibles a la vez, 0 = todos */
        int[] menu = null;
        switch (menuId)
        {
            case 0:
                // language index n is shown as menu item n + 1
                menu = new int[MemoryGameCanvas.languageOrder.length];
                // Example: languageOrder {2, 0} gives items {3, 1}. An index outside 0 to 7 leaves
                // the item at 0, which labelFor shows as its placeholder text.
                for (int i=0; i<MemoryGameCanvas.languageOrder.length; i++)
                {
                    switch(MemoryGameCanvas.languageOrder[i])
                    {
                        case 0:
                            menu[i] = 1;
                            break;
                        case 1:
                            menu[i] = 2;
                            break;
                        case 2:
                            menu[i] = 3;
                            break;
                        case 3:
                            menu[i] = 4;
                            break;
                        case 4:
                            menu[i] = 5;
                            break;	
                        case 5:
                            menu[i] = 6;
                            break;
                        case 6:
                            menu[i] = 7;
                            break;
                        case 7:
                            menu[i] = 8;
                            break;
                    }
                }
                // Four rows at a time, so more than four languages scroll.
                visibleCount = 4;
                break;
            // Six items with four visible, so this menu always scrolls.
            case 1:
                menu = new int[]
                {
                    10,
                            11,
                            12,
                            13,
                            14,
                            15,
                };
                visibleCount = 4;
                break;
            case 2:
                visibleCount = 0; // all the items
                menu = new int[]
                {
                    20,
                            21,
                };
                break;
            case 3:
                {
                    visibleCount = 0;
                    // Item 27 is only offered when more than one language is available.
                    if( MemoryGameCanvas.languageOrder.length > 1)
                        menu = new int[]
                        {
                            25,
                                    27,
                                    28,
                        };
                    else
                        menu = new int[]
                        {
                            25,
                                    28,
                        };
                }
                break;
            case 4:
                visibleCount = 0;
                menu = new int[]
                {
                    31,
                32,
                33,
                    34,
                };
                break;
        }
        
        //la variable visibleCount sirve como bandera para hacer un scroll:
        //si los items visibles en el momento (visibleCount) son menores al tamaño total
        //de items, se hace un scroll
        if ( visibleCount == 0 )
            visibleCount = menu.length;
        else if ( visibleCount < menu.length && visibleCount > 0 )
        {
            visibleCount = visibleCount;
        }
        else
        {
            // A visibleCount that is not smaller than the list is clamped to the list length, e.g.
            // 4 with 2 items becomes 2, so paint never reads past labels.
            visibleCount = menu.length;
        }
        
        return menu;
    }
    
    /** Returns the text shown for a menu item id */
    private static String labelFor(int menuItem)
    {
        String s = null;
        
        switch (menuItem)
        {
            case 1:
                s = MemoryGameCanvas.textTable.getLine(0);
                break;
            case 2:
                s = MemoryGameCanvas.textTable.getLine(1);
                break;
            case 3:
                s = MemoryGameCanvas.textTable.getLine(2);
                break;
            case 4:
                s = MemoryGameCanvas.textTable.getLine(3);
                break;
            case 5:
                s = MemoryGameCanvas.textTable.getLine(4);
                break;
            case 6:
                s = MemoryGameCanvas.textTable.getLine(5);
                break;
            case 7:
                s = MemoryGameCanvas.textTable.getLine(6);
                break;
            case 8:
                s = MemoryGameCanvas.textTable.getLine(7);
                break;
            case 10:
                s = MemoryGameCanvas.textTable.getLine(9);
                break;
            case 11:
                s = MemoryGameCanvas.textTable.getLine(10);
                break;
            case 12:
                s = MemoryGameCanvas.textTable.getLine(11);
                break;
            case 13:
                s = MemoryGameCanvas.textTable.getLine(12);
                break;
            case 14:
                s = MemoryGameCanvas.textTable.getLine(13);
                break;
            case 15:
                s = MemoryGameCanvas.textTable.getLine(39);
                break;
            case 20:
                s = MemoryGameCanvas.textTable.getLine(24);
                break;
            case 21:
                s = MemoryGameCanvas.textTable.getLine(25);
                break;
            case 25:
            {
                String menuItemOn = MemoryGameCanvas.textTable.getLine(15);
                
                if(MemoryGameCanvas.soundEnabled )
                    s = menuItemOn+": "+MemoryGameCanvas.textTable.getLine(40);
                else
                    s = menuItemOn+": "+MemoryGameCanvas.textTable.getLine(41);
                    break;
            }
            case 27:
                s = MemoryGameCanvas.textTable.getLine(16);
                break;
            case 28:
                s = MemoryGameCanvas.textTable.getLine(17);
                break;
            case 31:
                s = MemoryGameCanvas.textTable.getLine(18);
                break;
            case 32:
                s = MemoryGameCanvas.textTable.getLine(20);
                break;
            case 33:
                s = MemoryGameCanvas.textTable.getLine(19);
                break;
            case 34:
                s = MemoryGameCanvas.textTable.getLine(21);
                break;
            default:
                s = "MENU ITEM INDEFINIDO";
        }
        return s;
    }
    
    /**
     * Rebuilds labels from the current items without moving the cursor, for when the texts they
     * come from have changed.
     */
    public final void buildLabels()
    {
        labels = new String[items.length];
        
        for (int i=0; i<items.length; i++)
            labels[i] = labelFor(items[i]);
    }
    
    
    
    /**
     * Images are reloaded first because reset may have nulled them. itemsFor also sets
     * visibleCount, and the labels are built from its result.
     */
    public final void setMenu(int menuId)
    {
        /** LOAD IMAGES BY THE SECURE MODE, WHICH MEANS IF MENUS IMAGES ARE NULL, THEN LOAD IT MUST */
        
        loadImages();
        
        /** HERE IS WHERE HA APPERS THE COMPLETE MENU CONFIGURATION PROCESS */
        
        this.menuId = menuId;
        cursor = 0;
        scrollOffset = cursor;
        
        items = itemsFor(this.menuId);
        labels = new String[items.length];
        
        for (int i=0; i<items.length; i++)
            labels[i] = labelFor(items[i]);
    }
    
    /**
     * Compares the id under the cursor, not its index; e.g. in menu 2 with cursor 1,
     * isCursorOn(21) is true.
     */
    public final boolean isCursorOn(int item)
    {
        if (items[cursor] == item)
            return true;
        else
            return false;
    }
    
    /** ////////////////////////////////////////
     * /// METODO PARA DIBUJAR LOS MENUS      //
     * ////////////////////////////////////////
     */
    
    public final int paint(Graphics g, int x, int y, int align, int gap,
                            int menu_sel, int menu_norm)
    {
        // A menuId of -1 means no menu: nothing is drawn and y is returned unchanged.
        if (menuId == -1)
            return y;
        
       
        
        int selY = 0;

        int cursorElementHeight, labelHeight;
        
        boolean selected;
        
        // Advances the shared bounce offset that moves the arrows, once per paint.
        MemoryGameCanvas.updateBounce();
        
        int itemY = y;
        
        // Row i shows items[i + scrollOffset], starting at y.
        for (int i=0; i<visibleCount; i++)
        {
            selected = false;
            
            //determine if this menu item is selected or not
            TextRenderer.selectFont(menu_norm);
            // Each row is set to the normal font first and switched to the selected font only for
            // the cursor row.
            if(i+scrollOffset == cursor)
            {
                selected = true;
                TextRenderer.selectFont(menu_sel);
                selY = itemY;
                
                cursorElementHeight = selector.getHeight();
                
                // The selector is drawn 3 px left of the text and centred on its half line height;
                // e.g. halfLineHeight 6 and a 10 px selector put its top at selY + 1.
                MemoryGameCanvas.drawImageAt(g, selector,
                                        x-selector.getWidth()-3, /** x,*/
                                        selY+TextRenderer.halfLineHeight()-(cursorElementHeight>>1), /** y*/
                                        0); /** anchor*/
                
            }
            
            //print the item text; the returned value is the y where the text ends
            
            labelHeight = MemoryGameCanvas.font.drawText(g, labels[i+scrollOffset], x, itemY, align, 176 - x,
                    0, selected ? 1 /** selected*/ :-1); /** not selected*/
            
            // drawText returns the y where the label ends (it wraps to 176 - x), so a label that
            // takes several lines pushes the later rows down.
            itemY = (labelHeight + gap);
            
        }
        
        // Drops the last gap so itemY is the bottom of the last label, where the down arrow is
        // placed.
        itemY -= gap;
        
        
        
        // The up arrow appears when items are hidden above. Subtracting bounceOffset makes it move
        // opposite to the down arrow.
        if (visibleCount < items.length && scrollOffset > 0 && arrowUp != null )
        {
            MemoryGameCanvas.drawImageAt(g, arrowUp, x-(arrowUp.getWidth()>>1), y-arrowUp.getHeight()-5-MemoryGameCanvas.bounceOffset, 0);
        }
        // The down arrow is arrowUp rotated 180 degrees. Example: 6 items, 4 visible, scrollOffset
        // 2 gives 2 + 4 = 6, which is not below 6, so only the up arrow shows.
        if (visibleCount < items.length && scrollOffset+visibleCount < items.length && arrowUp != null )
        {
            MemoryGameCanvas.drawImage(g,arrowUp,x-(arrowUp.getWidth()>>1), itemY+5+MemoryGameCanvas.bounceOffset, Sprite.TRANS_ROT180,0);
        }
        // Returns the y of the selected row, or 0 if the cursor row was not drawn.
        return selY;
    }
    
    /** ////////////////////////////////////////
     * /// INPUT: MOVIMIENTO DEL CURSOR EN EL MENU
     * /// dir: 0 = arriba, 1 = abajo
     * ////////////////////////////////////////
     */
    public final void moveCursor(int dir)
    {  
        boolean scrollable = visibleCount < items.length;
        
        if(dir == 0)
        {
            // Moving up from the top drawn row scrolls the window up by one before the cursor
            // moves.
            if (scrollable && scrollOffset > 0 && cursor == scrollOffset )
                scrollOffset--;
            cursor--;
            if (cursor < 0)
            {
                // Wrapping to the last item shows the final window; e.g. 6 items with 4 visible
                // give scrollOffset 2. Returning skips the down branch.
                cursor = items.length - 1;
                if ( scrollable )
                    scrollOffset = items.length - visibleCount;
                else
                    scrollOffset = 0;
                return;
            }
        }
        else if (dir == 1)
        {
            cursor++;
            // Moving down scrolls once the cursor index reaches visibleCount, as long as items
            // remain below the window.
            if (scrollable && cursor >= visibleCount && scrollOffset + visibleCount < items.length )
                scrollOffset++;
            if (cursor >= items.length )
            {
                // Past the last item the cursor wraps back to the top.
                cursor = 0;
                scrollOffset = cursor;
            }
        }
    }

    /**
     * Clears the shared images for every Menu, plus this menu's labels; items and menuId stay as
     * they are.
     */
    public final void reset()
    {
        cursor = 0;
        scrollOffset = cursor;
        
        arrowUp = null;
        arrowRight = null;
        selector = null;
        labels = null;
    }
}
