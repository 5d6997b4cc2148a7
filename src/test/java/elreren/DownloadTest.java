/*
 * Serves files from a local HTTP server and checks the downloads the engine requests. Request 1001
 * fetches a SRC URL into a DST file, 1005 cancels, and 1007 hands a package file to the installer.
 * Each test gets a new server on a free port and a started app. The slow path holds back half its
 * reply until slowRest is released, which cleanup always does so the handler and server can stop.
 */
package elreren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.norridor.getdicey.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import natdicey.NatDiceyDriver;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
   @Rule public TemporaryFolder tmp = new TemporaryFolder();
   private final byte[] body = new byte[200000];
   private final CountDownLatch slowRest = new CountDownLatch( 1 );
   private HttpServer server;   // any other path answers 404

   @Before
   public void serve() throws Exception
   {
      // A fixed seed gives the same 200000 bytes each run, so a byte mismatch points at the
      // download rather than the data.
      new Random( 6 ).nextBytes( body );
      server = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 );
      server.createContext( "/pack", x -> { x.sendResponseHeaders( 200, body.length ); x.getResponseBody().write( body ); x.close(); } );
      // Announces 2000 bytes but sends only the first 1000 until slowRest counts down or 5 seconds
      // pass. This gives the cancel test a transfer caught midway.
      server.createContext( "/slow", x ->
      {  x.sendResponseHeaders( 200, 2000 );
         OutputStream out = x.getResponseBody();
         out.write( body, 0, 1000 );
         out.flush();
         try { slowRest.await( 5, TimeUnit.SECONDS ); } catch( InterruptedException e ) { }
         out.write( body, 1000, 1000 );
         x.close();
      } );
      server.start();
      Host.start();
   }

   @After
   public void stop()
   {
      slowRest.countDown();
      server.stop( 0 );
   }

   private File download( String path )
   {
      // The destination is named after the path without its slash, so /pack becomes pack.apk in
      // the temporary folder.
      File dst = new File( tmp.getRoot(), path.substring( 1 ) + ".apk" );
      NatDiceyDriver.queueDownloadRequest( 1001, "SRC=<http://localhost:" + server.getAddress().getPort() + path + "> DST=<" + dst + ">" );
      // One frame hands the queued request to the app. The transfer continues afterwards, so
      // callers await its progress calls.
      Host.frames( 1 );
      return dst;
   }

   @Test
   public void engineRequestDownloadsFileWithProgressAndEndMarker() throws Exception
   {
      File dst = download( "/pack" );
      assertEquals( asList( "nativeProcessDownloaderMessage(1001,)" ), Host.calls( "nativeProcessDownloaderMessage" ) );
      // The end marker is a progress call of -2,-2,0, and the entry just before it must show
      // 200000 of 200000 bytes.
      assertEquals( 1, Host.await( "nativeSetDownloadProgress(-2,-2,0)", 1 ).size() );
      List<String> progress = Host.calls( "nativeSetDownloadProgress(" );
      assertTrue( progress.get( progress.size() - 2 ).startsWith( "nativeSetDownloadProgress(200000,200000," ) );
      assertEquals( body.length, NatDiceyDriver.downloadedBytes() );
      assertArrayEquals( body, Files.readAllBytes( dst.toPath() ) );
   }

   @Test
   public void httpErrorReachesEngineAsMinus4() throws Exception
   {
      File dst = download( "/missing" );
      // A 404 reaches the engine as -4 with the status line, and no destination file is left
      // behind.
      assertEquals( asList( "nativeProcessDownloaderMessage(-4,404 Not Found)" ), Host.await( "nativeProcessDownloaderMessage(-4", 1 ) );
      assertFalse( dst.exists() );
   }

   @Test
   public void cancelStopsDownloadAndNextDownloadStillRuns() throws Exception
   {
      File slow = download( "/slow" );
      assertEquals( 1, Host.await( "nativeSetDownloadProgress(", 1 ).size() );
      // The cancel is handled in a frame of its own. The next download then starts while the
      // cancelled one is still blocked on the server.
      NatDiceyDriver.queueDownloadRequest( 1005, "" );
      Host.frames( 1 );
      File next = download( "/pack" );   // asked for while the cancelled one still waits for data
      slowRest.countDown();
      assertEquals( 1, Host.await( "nativeSetDownloadProgress(-2,-2,0)", 1 ).size() );
      assertArrayEquals( body, Files.readAllBytes( next.toPath() ) );
      // The cancelled file never receives its second half, and only the new download sends the end
      // marker.
      assertTrue( slow.length() < 2000 );
      assertEquals( 1, Host.calls( "nativeSetDownloadProgress(-2" ).size() );
   }

   @Test
   public void installRequestStartsPackageInstallerForFile()
   {
      ShadowApplication app = shadowOf( RuntimeEnvironment.getApplication() );
      // Drains the activities started during start, so the next one read is the installer intent.
      while( app.getNextStartedActivity() != null ) { }
      NatDiceyDriver.queueDownloadRequest( 1007, "SRC=</sdcard/game.apk>" );
      Host.frames( 1 );
      Intent intent = app.getNextStartedActivity();
      assertEquals( Intent.ACTION_VIEW, intent.getAction() );
      assertEquals( Uri.fromFile( new File( "/sdcard/game.apk" ) ), intent.getData() );
      assertEquals( "application/vnd.android.package-archive", intent.getType() );
   }
}
