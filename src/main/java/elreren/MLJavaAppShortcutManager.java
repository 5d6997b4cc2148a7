/*
 * Adds a home-screen shortcut for the app by broadcasting the launcher's INSTALL_SHORTCUT intent.
 * It uses the app's label and the icon and activity stored by asmSetContext. The check does
 * nothing until asmSetContext has run, and it broadcasts at most once per process, only when
 * native code reports a fresh install.
 */
package elreren;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Puts the app's shortcut on the home screen once, on the engine's first run after install.
 */
public class MLJavaAppShortcutManager
{
   public static final String MYCLASS_TAG = "MLJASM";

   private static Context  m_context        = null;
   private static Class<?> m_activityClass  = null;
   private static int      m_iconResID      = 0;
   private static boolean  m_shortcutChecked = false;

   public static void asmSetContext( Context context, Class<?> activityClass, int iconResID )
   {
      m_context       = context;
      m_activityClass = activityClass;
      m_iconResID     = iconResID;
   }

   public static void asmCheckCreateAppShortcut()
   {
      // Without a context, the check returns silently and can be retried after asmSetContext.
      if( m_shortcutChecked || m_context == null )
      {
         return;
      }

      // The flag stays unset here, so native code is asked again on every call.
      if( MLJavaToNative.natIsFreshInstall() == 0 )
      {
         Log.d( MYCLASS_TAG, "asmCheckCreateAppShortcut(): not a fresh install, no shortcut" );
         return;
      }
      // Set before the broadcast, so a later call never sends it a second time.
      m_shortcutChecked = true;

      Intent shortcutIntent = new Intent( m_context, m_activityClass );
      shortcutIntent.setAction( Intent.ACTION_MAIN );

      Intent addIntent = new Intent( "com.android.launcher.action.INSTALL_SHORTCUT" );
      addIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent );
      // The shortcut's name is the application's label as the package manager loads it.
      addIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, m_context.getApplicationInfo().loadLabel( m_context.getPackageManager() ).toString() );
      addIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext( m_context, m_iconResID ) );
      Log.d( MYCLASS_TAG, "asmCheckCreateAppShortcut(): fresh install, sending INSTALL_SHORTCUT" );
      m_context.sendBroadcast( addIntent );
   }
}
