package elreren;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

public class DemoGLSurfaceView extends GLSurfaceView {

   public static final String ZEGAME_TAG = "ZeGame_DemoGLSurfaceView";

   /**
    * Set once in the constructor and never reassigned, so it is never null after construction.
    */
   public DemoRenderer mRenderer;        // Instance is always created in CTOR

   public DemoGLSurfaceView(Context context)
   {
      super(context);
      mRenderer = null;
      Log.d( ZEGAME_TAG, "[APPLIFE]  DemoGLSurfaceView::DemoGLSurfaceView() CTOR..  calling mRenderer = new DemoRenderer..  now mRenderer=" + mRenderer );
      mRenderer = new DemoRenderer( context );
      // setRenderer must be called before the view is attached; the renderer is created first so
      // it can be passed in.
      setRenderer( mRenderer );
      String jstrPackage = context.getPackageName();
      Log.d( ZEGAME_TAG, "[APPLIFE]  DemoGLSurfaceView::DemoGLSurfaceView() CTOR..   yop_jstrPackage=" + jstrPackage );
   }


    // -------------------------------------------------------------------------------------------------
    // Forwards every historical and current pointer position of the event to native code.
    @Override
    public boolean onTouchEvent( final MotionEvent event )
    {
        // Positions from the history are sent with the masked action, and so is the current
        // position of the pointer that the action concerns.
        int action = event.getActionMasked();

        int iPointerCount = event.getPointerCount();

        int iHSize = event.getHistorySize();
        // Historical samples come first, oldest to newest, and the current positions come last, so
        // native code gets a full ordered path. For example, 3 history entries with 2 pointers
        // give 6 calls, then 2 more for the current positions.
        for( int iH=0; iH < iHSize; iH++ )
        {
           for( int iP=0; iP < iPointerCount; iP++ )
           {
              float r_px = event.getHistoricalX( iP, iH );
              float r_py = event.getHistoricalY( iP, iH );
              int pFinger = event.getPointerId( iP );
              MLJavaToNative.natProcessTouchEvent( action, pFinger, r_px, r_py );
          }
        }

        for( int iP=0; iP < iPointerCount; iP++ )
        {
            int pFinger = event.getPointerId( iP );
            // a pointer down or up concerns only the pointer at the action index, the others moved;
            // a cancel concerns them all
            int pAction = ( iP == event.getActionIndex() || action == MotionEvent.ACTION_CANCEL ) ? action : MotionEvent.ACTION_MOVE;

            MLJavaToNative.natProcessTouchEvent( pAction, pFinger, event.getX( iP ), event.getY( iP ) );
        }

        return true;
    }

    /**
     * Older variant that reports every pointer as finger 0 and ignores history; nothing calls it.
     */
    public boolean onTouchEvent_v1(final MotionEvent event)
    {
        int action = event.getActionMasked();
            int iPointerCount = event.getPointerCount();

            for( int iP=0;  iP < iPointerCount; iP++ )
            {
               MLJavaToNative.natProcessTouchEvent( action, 0, event.getX(iP), event.getY(iP) );
            }

            return true;
    }

    @Override
    public void onPause()
    {
      Log.d( ZEGAME_TAG, "[APPLIFE] DemoGLSurfaceView::onPause()..." );
      super.onPause();
      // Native code is marked paused only after the render thread has paused, so no frame renders
      // while the paused flag is being set.
      MLJavaToNative.natSetPaused( 1 );
    }


    @Override
    public void onResume()
    { Log.d( ZEGAME_TAG, "[APPLIFE] DemoGLSurfaceView::onResume()..." );
      super.onResume();
      // Native code is unpaused after the render thread resumes.
      MLJavaToNative.natSetPaused( 0 );
    }

    @Override
    public void onWindowFocusChanged(boolean focus)
    {
      Log.d( ZEGAME_TAG, "[APPLIFE] DemoGLSurfaceView::onWindowFocusChanged(): focus=" + focus );
      super.onWindowFocusChanged( focus );
      System.gc();
    }
}
