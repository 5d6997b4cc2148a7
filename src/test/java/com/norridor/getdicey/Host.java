/*
 * Drives MainActivity through create, start and resume under Robolectric, then plays the GL
 * thread's part by calling the renderer's surface and frame callbacks on the test thread, running
 * the main looper after each step so posted work executes. start() must come first: it resets the
 * driver, installs a new billing service and resets the first-start statics, and every other
 * helper reads the controller it saves. Recorded engine calls are matched by string prefix.
 */
package com.norridor.getdicey;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import elreren.DemoGLSurfaceView;
import elreren.DemoRenderer;
import elreren.MLJavaOpenMLF;
import natdicey.NatDiceyDriver;
import playstore.PlayBillingStandIn;

/** Starts the app on the host as a device would, and plays the GL thread's part on DemoRenderer. */
public final class Host
{
   public static PlayBillingStandIn billing;
   private static ActivityController<MainActivity> controller;

   public static ActivityController<MainActivity> start()
   {
      try
      {
         NatDiceyDriver.reset();
      }
      catch( UnsatisfiedLinkError e )
      {
         // first start in this process: MainActivity's static block has yet to load the engine
      }
      billing = PlayBillingStandIn.install( RuntimeEnvironment.getApplication() );
      // These statics outlive each activity in the process, so they are set back to what a first
      // start sees.
      MainActivity.s_IsFirstStart = true;
      MLJavaOpenMLF.m_localMLFWasOpen = false;
      controller = Robolectric.buildActivity( MainActivity.class ).create().start().resume();
      idle();
      return controller;
   }

   public static MainActivity activity()
   {
      return controller.get();
   }

   public static DemoRenderer renderer()
   {
      // The GL surface view is expected as the first child of the activity's content view.
      ViewGroup content = activity().findViewById( android.R.id.content );
      return ( (DemoGLSurfaceView) content.getChildAt( 0 ) ).mRenderer;
   }

   public static void surface( int w, int h )
   {
      renderer().onSurfaceCreated( null, null );
      renderer().onSurfaceChanged( null, w, h );
   }

   public static void frames( int n )
   {
      for( int i = 0; i < n; i++ )
      {
         renderer().onDrawFrame( null );
         idle();
      }
   }

   public static List<String> calls( String prefix )
   {
      List<String> found = new ArrayList<>();
      for( String call : NatDiceyDriver.calls() )
      {
         if( call.startsWith( prefix ) ) found.add( call );
      }
      return found;
   }

   public static List<String> await( String prefix, int count )
   {
      // Polls for up to 5 seconds, running the main looper and sleeping 10 ms between checks. It
      // returns what it found even when that is fewer than count, so callers assert on the size.
      long end = System.currentTimeMillis() + 5000;
      List<String> found = calls( prefix );
      while( found.size() < count && System.currentTimeMillis() < end )
      {
         idle();
         try { Thread.sleep( 10 ); } catch( InterruptedException e ) { break; }
         found = calls( prefix );
      }
      return found;
   }

   public static void idle()
   {
      shadowOf( Looper.getMainLooper() ).idle();
   }
}
