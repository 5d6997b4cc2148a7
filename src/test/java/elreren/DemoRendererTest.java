/*
 * Exercises DemoRenderer by queueing engine requests through NatDiceyDriver and running frames via
 * Host. It then checks the recorded engine calls and the intents, broadcasts and process kills
 * that Robolectric captures. The tests cover one queued request handled per frame, surface changes
 * resizing the engine, a shortcut only once the driver reports a fresh install, and bridge calls
 * passing their arguments to the engine unchanged.
 */
package elreren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;

import com.norridor.getdicey.Host;
import com.norridor.getdicey.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import natdicey.NatDiceyDriver;

@RunWith(RobolectricTestRunner.class)
public class DemoRendererTest
{
   @Test
   public void surfaceChangeResizesAndEachFrameRendersAndHandlesOneRequest()
   {
      Host.start();
      Host.surface( 720, 1280 );
      // A surface change must resize the engine before loading permanent data. Other native calls
      // are filtered out, so only these two and their order are checked.
      assertEquals( asList( "nativeResize(720,1280)", "nativeLoadPermanentData()" ), Host.calls( "native" ).stream()
            .filter( c -> c.startsWith( "nativeResize" ) || c.startsWith( "nativeLoadPermanentData" ) ).collect( Collectors.toList() ) );

      NatDiceyDriver.queueSpecialAction( 10, "", "" );
      NatDiceyDriver.queueSpecialAction( 10, "", "" );
      // Two requests are queued but only one frame runs, so a single network-state call shows one
      // request is taken per frame.
      Host.frames( 1 );
      assertEquals( asList( "nativeSetNetworkState(1)" ), Host.calls( "nativeSetNetworkState" ) );
      // With no active network, the second queued request reports -2 instead of 1. The two extra
      // frames make three frames in all.
      shadowOf( RuntimeEnvironment.getApplication().getSystemService( ConnectivityManager.class ) ).setActiveNetworkInfo( null );
      Host.frames( 2 );
      assertEquals( asList( "nativeSetNetworkState(1)", "nativeSetNetworkState(-2)" ), Host.calls( "nativeSetNetworkState" ) );
      assertEquals( 3, NatDiceyDriver.frames() );
   }

   @Test
   public void specialActionsOpenPagesAndSettingsAndExit()
   {
      MainActivity activity = Host.start().get();
      NatDiceyDriver.queueSpecialAction( 2, "", "" );
      NatDiceyDriver.queueSpecialAction( 3, "", "" );
      NatDiceyDriver.queueSpecialAction( 7, "http://localhost/help.html", "text/plain" );
      NatDiceyDriver.queueSpecialAction( 7, "http://localhost/news", "" );
      NatDiceyDriver.queueSpecialAction( 9999, "file:///sdcard/help.html", "" );
      Host.frames( 5 );
      List<Intent> started = new ArrayList<>();
      // getNextStartedActivity returns the newest intent first, so inserting at index 0 restores
      // the order in which the requests were queued.
      for( Intent i; ( i = shadowOf( activity ).getNextStartedActivity() ) != null; ) started.add( 0, i );   // newest comes first
      assertEquals( 5, started.size() );
      // Requests 2 and 3 both open wireless settings. Request 7 opens its URL with the given MIME
      // type, and an empty type leaves none set. 9999 with a file URL yields an intent typed
      // text/html.
      assertEquals( Settings.ACTION_WIRELESS_SETTINGS, started.get( 0 ).getAction() );
      assertEquals( Settings.ACTION_WIRELESS_SETTINGS, started.get( 1 ).getAction() );
      assertEquals( "http://localhost/help.html", started.get( 2 ).getDataString() );
      assertEquals( "text/plain", started.get( 2 ).getType() );
      assertEquals( "http://localhost/news", started.get( 3 ).getDataString() );
      assertNull( started.get( 3 ).getType() );
      assertEquals( "text/html", started.get( 4 ).getType() );

      // Request 1 kills the app's own process. The kill list is cleared afterwards so later tests
      // in this process start with no recorded kill.
      NatDiceyDriver.queueSpecialAction( 1, "", "" );
      Host.frames( 1 );
      assertTrue( ShadowProcess.wasKilled( Process.myPid() ) );
      ShadowProcess.clearKilledProcesses();
   }

   @Test
   public void shortcutCreatedOnceAndOnlyOnFreshInstall()
   {
      Host.start();
      Host.surface( 720, 1280 );
      assertEquals( 0, shortcuts().size() );
      // The first surface above, without the flag, sent nothing. With the flag set, two more
      // surface changes must still produce exactly one shortcut.
      NatDiceyDriver.setFreshInstall( 1 );
      Host.surface( 720, 1280 );
      Host.surface( 1280, 720 );
      List<Intent> sent = shortcuts();
      assertEquals( 1, sent.size() );
      assertEquals( "Get Dicey", sent.get( 0 ).getStringExtra( Intent.EXTRA_SHORTCUT_NAME ) );
      Intent.ShortcutIconResource icon = sent.get( 0 ).getParcelableExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE );
      assertEquals( "com.norridor.getdicey:drawable/ic_launcher", icon.resourceName );
      Intent launch = sent.get( 0 ).getParcelableExtra( Intent.EXTRA_SHORTCUT_INTENT );
      assertEquals( MainActivity.class.getName(), launch.getComponent().getClassName() );
   }

   private static List<Intent> shortcuts()
   {
      return shadowOf( RuntimeEnvironment.getApplication() ).getBroadcastIntents().stream()
            .filter( i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals( i.getAction() ) ).collect( Collectors.toList() );
   }

   @Test
   public void bridgeCallsReachEngineAndAndroid()
   {
      MainActivity activity = Host.start().get();
      // The rating page is the Play Store details URL for the app's own package.
      DemoRenderer.openAppRating( activity );
      assertEquals( "https://play.google.com/store/apps/details?id=com.norridor.getdicey",
                    shadowOf( activity ).getNextStartedActivity().getDataString() );
      // These static bridge calls need no frame. Their arguments reach the engine as given, and
      // the enum is sent as its ordinal, 2 for LOGGIN_SUCCESS.
      MLJavaToNative.natSetRenderInfo( 720, 1280, 1.5f, 0, 40, 720, 1200 );
      MLJavaToNative.natProcessGoogleServiceMessage( MLJavaToNative.MLGooSerMSG.MLGooSerMSG_LOGGIN_SUCCESS.ordinal(), "ok" );
      MLJavaToNative.gameOnGLContextChange( 1 );
      MLJavaToNative.gameReloadTextures();
      assertEquals( asList( "nativeSetRenderInfo(720,1280,1.5,0,40,720,1200)", "nativeProcessGoogleServiceMessage(2,ok)",
                            "nativeOnGLContextChange(1)", "nativeReloadAllTextures()" ),
                    Host.calls( "native" ).stream().filter( c -> c.matches( "native(SetRenderInfo|ProcessGoogle|OnGLContext|ReloadAll).*" ) )
                          .collect( Collectors.toList() ) );

      // ForceExit also kills the process, and the kill is cleared again for later tests.
      MainActivity.ForceExit();
      assertTrue( ShadowProcess.wasKilled( Process.myPid() ) );
      ShadowProcess.clearKilledProcesses();
   }
}
