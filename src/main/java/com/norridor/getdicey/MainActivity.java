/*
 * Hosts the game in a full-screen GL surface view and connects the Java helpers to native code.
 * The static initialiser loads the native library before any instance exists. onCreate sets up the
 * window, the view and the embedded data. Only if in-app billing starts does it create the
 * downloader and the sound manager and hand them to the view's renderer, which drives them every
 * frame. The lifecycle callbacks pass pause, resume, stop and destroy on to the view, the sound
 * manager, the ads manager and native code, while key presses, billing results and purchase
 * broadcasts are routed to native code or the purchase helper.
 */
package com.norridor.getdicey;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import elreren.DemoGLSurfaceView;
import elreren.DemoRenderer;
import elreren.GLSurfaceView;
import elreren.MLAdsManager;
import elreren.MLJavaAppShortcutManager;
import elreren.MLJavaInAppPurchase;
import elreren.MLJavaOpenMLF;
import elreren.MLJavaSimpleDownloader;
import elreren.MLJavaSoundManagerAndro;
import elreren.MLJavaSystemInfo;
import elreren.MLJavaToNative;

import util_iab.IabBroadcastReceiver;

public class MainActivity extends Activity  implements IabBroadcastReceiver.IabBroadcastListener
{
   /**
    * Created in onCreate. Its renderer receives the sound manager and downloader, and its own
    * onPause and onResume also set the native paused flag to 1 or 0.
    */
   private GLSurfaceView mGLView;
   public static final String ZEGAME_TAG = "ZeGame_ACTTY";

   /**
    * Static, so it outlives a single activity instance in the process. It is cleared only inside
    * the billing-success branch of onCreate, so if billing fails on the first start the flag stays
    * true for the next onCreate.
    */
   static boolean          s_IsFirstStart = true;
   static boolean          s_IsFirstAuCheck = true;
   /**
    * GL thread of the most recent view, recorded at the end of onCreate and again in onDestroy. A
    * later onCreate only logs when it finds it non-null.
    */
   static GLSurfaceView.GLThread s_currentGLThread = null;

   /**
    * Points to the newest instance and is overwritten by each onCreate before super.onCreate runs.
    */
   public static MainActivity m_sInstance;

   MLJavaSoundManagerAndro  m_androSndManager               = null;
   MLJavaSimpleDownloader   m_MLJavaSimpleDownloader        = null;
   MLJavaInAppPurchase      m_MLJavaInAppPurchase           = null;
   int                      m_currentDialogID               = 0;

   // Loads the native library as soon as the class is initialised
   static
   {
      Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::MainActivity() [static init]  loading Library : System.loadLibrary('DDGandro')" );
      s_IsFirstStart = true;
      s_IsFirstAuCheck = true;
      MLJavaToNative.natLoadSO();
   }


   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
     Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onCreate()...  calling new DemoGLSurfaceView.. savedInstanceState=" + savedInstanceState + " now mGLView=" + mGLView );
     Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onCreate()  s_IsFirstStart=" + s_IsFirstStart + " mGLView=" + mGLView );

      if( s_currentGLThread != null )
      { Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onCreate()... previous GLThread still running!!  s_currentGLThread="  + s_currentGLThread );
      }
      if( s_currentGLThread != null )
      {
        Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onCreate()... requestExitAndWait() returned.." );
      }
      m_sInstance = this;
      super.onCreate(savedInstanceState);

      // Static, so the renderer on the GL thread can start intents and post work to the UI thread
      // through the newest activity.
      DemoRenderer.m_mainActivity = this;

      // The view's constructor creates a DemoRenderer and registers it, so mRenderer is non-null
      // when it is read further down.
      mGLView = new DemoGLSurfaceView(this);

      Window window = getWindow();
      Log.d( ZEGAME_TAG, "MainActivity::onCreate(), before requestFeature FEATURE_NO_TITLE" );
      // Android requires requestFeature before any content is added, so this must stay ahead of
      // setContentView.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      Log.d( ZEGAME_TAG, "MainActivity::onCreate(), after requestFeature FEATURE_NO_TITLE" );
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);


      setContentView(mGLView);

      // Kept in a static field so the next onCreate can see the thread left by this instance.
      s_currentGLThread = mGLView.glsv_GetGLThread();


         // Runs whether or not billing initialises. The context is handed over before the embedded
         // data is opened.
         MLJavaOpenMLF.jomSetContext(this);
         MLJavaOpenMLF.jomOpenEmbededMLF();

         // When in-app billing fails to initialise, everything up to the closing brace is skipped:
         // no downloader, sound manager, system info or ads setup. onPause, onResume and onDestroy
         // then skip m_androSndManager, which stays null.
         boolean iapOK = InitIAP();
         // The renderer keeps the purchase helper statically and uses it when native code asks for
         // action 12.
         if (iapOK)
         {   DemoRenderer.drSetIAP( m_MLJavaInAppPurchase );

        if( m_MLJavaSimpleDownloader == null )
      {  m_MLJavaSimpleDownloader = new MLJavaSimpleDownloader();
         if( m_MLJavaSimpleDownloader != null )
         {
           // The downloader gets its context before sdlInit, and afterwards it is updated by the
           // renderer on each frame.
           m_MLJavaSimpleDownloader.sdlSetContext( this );
           m_MLJavaSimpleDownloader.sdlInit();
         }
      }

      Log.d( ZEGAME_TAG, "creating m_androSndManager..." );
      // A new sound manager for each successful onCreate, released again in onDestroy.
      m_androSndManager = new MLJavaSoundManagerAndro();
      m_androSndManager.jsndInit();
      Log.d( ZEGAME_TAG, "m_androSndManager...jsndInit() Called" );

      // Hand the sound manager and downloader to the renderer, which updates them every frame
      DemoRenderer renderer = ((DemoGLSurfaceView) mGLView).mRenderer;

      renderer.m_DemoRenderer_m_androSndManager = m_androSndManager;
      renderer.m_DemoRenderer_m_MLJavaSimpleDownloader = m_MLJavaSimpleDownloader;


      // Worked case: the first successful onCreate in the process sees true, sends device info to
      // native code, registers the shortcut helper with the launcher icon, then sets false; a
      // recreated activity takes the else branch.
      if( s_IsFirstStart == true )
      {
         Log.d( ZEGAME_TAG, "[APPLIFE] s_IsFirstStart TRUE:-> calling MLJavaSystemInfo and SendAndroidInfoToNative().. " );
         MLJavaSystemInfo.jsiSetContext( this );
         MLJavaSystemInfo.jsiSendAndroidInfoToNative();
         MLJavaAppShortcutManager.asmSetContext( this, MainActivity.class, R.drawable.ic_launcher );
      }
      else
      {
         Log.d( ZEGAME_TAG, "[APPLIFE] s_IsFirstStart FALSE:-> NOT calling SendAndroidInfoToNative().. " );
      }
      s_IsFirstStart = false;

      MLAdsManager.mamSetContext( this, this );

         } // EndIf iapOK
   }


   @Override
   protected void onPause()
   { Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onPause()... DDGoAndro pausing..." );
     // Pauses the view first, which also marks native code paused, then mutes sound, then notifies
     // ads.
     mGLView.onPause();
     // Null when billing failed in onCreate.
     if( m_androSndManager != null )
       m_androSndManager.jsndSetPause( true );
     MLAdsManager.mamOnPause();
     super.onPause();
   }


   @Override
   protected void onResume()
   { Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onResume()... DDGoAndro resuming..." );
     mGLView.onResume();
     MLAdsManager.mamOnResume();
     super.onResume();
     // Sound resumes only after the view, the ads manager and super.onResume have run.
     if( m_androSndManager != null )
       m_androSndManager.jsndSetPause( false );
   }


   @Override
   protected void onDestroy()
   { Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onDestroy().." );

     // Native code is told first, before the sound manager is released and before super.onDestroy.
     MLJavaToNative.natOnDestroy();

     if( m_androSndManager != null )
       m_androSndManager.jsndRelease();

     super.onDestroy();

     if( mGLView == null )
     {
       s_currentGLThread = null;
     }
     else
     {
       // Stores the dying view's GL thread, so the next onCreate logs it as still running.
       s_currentGLThread = mGLView.glsv_GetGLThread();
     }

     System.gc();
   }



   @Override
   protected void onStart()
   {
      Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onStart()... DDGoAndro starting..." );
      super.onStart();

      MLAdsManager.mamOnActivityStart();
   }


   @Override
   protected void onStop()
   {
      Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onStop()... DDGoAndro stoping..." );
      // Native code gets the stop before super.onStop and before the ads manager.
      MLJavaToNative.natOnStop();
      super.onStop();
      Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onStop()... super.onStop() returned" );

      MLAdsManager.mamOnActivityStop();
   }


   @Override
   protected void onRestart()
   {
      Log.d( ZEGAME_TAG, "[APPLIFE] MainActivity::onRestart()... DDGoAndro restarting..." );
      super.onRestart();
   }


   // not  @Override
   public static void ForceExit()
   {   Log.i( ZEGAME_TAG, "[APPLIFE] Game.java: ForceExit() !...calling killProcess() " );
       int pid = android.os.Process.myPid();
       // Ends the whole process at once, so no further lifecycle callbacks run.
       android.os.Process.killProcess(pid);
   }



   @Override
   public boolean onKeyDown(int iKeyCode, KeyEvent event)
   {
      // Back and menu count as handled whatever native code does. For example KEYCODE_BACK sends 1
      // and returns true, so the default back handling never runs; other keys get the default
      // result.
      boolean bProcessed = true;

      if( iKeyCode == KeyEvent.KEYCODE_BACK )
      {
         Log.i( ZEGAME_TAG, "onKeyDown() : KEYCODE_BACK" );
         MLJavaToNative.natOnKeyDown( 1 );
      }
      else
      if( iKeyCode == KeyEvent.KEYCODE_MENU )
      {
         Log.i( ZEGAME_TAG, "onKeyDown() : KEYCODE_MENU" );
         MLJavaToNative.natOnKeyDown( 2 );
      }
      else
      {
        bProcessed = super.onKeyDown(iKeyCode,event);
      }

      return bProcessed;
   }



   /**
    * Creates the purchase helper once per instance, runs its create hook and registers the
    * purchases-updated receiver. The receiver is registered even when the hook returns false, and
    * the hook's result is passed back to onCreate.
    */
   boolean InitIAP()
   {
      if (m_MLJavaInAppPurchase == null)
      {   m_MLJavaInAppPurchase = new MLJavaInAppPurchase();
          m_MLJavaInAppPurchase.jipSetContext(this);
          m_MLJavaInAppPurchase.jipSetActivity(this);
      }

     boolean iab = m_MLJavaInAppPurchase.jipOnMainActivityCreate(); // success=true
     mBroadcastReceiver = new IabBroadcastReceiver(this);
     IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
     // Registered on every call and never unregistered.
     registerReceiver(mBroadcastReceiver, broadcastFilter);

     return iab;
   }

   //-------------------------------------------------------------------
   // IabBroadcastReceiver.IabBroadcastListener

     // The broadcast receiver that notifies us when the user purchases something
   IabBroadcastReceiver mBroadcastReceiver;

   /**
    * m_MLJavaInAppPurchase is assigned in InitIAP before the receiver is registered, so it is set
    * whenever this callback fires.
    */
   @Override
   public void receivedBroadcast()
   {   // Received a broadcast notification that the inventory of items has changed
     Log.d( ZEGAME_TAG, "Received broadcast notification. Querying inventory." );
     m_MLJavaInAppPurchase.my_receivedBroadcast();
   }

   //-------------------------------------------------------------------

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
     Log.d( ZEGAME_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data );

     // true means the purchase helper consumed the result, and only in that case is super skipped.
     boolean bIsHandledByIAB = m_MLJavaInAppPurchase.jipOnActivityResult( requestCode, resultCode, data );
     if( bIsHandledByIAB )
     {
        Log.d(ZEGAME_TAG, "onActivityResult handled by IABUtil.");
     }
     else
     {
        super.onActivityResult(requestCode, resultCode, data);
     }
  }
}
