/*
 * Starts MainActivity through Host and checks what the app tells the engine, as recorded by
 * NatDiceyDriver: data packs, device info, keys, touches, lifecycle and sound. Each test begins
 * with Host.start(), which first calls NatDiceyDriver.reset(), so the asserted counts refer to
 * that test's calls.
 */
package com.norridor.getdicey;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioTrack;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import elreren.DemoGLSurfaceView;
import elreren.MLJavaSystemInfo;
import elreren.MLJavaToNative;
import natdicey.NatDiceyDriver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
   @Test
   public void startLoadsEngineHandsDataPacksAndStartsServices() throws Exception
   {
      MainActivity activity = Host.start().get();
      MLJavaToNative.natLoadSO();   // what the static block did when the class was first loaded
      // The assertion only needs some cppCaller log line ending in c=40 after the load call.
      assertTrue( ShadowLog.getLogsForTag( "cppCaller" ).stream().anyMatch( l -> l.msg.endsWith( "c=40" ) ) );
      assertTrue( ( (ViewGroup) activity.findViewById( android.R.id.content ) ).getChildAt( 0 ) instanceof DemoGLSurfaceView );

      for( String pack : asList( "DDGAndro.MLF.mp3", "ZeMiniGame01Data1.MLF.mp3" ) )
      {
         AssetFileDescriptor afd = activity.getAssets().openFd( pack );
         // The expected text is built from the packaged asset's own descriptor, so offset and
         // length are whatever the asset has, and the read count must equal that length.
         String tail = "," + afd.getStartOffset() + "," + afd.getLength() + "," + pack + ",read=" + afd.getLength() + ")";
         // Exactly one call per pack, so handing the same file over twice would fail the count.
         assertEquals( 1, Host.calls( "nativeSetMLFFile(fd=" ).stream().filter( c -> c.endsWith( tail ) ).count() );
      }
      // Nothing is owned at start, so the inventory reports SKUCNT=0 with nothing after the colon.
      // await is needed because the query finishes asynchronously.
      assertEquals( asList( "nativeIAPOnQueryInventoryFinished(SKUCNT=0:)" ), Host.await( "nativeIAPOnQueryInventoryFinished", 1 ) );
      assertEquals( asList( "nativeJSNDPostInit(8192,24)" ), Host.calls( "nativeJSNDPostInit" ) );

      // Polls up to 2 seconds (200 × 10 ms) for the GL thread to park. With no surface created, it
      // is expected to wait rather than render.
      for( int i = 0; i < 200 && MainActivity.s_currentGLThread.getState() != Thread.State.WAITING; i++ ) Thread.sleep( 10 );
      assertEquals( Thread.State.WAITING, MainActivity.s_currentGLThread.getState() );   // no surface yet
   }

   @Test
   public void deviceInfoSentOncePerProcessWithDeviceIdChain()
   {
      Context app = org.robolectric.RuntimeEnvironment.getApplication();
      // This value must come back as aid_ plus the ID in USER_DEVICE_UNIQUE_ID below.
      Settings.Secure.putString( app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef" );
      Host.start();
      List<String> info = Host.calls( "nativeSetAndroidInfo(" );
      assertEquals( 1, info.size() );
      for( String key : asList( "APP_PACKAGE=<com.norridor.getdicey>\n", "DEVICE_BUILD_VER_SDKINT=<35>\n",
                                "USER_DEVICE_UNIQUE_ID=<aid_0123456789abcdef>\n", "NETWORK_STATE=<YES_CONNECTED>\n" ) )
      {
         assertTrue( key, info.get( 0 ).contains( key ) );
      }
      // Host.start is skipped here, so the recorded calls are kept and nothing sets the
      // first-start flag back; the count stays 1 only if the info is not sent again.
      Robolectric.buildActivity( MainActivity.class ).create();   // re-created in the same process
      assertEquals( 1, Host.calls( "nativeSetAndroidInfo(" ).size() );

      // With these telephony and Android ID values the lookup gives Device_ID_FAILED. Once a
      // telephony ID is set, it comes back with a tim_ prefix.
      shadowOf( app.getSystemService( TelephonyManager.class ) ).setDeviceId( "000000000000000" );
      Settings.Secure.putString( app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c" );
      assertEquals( "Device_ID_FAILED", MLJavaSystemInfo.jsiFindDeviceUniqueID() );
      shadowOf( app.getSystemService( TelephonyManager.class ) ).setDeviceId( "35-209900-176148-1" );
      assertEquals( "tim_35-209900-176148-1", MLJavaSystemInfo.jsiFindDeviceUniqueID() );
   }

   @Test
   public void backAndMenuGoToEngineOtherKeysToActivity()
   {
      MainActivity activity = Host.start().get();
      // Back and menu are consumed (true) and reach the engine as 1 and 2. Other keys return
      // false, and back does not finish the activity.
      assertTrue( activity.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) ) );
      assertTrue( activity.onKeyDown( KeyEvent.KEYCODE_MENU, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU ) ) );
      assertFalse( activity.onKeyDown( KeyEvent.KEYCODE_A, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A ) ) );
      assertEquals( asList( "nativeOnKeyDown(1)", "nativeOnKeyDown(2)" ), Host.calls( "nativeOnKeyDown" ) );
      assertFalse( activity.isFinishing() );
   }

   @Test
   public void touchSendsHistoryThenCurrentPositionsWithPointerIds()
   {
      Host.start();
      MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
      props[0].id = 5;
      props[1].id = 7;
      // Two pointers, ids 5 and 7, at (1,2) and (3,4). addBatch turns these into history and makes
      // (11,12) and (13,14) current. The engine therefore gets each pointer's historical sample
      // before the current ones, all with action 2 (ACTION_MOVE).
      MotionEvent event = MotionEvent.obtain( 0, 0, MotionEvent.ACTION_MOVE, 2, props, coords( 1, 2, 3, 4 ), 0, 0, 1, 1, 0, 0, 0, 0 );
      event.addBatch( 10, coords( 11, 12, 13, 14 ), 0 );
      assertTrue( ( (ViewGroup) Host.activity().findViewById( android.R.id.content ) ).getChildAt( 0 ).onTouchEvent( event ) );
      assertEquals( asList( "nativeProcessTouchEvent(2,5,1.0,2.0)", "nativeProcessTouchEvent(2,7,3.0,4.0)",
                            "nativeProcessTouchEvent(2,5,11.0,12.0)", "nativeProcessTouchEvent(2,7,13.0,14.0)" ),
                    Host.calls( "nativeProcessTouchEvent" ) );
   }

   private static MotionEvent.PointerCoords[] coords( float x0, float y0, float x1, float y1 )
   {
      MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
      c[0].x = x0; c[0].y = y0; c[1].x = x1; c[1].y = y1;
      return c;
   }

   @Test
   public void lifecycleReachesEngine()
   {
      ActivityController<MainActivity> app = Host.start();
      long soundThreads = soundThreads();
      // Start's resume sends 0, then pause, resume and pause send 1, 0 and 1, giving the
      // alternating sequence asserted below.
      app.pause().resume().pause().stop().destroy();
      assertEquals( soundThreads - 1, soundThreads() );   // the paused sound thread has ended before its tracks are released
      assertEquals( asList( "nativeSetPaused(0)", "nativeSetPaused(1)", "nativeSetPaused(0)", "nativeSetPaused(1)" ),
                    Host.calls( "nativeSetPaused" ) );
      assertEquals( asList( "nativeOnStop()" ), Host.calls( "nativeOnStop" ) );
      assertEquals( asList( "nativeOnDestroy()" ), Host.calls( "nativeOnDestroy" ) );
   }

   /**
    * Counts live threads with a frame from elreren.MLJavaSoundManagerAndro on their stack,
    * including any left by earlier activities in this process.
    */
   private static long soundThreads()
   {
      return Thread.getAllStackTraces().keySet().stream().filter( t -> Arrays.stream( t.getStackTrace() )
            .anyMatch( f -> f.getClassName().equals( "elreren.MLJavaSoundManagerAndro" ) ) ).count();
   }

   @Test
   public void soundTrackPlaysEnginePcmThenStopsWhenEngineWants() throws Exception
   {
      // 8192 bytes, all 7, make the engine's PCM recognisable among everything the audio tracks
      // receive.
      byte[] pcm = new byte[8192];
      Arrays.fill( pcm, (byte) 7 );
      AtomicBoolean pcmWritten = new AtomicBoolean();
      ShadowAudioTrack.OnAudioDataWrittenListener listener = ( track, data, format ) -> {
         if( Arrays.equals( data, pcm ) ) pcmWritten.set( true );
      };
      ShadowAudioTrack.addAudioDataListener( listener );
      try
      {
         Host.start();
         // Track 0 is reported playing with this PCM. The app should answer with state 3
         // (PLAYSTATE_PLAYING) and write the bytes, and later answer the stop with 1
         // (PLAYSTATE_STOPPED).
         NatDiceyDriver.setTrack( 0, AudioTrack.PLAYSTATE_PLAYING, pcm );
         assertFalse( Host.await( "nativeJSNDNotifyNewState(0,3)", 1 ).isEmpty() );
         for( int i = 0; i < 500 && !pcmWritten.get(); i++ ) Thread.sleep( 10 );   // other activities' sound threads may fill first
         assertTrue( pcmWritten.get() );
         NatDiceyDriver.setTrack( 0, AudioTrack.PLAYSTATE_STOPPED, null );
         assertFalse( Host.await( "nativeJSNDNotifyNewState(0,1)", 1 ).isEmpty() );
      }
      finally
      {
         // The listener is registered statically on ShadowAudioTrack, so it is removed even when
         // an assertion fails, keeping it from seeing later tests' audio.
         ShadowAudioTrack.removeAudioDataListener( listener );
      }
   }
}
