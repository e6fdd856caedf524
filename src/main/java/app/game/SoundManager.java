/*
 * Manages MMAPI players in a growing table of slots, where a sound's id is its slot index and
 * parallel arrays hold each slot's player, play state, loop flag, saved media time and start time.
 * Sounds load from resources into the first free slot and are played or stopped by id. The shared
 * instance, registered as every player's listener, stops playback when the audio device is lost
 * and restarts it when regained. The constructor must run before any load, since loadSound
 * registers that instance.
 */
package app.game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener
{   
    private static SoundManager instance = null;
    private static String lastError = null;
 
    private static boolean enabled = true;
    /**
     * While counting is set, each tick lowers countdown by one until it reaches 0, then clears
     * counting.
     */
    private static long countdown = 0;
    private static boolean counting = false;
    
    public static int  volume        = 50;
    private static boolean muted         = false;
    private static VolumeControl volumeControl;

    /**
     * Length of every slot array; 0 means the arrays are not yet allocated.
     */
    private static int PLAYER_COUNT = 0;
    /**
     * 1 once playSound starts the slot, 0 after stopSound or after non-looping playback ends.
     */
    private static int[] states;
    private static boolean [] loops;
    private static long [] mediaTimes;
    private static long [] startTimes;
    private static Player [] players = null;
        
    private static void tickCountdown() {
        if (counting) {
            if (countdown <= 0) {
                countdown = 0;
                counting = false;
            } else {
                countdown--;
            }
        }
    }

    public SoundManager() {
        instance = this;    
        lastError = "no error";
    }

    public static void tick() { 
        tickCountdown();
    } 

    /**
     * Finds the slot by player identity, falling back to slot 0. End of media clears the state
     * only for non-looping sounds; losing the device saves the media time and stops, and regaining
     * it restarts only slots still in state 1, reapplying the loop count.
     */
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        int playerIdx = 0;  
        for (int i = 0; i < players.length; i++) {
            if (players[ i ] == player) {
                playerIdx = i;
            } 
        }

        try {
            if (event.equals( "endOfMedia" )&& player.getState() != Player.CLOSED)//if sound has ended
            {            
                if ( loops[ playerIdx ]) { 
                    return;
                }
                

                states[ playerIdx ] = 0;
                return;
             } else if ( event.equals( "deviceUnavailable") && (player.getState() != Player.CLOSED) ) {
                mediaTimes[ playerIdx ] = player.getMediaTime();
                player.stop();
                return;
            } else if ( event.equals( "deviceAvailable")&& ( player.getState() != Player.CLOSED )
                    && states[ playerIdx ] == 1) {
                if ( loops[ playerIdx ]) {
                    player.setLoopCount( -1 );
                } else {
                    player.setLoopCount( 1 );
                } // end else
                player.start();
            } // end else if
        } catch ( Exception ex ) {
            lastError = "MADMedia::playerUpdate: " + ex.getMessage();
        }        
    }

    /**
     * Allocates every array with empty players, state 0, no looping and start time -1, returning
     * 1; once PLAYER_COUNT is non-zero it does nothing and returns 0.
     */
    private static int initPlayers( int nrPlayers ) {
               
        if ( PLAYER_COUNT != 0 )
            return 0;

        PLAYER_COUNT = nrPlayers;

        if ( (players == null) || (players.length <= 0) ) {
            players = new Player[ PLAYER_COUNT ];

            for ( int i = 0; i < PLAYER_COUNT; i++ )
                players[ i ] = null;

            states = new int[ PLAYER_COUNT ];

            for ( int i = 0; i < PLAYER_COUNT; i++ )
                states[ i ] = 0;

            loops = new boolean[ PLAYER_COUNT ];

            for ( int i = 0; i < PLAYER_COUNT; i++ )
                loops[ i ] = false;

            mediaTimes = new long[ PLAYER_COUNT ];
                 
            for ( int i = 0; i < PLAYER_COUNT; i++ )
                mediaTimes[ i ] = 0;

            startTimes = new long[ PLAYER_COUNT ];

            for ( int i = 0; i < PLAYER_COUNT; i++ )
                startTimes[ i ] = -1;

            return 1;
        } // end if
        else
            return 0;

    }

    /**
     * Grows every array by one and leaves the new last slot empty; e.g. with two occupied slots
     * PLAYER_COUNT becomes 3 and slot 2 is free. The first call allocates one slot through
     * initPlayers.
     */
    private static void growPlayers()
    {
        if (PLAYER_COUNT==0)
        {
            initPlayers(1);
            return;
        }

        PLAYER_COUNT++;

        boolean [ ] temp_loops = new boolean[ PLAYER_COUNT ];
        long [ ] temp_mediaTimes = new long[ PLAYER_COUNT ];
        long [ ] temp_startTimes = new long[ PLAYER_COUNT ];
        int [ ] temp_states = new int[ PLAYER_COUNT ];
        Player [ ] temp_players = new Player[ PLAYER_COUNT ];

        int i = 0;

        for ( ; i < PLAYER_COUNT - 1; i++ )
        {
            temp_players[ i       ] = players[ i ];
            temp_states[ i        ] = states[ i ];
            temp_loops[ i         ] = loops[ i ];
            temp_mediaTimes[ i    ] = mediaTimes[ i ];
            temp_startTimes[ i    ] = startTimes[ i ];
        }

        temp_players[ i       ]       = null;
        temp_loops[ i         ]         = false;
        temp_mediaTimes[ i    ]    = 0;
        temp_startTimes[ i    ]    = -1;
        temp_states[ i        ]        = 0;

        players     = null;
        states      = null;
        loops       = null;
        mediaTimes  = null;
        startTimes  = null;

        players     = temp_players;
        loops       = temp_loops;
        mediaTimes  = temp_mediaTimes;
        startTimes  = temp_startTimes;
        states      = temp_states;
    }

    private static int loadSound(byte [ ] soundData,String mediaType )
    {
        int loadIndex = 0;

         // With no free slot loadIndex equals the old count, which is exactly the index
         // growPlayers appends, e.g. 0 on the very first load.
         for ( loadIndex =0; loadIndex < PLAYER_COUNT; loadIndex++ ) {
             if ( players[ loadIndex ] == null )
                    break;
         }

        if ( loadIndex == PLAYER_COUNT )
        {
            growPlayers( ); // no free slot, add one more player
        }
        try {
            players[ loadIndex ] = Manager.createPlayer(new ByteArrayInputStream(soundData), mediaType);
            players[ loadIndex ].realize();
       
            // volumeControl keeps only the control of the most recently loaded player.
            volumeControl = (VolumeControl) players[ loadIndex ].getControl( "VolumeControl" );
            volumeControl.setLevel( volume );
            volumeControl.setMute( muted );

            players[ loadIndex ].addPlayerListener (instance);
        } catch ( Exception ex ) {
            lastError = "MADMedia::loadSound" + " -- " + ex.toString() + ": " + ex.getMessage();
            // On failure the half-built player is closed, the slot freed and -2 returned instead
            // of a slot index.
            if ( players[ loadIndex ] != null )
                players[ loadIndex ].close();
            players[ loadIndex ] = null;
            return -2;
        }  
            return loadIndex;        
    }
    
    private static int loadSoundResource( int resID, String mediaType )
    {
        byte soundData[] = null;
        int loadIndex = 0;

        for ( loadIndex =0; loadIndex < PLAYER_COUNT; loadIndex++ ) {
            if ( players[ loadIndex ] == null )
                break;
        }
        // Growing here already creates a free slot, so loadSound's own search finds it and does
        // not grow again.
        if ( loadIndex == PLAYER_COUNT )
        {
            growPlayers( );
        }

        soundData = Resources.readBytes( resID );
            return loadSound(soundData,mediaType);
    }
   
    public static int loadMidi( int resID )
    {
        return loadSoundResource( resID, "audio/midi");
    }
 
    
    /**
     * Returns -3 when sound is disabled, 0 when the slot has no player and 1 once started. The
     * loop count is set only on a player neither started nor closed; -1 loops forever and 1 plays
     * once.
     */
    public static int playSound( int soundID, boolean bLoop ) {
        int returnVal;
        if(enabled == false)
            return -3;       
        
        loops[ soundID ] = bLoop;

        try {
            if ( players != null && players[ soundID ] != null )
            {
                startTimes      [ soundID ] = System.currentTimeMillis();
                mediaTimes      [ soundID ] = 0;
                states          [ soundID ] = 1;
                if ((players[ soundID ].getState() != Player.STARTED) && ( players[ soundID ].getState() != Player.CLOSED )) {       
                    if (bLoop) 
                        players[ soundID ].setLoopCount( -1 );
                    else
                       players[ soundID ].setLoopCount( 1 ); 
                }
                players[ soundID ].start( );
                returnVal=1;
            } 
            else
            {
                returnVal=0; 
            }

            return returnVal;

        }  catch ( Exception ex ) {
                //Release the other players and retry.
                lastError = "MADMedia::playLoadedSound (" + soundID + ") -- " + ex.toString() + ": " + ex.getMessage() ;
               // Every other player is deallocated to release the audio device, then the start is
               // retried once, returning 1 or -2.
               try{
                   for ( int i = 0; i < PLAYER_COUNT; i++ ) {
                       if ( i != soundID && players[ i ] != null )  // please note the Order of the conditions in this IF is very important.
                           players[ i ].deallocate();
                   }
                   players[ soundID ].start( ); // if it doesn't work. we should give up here. 
                    return 1;
               }catch(Exception ex2){
                   return -2;
               }
            }
    }
 
    /**
     * Returns 1 after stopping, 0 for an empty slot, -3 when disabled and -2 on failure; the
     * bookkeeping is reset before the player stops.
     */
    public static int stopSound(int soundID )
    {
      
        if(enabled == false)
            return -3;       

        try 
        {
               if ( players!= null && players[ soundID ] != null )
               {
                  startTimes      [ soundID ] = -1;
                 mediaTimes      [ soundID ] = 0;
                 states          [ soundID ] = 0;
   
                 players[ soundID ].stop ( );
   
                 // Rewinding to time 0 is attempted only on a realized player, since an unrealized
                 // one rejects setMediaTime.
                 if ( players[ soundID ].getState() != Player.UNREALIZED )
                  players[ soundID ].setMediaTime( mediaTimes[ soundID ] );
   
               return 1;
            }
            else
            {
                return 0;
            }
            
        }
        catch (Exception ex )
        {
            lastError = "MADMedia::stopLoadedSound (" + soundID + ") -- " + ex.toString() + ": " + ex.getMessage();
            return -2;
        }    
    }

    
 
}
