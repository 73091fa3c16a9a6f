package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/****************************************************************
 * Name:        BitmapFont
 * Description: Class to manage bitmap fonts.
 ****************************************************************
 */
public final class BitmapFont {
    
    /** The IMAGE for the fontMenu */
    public Image image;
    
    /** The characters contained in the image, in order*/
    private String text;
    
    /** The number of characters per 'row' in the text*/
    private int columns;
    
    /** Width of each character cell in the image*/
    public int charSpacing;
    
    /** Height of each row of glyphs in the image*/
    private int lineHeight;
    
    /** The offset pixels for each character*/
    private int[][] padding;
    
    public int spacing;
    
    /** Height added to each full line of TEXT*/
    public int leading;
    
    /** Width of a space, and of a character the image lacks*/
    public int spaceWidth;
    
    /** The TrueType fontMenu information if the
     *image is going to be 'replaced' by a TrueType*/
    public Font font = null;
    
    public int extra;
    
    /** The colour the TrueType font's glyphs are drawn in*/
    public int color;
    
    /** An array storing the character widths for each fontMenu*/
    public int[] charWidths;
    
    /** An array to keep track of the x,y fontMenu glyph positions*/
    public int[][] glyphPositions;
    
    /**
     * Shared by every font, like tickPending, so all fonts animate from one clock.
     */
    private static long lastTick = MemoryGameCanvas.currentTime;
    private boolean reverseFrames = false;
    public int frame;
    
    private boolean reverseOffset = false;
    private boolean reverseWobble = false;
    private int offset = 0;
    public int wobble;
    
    private static boolean tickPending;
    
    
    /**
     * Widths are indexed by character code, so the array is sized largest code + 1 and codes
     * absent from text stay 0. Any failing character is printed and skipped, and the loop goes on.
     */
    private void computeWidths()
    {
        //Determine the maximum character value found
        int maxValue = 0;
        
        //loop through all the characters and find the largest one
        
        int charCount = text.length();
        
        for (int i=0; i<charCount; i++)
        {
            if ( text.charAt(i) > maxValue )
                maxValue = text.charAt(i);
        }
        //Create an array large enough to hold the most width for 
        //any character
        charWidths = new int[maxValue+1];
        
        //loop through the text and save each character
        char c = 'a';
        for (int j=0; j<charCount; j++)
        {
            try
            {
                c = text.charAt(j);
                if(font != null)
                {
                    charWidths[c] = font.charWidth(c);
                }
                else
                {
                    // Padding row j belongs to the j-th character of text. With charSpacing 12 and
                    // padding {2,3}, the width is 7. A padding array shorter than text leaves the
                    // remaining widths at 0.
                    charWidths[c] = charSpacing - padding[j][0] - padding[j][1];
                }
            } 
            catch (ArrayIndexOutOfBoundsException e)
            {
                System.out.println(
                        "error en "+c+", no esta definido en mapeo de achos"
                        );
            } 
            catch (Exception e)
            {
                System.out.println("maxValue "+maxValue);
                System.out.println("error en "+c +" con un valor de "+((int)c));
            }
        }
    }
    
    /**
     * The image is loaded before the widths are computed. A failed load leaves image null without
     * any error, but the widths are still computed.
     */
    public BitmapFont(String rutaFont, String text, int widths,
                      int columns, int cWidth, int lHeight, int[][] padding, int space, int linea, int spaceWidth)
    {
        font = null;
        
        this.text = text;
        this.columns = columns;
        this.charSpacing = cWidth;
        this.lineHeight = lHeight;
        this.padding = padding;
        this.spacing = space;
        this.leading = linea;
        this.spaceWidth = spaceWidth;
        
        try
        {
            image =  Image.createImage(rutaFont);
        }
        catch(Exception e)
        {
        }
        computeWidths();
    }
    ///////////////////
    /// HEIGH STUFF ///
    ///////////////////
    public final int getHeight()
    {
        if(font != null)
            return font.getHeight();
        else
            return lineHeight;
    }
    public final int getFullHeight()
    {
        if(font != null)
            return font.getHeight()+leading;
        else
            return lineHeight+leading;
    }
    ////////////////////
    /// CHAR WIDTHS ///
    ///////////////////
    public final int getCharWidth(char ch)
    {
        // Codes above the largest one in text fall back to charSpacing. Codes below it that are
        // not in text return 0.
        try
        {
            return charWidths[ch];
        }
        catch (Exception e)
        {
            return charSpacing;
        }
    }
    
    
    /**
     * charWidths and glyphPositions are kept. Positions still work after this only if they were
     * computed before, because computePositions needs text and padding.
     */
    public final void release()
    {
        padding = null;
        text = null;
        image = null;
        if (font != null) font = null;
    }
    ////////////////////////////////
    //// GLYPH POSITIONING AREA ///
    //////////////////////////////
    
    private void computePositions()
    {
        //Compute the font glyph positions on the fly
        
        // length equals to the maximum character code found plus one
        glyphPositions = new int[charWidths.length][2];
        
        // Glyphs sit in a grid of columns cells per row. With columns 10, charSpacing 12 and
        // lineHeight 14, the 14th character (i = 13) lands at x = 36 + its left padding, y = 14.
        int index=0;
        int col = 0; //which column to use
        int x = 0, y = 0; //current x,y position
        
        //loop through and position each character
        for (int i=0; i<text.length(); i++)
        {
            //fetch the current padding value
            
            int leftPadding = padding[index][0];
            index++;
            
            //determine the current character
            char ch = text.charAt(i);
            
            //set the ROW,COL position for the char
            glyphPositions[ch][0] = x + leftPadding;
            glyphPositions[ch][1] = y;
            
            //move to the next colum(x)
            x += charSpacing;
            
            //the next column
            col++;
            
            //determine if the current COL was the last in the 
            //row
            if (col >= columns)
            {
                //reset all the variables for the next row
                col = 0;     //back to FIRST col
                x = 0;     //back to LEFT of screen
                y += lineHeight; //to the NEXT row
            }
        }
    }

    /** Returns a 2 element array with x,y coords for the requested character
    *If we're using a TrueType fontMenu, then null is returned.
    */
    public final int[] getGlyphPosition(char ch)
    {
        //Space character is ignored
        if(ch == ' ' || font != null) return null;
        
        //do we need to parse the characterns?
        if (glyphPositions == null)
            computePositions();

        int[] gp = null;
        
        try
        {
            // A code that is in range but not in text gets {0,0}. A code past the table is caught
            // and returns null.
            gp = glyphPositions[ch];
        }
        catch (Exception e)
        {
        }
        
        return gp;
        
    }

    /** TELLS WHETHER THE MIDDLET DISPLAY IS USING A TRUETYPE FONT OR NOT*/
    public final boolean hasFont()
    {
        if(font != null) return true;
        else return false;
    }
    /////////////////////////////
    /// METHODS FOR VISUAL FX ///
    ///////////////////////////// 
    public final int nextFrame(boolean sync)
    {
        // tickPending is static, so one triggerTick lets only one synced call advance, in
        // nextFrame or nextOffset, across all fonts.
        if( sync && tickPending )
        {
            tickPending = false;
            // The frame moves at most once per tick and only after more than 50 ms. It climbs from
            // 1 to 5 and back. At each end one tick only flips direction, so the end value is held
            // twice: 1,2,3,4,5,5,4,3,2,1,1,2.
            if ( MemoryGameCanvas.currentTime - lastTick > 50 )
            {
                lastTick = MemoryGameCanvas.currentTime;
                
                if(reverseFrames)
                {
                    if ( frame >= 5 )
                    {
                        reverseFrames = false;
                    }
                    else
                    {
                        frame++;
                    }
                }
                else //reverseFrames == false
                {
                    if ( frame <= 1 )
                    {
                        reverseFrames = true;
                    }
                    else
                    {
                        frame--;
                    }
                }
            }
        }
        return frame;
    }

    public final int nextOffset(boolean sync)
    {
        if ( sync && tickPending )
        {
            tickPending = false;
            
            // Like frame, offset runs from -3 to 3 and back, holding each end for one extra tick.
            if( MemoryGameCanvas.currentTime - lastTick > 50 )
            {
                
                lastTick = MemoryGameCanvas.currentTime;
                
                /** GET THE OFFSET VALUE **/
                
                if(reverseOffset)
                {
                    if ( offset <= -3 )
                        reverseOffset = false;
                    else
                        offset--;
                }
                else
                {
                    if ( offset >= 3 )
                        reverseOffset = true;
                    else
                        offset++;
                }
                
            } // END : if currentTime
            
            /** retrieve the most recent value of the offset */
            
            wobble = offset;
            // Copying the direction as well as the value lets the unsynced steps below carry on
            // the same way.
            reverseWobble = reverseOffset;
            
            /** return the wobble */
            
            return wobble;
            
        }
        
        /** here we compute the next wobble on our own */
        
        if(reverseWobble)
        {
            if ( wobble <= -3 )
                reverseWobble = false;
            else
                wobble--;
        }
        else
        {
            if ( wobble >= 3 )
                reverseWobble = true;
            else
                wobble++;
        }
        
        return wobble;
        
    }
    
    /**
     * A single flag, not a counter, so several triggers before one consume still allow only one
     * step.
     */
    public static void triggerTick()
    {
        tickPending = true;
    }
    
};
