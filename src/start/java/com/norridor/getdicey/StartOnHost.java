package com.norridor.getdicey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import natdicey.NatDiceyDriver;

/**
 * The start on this host: MainActivity under Robolectric, the Play Store's billing stand-in
 * installed, the GL thread's part played on DemoRenderer, then pause, stop and destroy.
 * Run with: mvn -q test -Dtest=StartOnHost
 */
@RunWith(RobolectricTestRunner.class)
public class StartOnHost
{
   @Test
   public void run()
   {
      // Sends Log output to the console, where this run is read.
      ShadowLog.stream = System.out;
      ActivityController<MainActivity> app = Host.start();
      // Waits up to five seconds until billing setup has given the engine its inventory.
      Host.await( "nativeIAPOnQueryInventoryFinished", 1 );
      // Surface first and frames after, the order in which a GL thread calls a renderer.
      Host.surface( 1080, 1920 );
      Host.frames( 60 );
      app.pause().stop().destroy();

      System.out.println( "==== the engine received (" + NatDiceyDriver.frames() + " frames rendered) ====" );
      for( String call : NatDiceyDriver.calls() )
      {
         System.out.println( call );
      }
   }
}
