package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** Manages the game's MIDI sounds with a fixed pool of players ( 4 max )
 */

public final class SoundManager {
    
    /**
     * players and playerIds are parallel. Slot i is free when playerIds[i] is -1. They are static,
     * so constructing another manager clears every slot.
     */
    public static Player[] players;
    public static byte[] playerIds;
    
    public static byte current;
    public static boolean loopEnabled = false;
    
    public static byte nextSlot = 0;
    
    public static long lastTime;
    
    public SoundManager()
    {
    	/** Create Arrays of length 4 */
	
        players = new Player[4];
        playerIds = new byte[4];
        
        for (int i=0; i < playerIds.length; i++)
        {  /** cancel all positions of the playerId array */
            
            playerIds[i] = -1; /**-1 = free slot*/
            
        }
        
        /** current is the slot to be played next, -1 if none */
        
        current = -1;
        
        lastTime = MemoryGameCanvas.currentTime;
        
        // The menu sound is created and closed once, leaving all four slots free.
        acquirePlayer((byte) 0); /**load the MENU sound */
        
        releasePlayer(0); /**then release slot 0 again*/
        
    }
    
    /**
     * Returns the slot 0..3 holding sound id, or -1. An existing entry is returned as is, even if
     * that player has closed.
     */
    public final int acquirePlayer(byte id)
    
    {
        byte s = -1;
        
        /** FIND EXISTING ENTRY */
        
        for (int i=0; i < playerIds.length; i++)
        {
            if (playerIds[i] == id)
            { /**if a player for this id already exists, then return it */
                
                return i; /**(position of array)*/
                
            }
        }
        /** ELSE: find a free slot */
        
        for (int i=0; i < playerIds.length && s == -1; i++)
        {
            if (playerIds[i] == -1)
            {
                s = (byte) i; /**position of array = i*/
                
            }
            
        }
        
        /** NO FREE SLOTS (s == -1 remain): reuse the slots in turn */
        
        if (s == -1)
        { 
                    // With all four slots taken, slots are evicted in turn 0,1,2,3,0 through
                    // nextSlot, even if that slot is playing.
                    try
                    { /** release "nextSlot" */
                    	
                        releasePlayer(nextSlot);
                        s = nextSlot;
                        nextSlot++;
                        
                        if(nextSlot==4)
                            nextSlot=0;
                        
                    }
                    catch(Exception e) { return -1; }
                
                   
        } /** here i have s = 0,1,2,3 */
        
        /**now: load 's' player with sound = "id" */
        
        try
        {
            // An id with no file name gives the path "/null", so it fails to load and returns -1.
            InputStream is = getClass().getResourceAsStream("/" + fileNameFor(id));
            players[s] = Manager.createPlayer(is, "audio/midi");
            playerIds[s] = id;
            
            return s; /** returning the value of the position*/
            
        }
        catch(Exception e) { }
        
        return -1;
        
    }
    
    
    
    private void releasePlayer(int slot)
    {
        try
        {
            
            if (players[slot] == null ) return;
            
            // Stopped first so close() never meets a started player.
            if (players[slot].getState() == Player.STARTED )
                stopPlayer(slot);
            
            players[slot].close();
            
            players[slot] = null;
            
            playerIds[slot] = -1;
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    
    public final void stopAll()
    {
        // release all allocated players
        
        for (int i=0; i < playerIds.length; i++)
        {
            if (playerIds[i] != -1)
                releasePlayer(i);
        }
        
        current = -1;
        
        System.gc();
    }
    
    
    
    /**
     * Only picks the slot. refresh() starts it. A failed load sets current to -1, meaning nothing
     * pending.
     */
    public final void playSound(byte sound, boolean loop)
    {
        if(!MemoryGameCanvas.soundEnabled) return;
        
        // The loop flag is global and applies to whichever sound is current.
        loopEnabled = loop;
        
        int slot = -1;
        boolean done = false;
        
        /** search if already exists */
        
        for (int i=0; i < playerIds.length && done == false; i++)
        {
            
            if (playerIds[i] == sound)
            {
                
                done = true;
                
                slot = i;
                
            }
        }
        
        /** IF NOT LOAD AND RETURN THE SLOT IN WHICH THE SELECTED SOUND
         * IS ALLOCATED
         */
        
        if (done == false)
            slot = acquirePlayer(sound);
        
        
        current = (byte) slot;
    }
    
    
    
    /** deAllocation */
    public static void deallocateAll()
    {
        // Only started players are stopped and deallocated. Players and ids stay, while null slots
        // are marked free.
        for (int i=0; i<players.length; i++)
        {
            if (players[i]!= null)
            {
                try
                {
                    
                    if ( players[i].getState() == Player.STARTED )
                    {
                        players[i].stop();
                        players[i].deallocate();
                        players[i].deallocate();
                    }
                    
                }
                catch(MediaException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                playerIds[i] = -1;
            }
        }
        current = -1;
        
    }
   
    
    
    private static void stopPlayer(int slot)
    {
        try
        {
            
            if ( players[slot].getState() == Player.STARTED )
            {
                players[slot].stop();
                players[slot].deallocate();
                players[slot].deallocate();
            }

        }
        catch(MediaException e)
        {
            e.printStackTrace();
        }
    }
    
    //worker method for handle loop

    public final void refresh()
    {
        
        // With nothing pending this runs at most every 200 ms. A pending sound is handled on the
        // very next call.
        if( MemoryGameCanvas.currentTime - lastTime < 200 && current == -1 )
        {
            return; //too early and no sound is pending
        }
        
        lastTime = MemoryGameCanvas.currentTime;
        
        try
        {
        
        if( current == -1 )
        {
            /**deallocate any prefetched player*/
            
            for (int i=0; i < players.length; i++)
            {
                
                if ( players[i] != null && players[i].getState() == Player.PREFETCHED )
                   
                    players[i].deallocate();
                
            }

            return;
        }
        // stop any started players that are not the looping current one
        
        for (int i=0; i < players.length; i++)
        {
            if ( players[i] != null )
            {
                try
                {
                    // Same as !loopEnabled || i != current: every started player except a looping
                    // current one is stopped.
                    if ( players[i].getState() == Player.STARTED && ( !loopEnabled || ( loopEnabled && i != current ) ) )
                        stopPlayer(i);
                    
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // a player closes itself when its tune ends: load it afresh from its MIDI file
        
        if ( players[current].getState() == Player.CLOSED )
        {
            byte id = playerIds[current];
            playerIds[current] = -1;
            // The reloaded sound may land in a different slot, so current is replaced.
            current = (byte) acquirePlayer(id);
            if ( current == -1 )
                return; //the sound could not be loaded again
        }

	// Si el flag loop está activado y el player es diferente de startado, entonces start current
        
        if ( loopEnabled && players[current].getState() != Player.STARTED )
        {
            
            // A looping sound stays current and is restarted on the first refresh after it stops.
            players[current].start();

            return;
            
        }
        
        /** Si el flag loop está desactivado, 
         * entonces detener current y reiniciar current
         */
        
        if ( !loopEnabled )
        {
            
            if ( players[current].getState() == Player.STARTED )
                stopPlayer(current);
            
            players[current].start();

            // A one-shot sound is cleared from current so it starts only once.
            current = -1;
        }
        }
        catch(MediaException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Only ids 0..2 have files. Any other id returns null.
     */
    private static String fileNameFor(byte sound)
    {
        
        switch (sound)
        {
            case 0: return "MENU.mid";
            case 1: return "TECLAS.mid";
            case 2: return "ACIERTO.mid";
        }
        
        return null;
        
    }
    
}
