/*
 * Boots the game as a MIDlet: the constructor stores itself in a static field, and the first
 * startApp call gets the display, creates and starts the game canvas and shows it. Later startApp
 * calls do nothing because midletDisplay is already set, and destroyApp ends through exit and
 * notifyDestroyed.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MemoryGameCanvas;

public class Midlet extends MIDlet{
	
	public static Display midletDisplay = null;
	
	public static MIDlet brainMidlet;
	
	public static MemoryGameCanvas brainCanvas;
	
	public static boolean isPaused = false;
	
	/** Creates a new instance of Midlet */
	public Midlet() {
                
                brainMidlet = this;
	}
	
	public  void startApp() {
		if(midletDisplay == null) {
			midletDisplay = Display.getDisplay(this);
			brainCanvas = new MemoryGameCanvas();
                        MemoryGameCanvas.midlet = this;
			brainCanvas.start();
			//la pantalla principal es el objeto Canvas
			
			midletDisplay.setCurrent(brainCanvas);
		}	
	}

	public void pauseApp() {
            
            
	}

	public  void destroyApp(boolean unconditional) {
            exit();
	}
        
	public void exit() {
            /**release the resources*/
            
            System.gc();
	    notifyDestroyed();
	}
	
}
