/*
 * Renders the game through native code on the GL thread. After each frame it polls native code for
 * one pending action code, which it carries out on the Java side. Each frame runs the native
 * render, then the sound manager and downloader updates if MainActivity assigned them, then the
 * action poll. Actions touching ads or billing are posted to the UI thread through the static main
 * activity, while settings, viewer and network-check actions run directly on the GL thread. The
 * context and activity fields are static, so they always refer to the newest instance.
 */
package elreren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoRenderer implements GLSurfaceView.Renderer
{
   public static final String MYCLASS_TAG = "ZG_DemoRenderer";

   /**
    * Set by each constructor, so it holds the context of the last renderer created.
    */
   public  static Context  mContext       = null;
   // main activity, used to start intents and to run calls on the UI thread
   public  static Activity m_mainActivity = null;

   /**
    * Codes returned by natGetSpecialJavaActionRequest, where 0 means nothing is pending. Codes
    * without a branch in FKJavaActivityProcessSpecialAction, such as 4 to 6, fall through every
    * test and are ignored.
    */
   static final int JAVA_SPECATION_NONE                    = 0;
   static final int JAVA_SPECATION_EXIT                    = 1;
   static final int JAVA_SPECATION_OPEN_INTERNET_SETTINGS  = 2;
   static final int JAVA_SPECATION_OPEN_WIFI_SETTINGS      = 3;
   static final int JAVA_SPECATION_OPEN_HELP_HTML          = 7;
   static final int JAVA_SPECATION_INIT_ADS_PROVIDER       = 8;
   static final int JAVA_SPECATION_START_PLAY_ADS          = 9;
   static final int JAVA_SPECATION_CHECK_INTERNET_STATUS   = 10;
   static final int JAVA_SPECATION_CHECK_ADS_PRELOAD_STATUS= 11;
   static final int JAVA_SPECATION_START_PURCHASE          = 12;

   public DemoRenderer(Context context)
   {
      Log.i( MYCLASS_TAG ,"[APPLIFE] DemoRenderer() CTOR" );
      mContext = context;
   }


   @Override
   public void onSurfaceCreated( GL10 gl10, EGLConfig eglConfig )
   {
      // Nothing is set up here: the size, the stored data and the shortcut check all wait for
      // onSurfaceChanged.
      Log.d( MYCLASS_TAG, "[APPLIFE] DemoRenderer::onSurfaceCreated().. [NOT] calling nativeInit().." );
   }


   @Override
   public void onSurfaceChanged( GL10 gl10, int width, int height )
   {
      Log.d( MYCLASS_TAG, "[APPLIFE] DemoRenderer::onSurfaceChanged().. calling nativeResize(" + width + " ," + height + ")..");
      // Each size change repeats all three calls, resize, permanent-data load and shortcut check,
      // not only the first.
      MLJavaToNative.natResize( width,height );

      MLJavaToNative.natLoadPermanentData();

      MLJavaAppShortcutManager.asmCheckCreateAppShortcut();
   }


  @Override
   public void onSurfaceLost()
   {
      Log.d( MYCLASS_TAG, "[APPLIFE] DemoRenderer::onSurfaceLost()" );
   }


   /**
    * Set by MainActivity only after billing initialised; action 12 uses it.
    */
   static MLJavaInAppPurchase    mDemoRenderer_MLJavaInAppPurchase      = null;

   public static void drSetIAP( MLJavaInAppPurchase jiap )
   {
      mDemoRenderer_MLJavaInAppPurchase = jiap;
   }

   //-----------------------------------------

   public MLJavaSoundManagerAndro   m_DemoRenderer_m_androSndManager;

   /**
    * Assigned by MainActivity together with the sound manager. They stay null when billing failed,
    * and onDrawFrame then skips both updates.
    */
   public MLJavaSimpleDownloader    m_DemoRenderer_m_MLJavaSimpleDownloader;

  //-----------------------------------------

   @Override
   public void onDrawFrame( GL10 gl10 )
   {
      // Catching Exception lets the sound, downloader and action polling still run in a frame
      // where the native render throws. An Error is not caught.
      try
      {
         onDrawFrame_Imp();
      }
      catch( Exception e )
      {
         Log.d( MYCLASS_TAG, "DemoRenderer::onDrawFrame().. onDrawFrame_Imp FAILED !" );
      }

      if( m_DemoRenderer_m_androSndManager != null )
      { m_DemoRenderer_m_androSndManager.jsndUpdate();
      }

      if( m_DemoRenderer_m_MLJavaSimpleDownloader != null )
      { m_DemoRenderer_m_MLJavaSimpleDownloader.sdlUpdate();
      }

      // One action is handled per frame. For example, when native code returns 10, the network
      // state is read and sent back within this same frame.
      int iSpecialJavaAction = MLJavaToNative.natGetSpecialJavaActionRequest();
      if( iSpecialJavaAction != JAVA_SPECATION_NONE )
      { FKJavaActivityProcessSpecialAction( iSpecialJavaAction );
      }

   }  // EndOf   on DrawFrame


   public void onDrawFrame_Imp()
   {
      MLJavaToNative.natRender();
   }


   //-----------------------------------------------------------------------------------------------------------
   // Opens the store page of this app in the browser
   public static void openAppRating(Context context)
   {    // you can also use BuildConfig.APPLICATION_ID
      Intent appStoreIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + context.getPackageName()));
      boolean marketFound = false;

        if (!marketFound)
        {
             // The package name becomes the id value of the store web page address, and the
             // activity is started from the given context.
             Intent webIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
             context.startActivity(webIntent);
        }
    }


   /**
    * Called from onDrawFrame, so it runs on the GL thread. Actions 1, 2, 3, 7 and 10 run right
    * here, while 8, 9, 11 and 12 are posted to the UI thread and finish later.
    */
   public void FKJavaActivityProcessSpecialAction( int iSpecialJavaAction )
   {
      if( iSpecialJavaAction == JAVA_SPECATION_EXIT )  // 1
      {
         Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction(1) : EXITING!..." );
         // The ads manager is told of the stop first, because killing the process skips onStop.
         MLAdsManager.mamOnActivityStop();
         int pid = android.os.Process.myPid();
         android.os.Process.killProcess(pid);
      }
      else
      if( iSpecialJavaAction == JAVA_SPECATION_OPEN_INTERNET_SETTINGS ) // 2
      {  Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction(2) : startActivity(), ACTION_WIRELESS_SETTINGS!..." );
         Intent intent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS );
         // Started from the GL thread through the static main activity.
         m_mainActivity.startActivity( intent );
      }
      else
      if( iSpecialJavaAction == JAVA_SPECATION_OPEN_WIFI_SETTINGS )  // 3
      {  Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction(3) : startActivity(), ACTION_WIRELESS_SETTINGS!..." );
         Intent intent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS );
         m_mainActivity.startActivity( intent );
      }
      else
      if( iSpecialJavaAction == 9999 )
      {
         // Native code supplies the address as a string, which is opened with a fixed text/html
         // type.
         String htmlFilename = MLJavaToNative.natGetSpecialJavaActionString();
         Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction(7) : startActivity(), JAVA_SPECATION_OPEN_HELP_HTML <" + htmlFilename + ">");

         Uri uri = Uri.parse( htmlFilename);
         Intent intent = new Intent( android.content.Intent.ACTION_VIEW );
         intent.setDataAndType( uri, "text/html" );
         m_mainActivity.startActivity( intent );
      }
      else
      if( iSpecialJavaAction == JAVA_SPECATION_OPEN_HELP_HTML )  // 7
      {
         String htmlFilename = MLJavaToNative.natGetSpecialJavaActionString();
         // The second native string is an optional type. For example, "text/html" sets data and
         // type together, while an empty string sets only the data and lets Android resolve the
         // type from the address.
         String urlType      = MLJavaToNative.natGetSpecialJavaActionString2();
         Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction(7) : startActivity(), JAVA_SPECATION_OPEN_HELP_HTML <" + htmlFilename + ">");
         Uri uri = Uri.parse( htmlFilename);

         Intent intent = new Intent( Intent.ACTION_VIEW );
         if(!urlType.isEmpty())
         {
              intent.setDataAndType( uri, urlType );
         }
         else
         {
               intent.setData(uri);
         }
         m_mainActivity.startActivity(intent);
      }
      else
      if( iSpecialJavaAction == JAVA_SPECATION_INIT_ADS_PROVIDER )  // 8
      {  Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction() : JAVA_SPECATION_INIT_ADS..." );

         // Posted to the UI thread, so this frame returns before the provider is initialised.
         m_mainActivity.runOnUiThread(new Runnable()
         {
              @Override
              public void run()
              { Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction() : calling MLAdsManager.mamInitProvider in runOnUiThread...");
                MLAdsManager.mamInitProvider();
                Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction() : mamInitProvider RETURNED..."   );
              }
          });
      }
      else
      if( iSpecialJavaAction == JAVA_SPECATION_START_PLAY_ADS )  // 9
      {
         Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction() : JAVA_SPECATION_START_PLAY_ADS..." );
         m_mainActivity.runOnUiThread(new Runnable()
         {
             @Override
             public void run()
             { Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction() : calling MLAdsManager.mamPlay in runOnUiThread..." );
               MLAdsManager.mamPlay();
             }
          });
      }
      else
      if( iSpecialJavaAction == JAVA_SPECATION_CHECK_INTERNET_STATUS )  // 10
      { int netState = MLJavaSystemInfo.jsiGetNetworkState();
        MLJavaToNative.natSetNetworkState( netState );
      }
      else
      if( iSpecialJavaAction == JAVA_SPECATION_CHECK_ADS_PRELOAD_STATUS )  // 11
      { m_mainActivity.runOnUiThread(new Runnable()
        {
           @Override
           public void run()
           { Log.d( MYCLASS_TAG, "FKJavaActivityProcessSpecialAction() : calling MLAdsManager.MLAds_CheckPreloadState in runOnUiThread..." );
             MLAdsManager.MLAds_CheckPreloadState();
          }
       });
      }
      else
      if( iSpecialJavaAction == JAVA_SPECATION_START_PURCHASE )  // 12
      { m_purchaseItemName = MLJavaToNative.natGetSpecialJavaActionString();
        Log.d( MYCLASS_TAG, "JSpecialAction() : JAVA_SPECATION_START_PURCHASE <" + m_purchaseItemName + ">" );
        m_mainActivity.runOnUiThread(new Runnable()
        {
           @Override
           public void run()
           { Log.d( MYCLASS_TAG, "JSpecialAction() : calling jipStartPurchase in runOnUiThread..." );
             mDemoRenderer_MLJavaInAppPurchase.jipStartPurchase( m_purchaseItemName );
          }
       });
      }

   }   // end of    FKJavaActivityProcessSpecialAction
   //-----------------------------------------------------------------------------------------------------------
   static String m_purchaseItemName;

}   // end of class
