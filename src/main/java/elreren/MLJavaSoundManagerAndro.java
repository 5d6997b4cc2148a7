/*
 * Plays audio produced by native code through streaming AudioTracks fed from one shared byte
 * buffer. jsndInit creates stereo 16-bit 44.1 kHz tracks until one fails or 24 exist, hands the
 * buffer and that count to native code, then starts a service thread. The thread waits until
 * native code reports the same count, signals readiness, then every 5 ms visits each track: it
 * refills and writes the buffer once the head reaches the written mark, starts or stops tracks as
 * native code asks, and stops a track whose head stays still. jsndSetPause suspends servicing;
 * jsndRelease stops the thread before releasing the tracks.
 */
package elreren;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class MLJavaSoundManagerAndro implements Runnable
{
	/**
	 * Upper bound on tracks; every per-track array is sized to it, while slots past the real count
	 * stay null.
	 */
	private static final int 	ANDRO_TRACK_MAX = 24;
	/**
	 * Size of each native fill: 8192 bytes is 2048 frames at 4 bytes per stereo 16-bit frame.
	 */
	private static final int 	mBufferSizeInBytes = 8192;

	private AudioTrack[]		m_androTrackTable;
	/**
	 * Handed to native code by nativeJSNDPostInit; native code writes samples into it and the
	 * service thread copies them to one track at a time, so the single buffer is reused for every
	 * track.
	 */
	public byte[] m_bufferCPPExchange;
	
	Thread m_thread1;
	/**
	 * Consecutive passes with an unchanged head position before a playing track is stopped; with
	 * the 5 ms sleep per pass this takes at least about 497 seconds.
	 */
	final int LOOP_LIMIT_FOR_FROZEN = 99355;
	final int JAVASOUND_LOG_DEBUG_LEVEL = 0;
	
	/**
	 * Per track, the frame count the playback head must reach before the next refill.
	 */
	int[]				m_iFrameEndTable;
	/**
	 * Head position seen on the previous pass; -1 after a start so the first comparison cannot
	 * match a real position.
	 */
	int[]				m_iFramePrevious;
	int[]				m_trackFrozenCount;
	
	/**
	 * Static and set before the thread starts; run waits until native code reports this same
	 * count.
	 */
	private	static 	int m_realTrackCount = 0;
	
	public void jsndInit()
	{
   		Log.d ("DenshaDeGoActivity", "MLJavaSoundManagerAndro::  jsndInit()...");
		m_androTrackTable = new AudioTrack[ANDRO_TRACK_MAX];
		
	    m_iFrameEndTable = new int[ANDRO_TRACK_MAX];
	    m_iFramePrevious = new int[ANDRO_TRACK_MAX];
	    m_trackFrozenCount = new int[ANDRO_TRACK_MAX];
	    
        // 24576 bytes is 6144 frames, exactly the three 8192-byte writes made when a track starts;
        // the minimum size queried next is only logged.
        int realBufferSize =   24576;
        int bufferSizeMin =  AudioTrack.getMinBufferSize(44100,  
                AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT); 
    
        Log.d ("DenshaDeGoActivity", "MLJavaSoundManagerAndro::  getMinBufferSize() = " + bufferSizeMin );
        int realTrackCount = -99;
	    for( int i=0; i < ANDRO_TRACK_MAX; i++ ) {
	    	m_androTrackTable[i] = null;
	    	
	    	m_iFrameEndTable[i] = 0;
	    	m_iFramePrevious[i] = -1;
	        m_trackFrozenCount[i] = 0;
	    }
	    
	    // create tracks until one fails to initialize; that index is the real track count
	    for( int i=0; i < ANDRO_TRACK_MAX && realTrackCount == -99 ; i++ ) {
	       	m_androTrackTable[i] = new AudioTrack(AudioManager.STREAM_MUSIC, 
	    	            				44100,
	                                    AudioFormat.CHANNEL_OUT_STEREO,
	                                    AudioFormat.ENCODING_PCM_16BIT,
	                                    realBufferSize,
	                                    AudioTrack.MODE_STREAM);
	        if( m_androTrackTable[i].getState() ==  AudioTrack.STATE_INITIALIZED) {
		 		Log.d ("DenshaDeGoActivity", "jsndInit() after new AudioTrack: " + i +"  ptr="+m_androTrackTable[i] );
	        } else {
            	Log.d ("DenshaDeGoActivity", "jsndInit() FAILED TO INIT TRACK! after new AudioTrack: " + i +"  ptr="+m_androTrackTable[i] );
            	// A failed track is released and its slot left null; setting realTrackCount ends
            	// the loop, so no further tracks are tried.
            	m_androTrackTable[i].release();
            	m_androTrackTable[i] = null;
            	realTrackCount = i;
	        }	    	            	
	    }
	    
	    // Every one of the 24 tracks initialized.
	    if( realTrackCount == -99 ) {
        	realTrackCount = ANDRO_TRACK_MAX;        	
        }
        Log.d ("DenshaDeGoActivity", "jsndInit(): realTrackCount=" + realTrackCount );
        m_realTrackCount    = realTrackCount;

        m_bufferCPPExchange = new byte[ mBufferSizeInBytes];
        
        // Must precede starting the thread: run waits until nativeJSNDGetInitStatus returns this
        // same track count.
        nativeJSNDPostInit( m_bufferCPPExchange, mBufferSizeInBytes,  realTrackCount);

	    for( int i=0; i < ANDRO_TRACK_MAX; i++ ) {
        	if( m_androTrackTable[i]  != null ) {
	    		m_androTrackTable[i].setStereoVolume( 1.0f,  1.0f );
	    	}
        }
	    Log.d ("DenshaDeGoActivity", "jsndInit() nativeJSNDPostInit() OK..." );
        
            
   		if( m_thread1 == null ) {
	        m_thread1 = new Thread(this);
        } else {
   		 Log.d ("DenshaDeGoActivity", "jsndInit(): BAD !?!  m_thread1 was not null !");   		
        }
   		// Cleared before start so the new thread does not exit at once.
   		m_wantStopThread = false;
   		m_returnedFromThread = false;
   		   		 
        m_thread1.start();        
	}

	volatile boolean m_wantStopThread = false;
	volatile boolean m_returnedFromThread = false;
	volatile boolean m_soundManagerIsPaused = false;
	
	public void jsndRelease() {
        Log.d ("DenshaDeGoActivity", "MLJavaSoundManagerAndro::jsndRelease()...");
        if( m_thread1 != null )
        {
        	// Volatile, so the thread sees it on its next wait-loop pass, its next track visit, or
        	// after its 5 ms sleep.
        	m_wantStopThread = true;
        	Log.d ("DenshaDeGoActivity", "MLJavaSoundManagerAndro::jsndRelease(): m_returnedFromThread="+m_returnedFromThread);
        	// the tracks are released only once the sound thread has left its loop
        	try { m_thread1.join(); } catch(InterruptedException e) {}
        }
        
        // Null slots, left by tracks that failed to initialize, are skipped.
        if( m_androTrackTable != null ) {
        	for( int i=0; i < ANDRO_TRACK_MAX; i++ ) {
	        	if( m_androTrackTable[i] != null ) {
		        	m_androTrackTable[i].stop();	// stop() will leave in STOPPED state
		        	m_androTrackTable[i].release();
		        	m_androTrackTable[i] = null;
	            }
	        }
	        m_androTrackTable = null;
        }
	}
    public void jsndUpdate() {        
    }
    
	public void jsndSetPause( boolean wantPause ) {
	        Log.d ("DenshaDeGoActivity", "MLJavaSoundManagerAndro:: jsndSetPause() wantPause=" + wantPause+" (was+"+m_soundManagerIsPaused+")");
		// While true the service loop only sleeps, so tracks keep their current state but receive
		// no new data.
		m_soundManagerIsPaused = wantPause;
    }
	
	
	@Override
    public void run() {
		boolean CPPMLSoundWasInited = false;
	    int iFrameBegin;
	    int iFrame;
	    int trackCountInCPP;
	    Log.d ("DenshaDeGoActivity", "MLJavaSoundManagerAndro:: run() START");
		trackCountInCPP = nativeJSNDGetInitStatus( 0 );
		Log.d ("DenshaDeGoActivity", "MLJavaSoundManagerAndro:: run() waiting native sound Init... trackCountInCPP= " + trackCountInCPP);
    	// Exits as soon as native code reports exactly m_realTrackCount tracks, or when a stop is
    	// requested; nativeJSNDSetJavaReady runs in either case.
    	while( CPPMLSoundWasInited == false && m_wantStopThread == false )
    	{
    		trackCountInCPP = nativeJSNDGetInitStatus( 0 );
    		if( trackCountInCPP == m_realTrackCount )
    		{
    			CPPMLSoundWasInited = true;
   		    } else {
                try { Thread.sleep(5); } catch(InterruptedException e) {}
    		}
        }
		Log.d ("DenshaDeGoActivity", "MLJavaSoundManagerAndro:: run() CPPMLSoundWasInited : trackCountInCPP="+trackCountInCPP + "  ANDRO_TRACK_MAX="+ANDRO_TRACK_MAX);
    	nativeJSNDSetJavaReady( 1 );
        while( m_wantStopThread == false ) {
	        if( m_androTrackTable != null && m_soundManagerIsPaused == false ) {
		    	for( int i=0; i < ANDRO_TRACK_MAX; i++ ) {
		    		// Checked per track so a release does not wait for a full pass over all 24
		    		// slots.
		    		if( m_wantStopThread == true ) {
		    			m_returnedFromThread = true;
		    			return;
	    			}
		        	if( m_androTrackTable[i] != null ) {
	                    int playState = m_androTrackTable[i].getPlayState();
	                    int wantedState;
	                    // iFrameBegin is kept for the frozen check at the end of this visit.
	                    iFrameBegin = m_androTrackTable[i].getPlaybackHeadPosition() ;
	                    iFrame = iFrameBegin;
	                    if( playState ==  AudioTrack.PLAYSTATE_PLAYING ) {
	                    	// The head has reached the mark, so one more buffer is fetched and the
	                    	// mark advances by 2048 frames; after a start the mark is 2048 with
	                    	// 6144 frames written, so each refill runs with about 4096 frames
	                    	// still queued.
	                    	if( iFrame >= m_iFrameEndTable[i] ) {
			                    // Besides filling the buffer, this call returns the state native
			                    // code wants for the track.
			                    wantedState = nativeJSNDFillBuffer( i, playState, m_bufferCPPExchange);
			                	m_androTrackTable[i].write( m_bufferCPPExchange, 0, mBufferSizeInBytes );
				                m_iFrameEndTable[i] = m_iFrameEndTable[i]+ (mBufferSizeInBytes/4); // 4 bytes per frame
	                    	} else {
	                    		wantedState = nativeJSNDGetWantedState( i, playState );
	                    		// head position not moving: count loops to detect a frozen track
	                    		if( m_iFramePrevious[i] == iFrame ) {
	                    			m_trackFrozenCount[i] = m_trackFrozenCount[i] + 1;
	                    			if( m_trackFrozenCount[i] >= LOOP_LIMIT_FOR_FROZEN ) {
		                				// Stopping leaves the track not playing, so on a later
		                				// pass the else branch asks native code again and, if it
		                				// still wants playing, the start path below primes and
		                				// plays the track anew.
		                				if( m_androTrackTable[i].getPlayState() != AudioTrack.PLAYSTATE_STOPPED ) {
			        						m_androTrackTable[i].stop();
			        					}
		                    			m_trackFrozenCount[i] = 0;
		                    		}
		                    	} else {
	                    			m_trackFrozenCount[i] = 0;
		                    	}
	                    	}
	                    } else {
	                    	wantedState = nativeJSNDGetWantedState( i, playState );
	                    }
	                    // Start path: three fills with the current non-playing state queue 6144
	                    // frames, filling the 24576-byte track buffer before play(), and only the
	                    // third fill's result is kept as the wanted state.
	                    if( wantedState == AudioTrack.PLAYSTATE_PLAYING 
	                    			&& 
	                    			playState != AudioTrack.PLAYSTATE_PLAYING) {
	                    	m_iFramePrevious[i] = -1; // used to detect frozen track
	                    	m_trackFrozenCount[i] = 0;
				            // MODE_STREAM case
		                    	nativeJSNDFillBuffer( i, playState, m_bufferCPPExchange);
		                	m_androTrackTable[i].write( m_bufferCPPExchange, 0, mBufferSizeInBytes );
			                    nativeJSNDFillBuffer( i, playState, m_bufferCPPExchange);
		                	m_androTrackTable[i].write( m_bufferCPPExchange, 0, mBufferSizeInBytes );
			                    wantedState = nativeJSNDFillBuffer( i, playState, m_bufferCPPExchange);
		                	m_androTrackTable[i].write( m_bufferCPPExchange, 0, mBufferSizeInBytes );
		                try {
		                        	m_androTrackTable[i].play();
		                    } catch( java.lang.IllegalStateException exc ) {
			                        Log.d ("DenshaDeGoActivity", "MLJavaSoundManagerAndro::  .play() FAILED!, got exeption IllegalStateException !:");
			                        exc.printStackTrace();
		                        }
		                	// The mark is set to one buffer of 2048 frames, not three, so
		                	// refilling begins once the head passes the first buffer.
		                	m_iFrameEndTable[i] = mBufferSizeInBytes/4;
		                	// Native code is told PLAYING only if play() took effect; if it threw,
		                	// the next pass sees a non-playing track and tries again when native
		                	// code still wants it.
		                	if( m_androTrackTable[i].getPlayState() == AudioTrack.PLAYSTATE_PLAYING )
		                    nativeJSNDNotifyNewState( i, AudioTrack.PLAYSTATE_PLAYING);
	                    }
	                    // Uses the wanted state from this pass, which may be the one just returned
	                    // by the third start fill.
	                    if( wantedState == AudioTrack.PLAYSTATE_STOPPED && playState != AudioTrack.PLAYSTATE_STOPPED ) {
                        	m_androTrackTable[i].stop();
	                        nativeJSNDNotifyNewState( i,  AudioTrack.PLAYSTATE_STOPPED); // state back to STOPPED
	                    }
                        // Recorded after all state changes, for the frozen check on the next pass.
                        m_iFramePrevious[i] = iFrameBegin;
		        	}
		    	}	                	
            }
            try { Thread.sleep(5); } catch(InterruptedException e) {}        	
        }
        // Set on this normal exit; the early return inside the loop sets it too.
        m_returnedFromThread = true;
    }

	/**
	 * Implemented in native code; PostInit is called from jsndInit and the other five only from
	 * the service thread.
	 */
	private static native void nativeJSNDPostInit(byte[] b, int bufSize, int trackCount);
	private static native int  nativeJSNDGetInitStatus( int trackCount);
	private static native int  nativeJSNDSetJavaReady( int isReady);
	private static native int  nativeJSNDFillBuffer( int trackIndex, int playState, byte[] b);
	private static native int  nativeJSNDGetWantedState( int trackIndex, int playState);
	private static native int  nativeJSNDNotifyNewState( int trackIndex, int iNewState);
	
}
