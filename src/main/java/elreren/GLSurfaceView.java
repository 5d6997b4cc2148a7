/*
 * Runs an OpenGL ES renderer on its own thread inside a SurfaceView. The view's pause, resume and
 * surface callbacks only record state in GLThread through setState, which wakes the thread. The
 * thread draws frames in a loop while it has a surface and a nonzero size and is not paused;
 * otherwise it releases the window surface and waits. The EGL context outlives a lost surface and
 * is rebuilt only when a buffer swap reports it lost. setRenderer must run before any other call,
 * because each of them uses the thread it creates.
 */
package elreren;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's own GL view: a SurfaceView whose render thread sets up EGL once it has a surface and
 * is not paused, then drives the Renderer.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
   public static final String MYCLASS_TAG = "ZG_GLSurfaceView";

   public interface Renderer
   {
      void onSurfaceCreated( GL10 gl, EGLConfig config );
      void onSurfaceChanged( GL10 gl, int width, int height );
      void onDrawFrame( GL10 gl );
      void onSurfaceLost();
   }

   private GLThread mGLThread;

   public GLSurfaceView( Context context )
   {
      super( context );
      getHolder().addCallback( this );
   }

   public void setRenderer( Renderer renderer )
   {
      // Each call starts a new render thread, and the field then keeps only the latest one.
      mGLThread = new GLThread( renderer );
      mGLThread.start();
   }

   public GLThread glsv_GetGLThread()
   {
      return mGLThread;
   }

   public void onPause()
   {
      // Passing null for hasSurface keeps the surface flag as it is, so pausing and resuming never
      // change it.
      mGLThread.setState( null, Boolean.TRUE, 0, 0 );
   }

   public void onResume()
   {
      mGLThread.setState( null, Boolean.FALSE, 0, 0 );
   }

   @Override
   public void surfaceCreated( SurfaceHolder holder )
   {
      mGLThread.setState( Boolean.TRUE, null, 0, 0 );
   }

   @Override
   public void surfaceChanged( SurfaceHolder holder, int format, int w, int h )
   {
      // The format is not used, and a zero width or height leaves the stored size unchanged.
      mGLThread.setState( null, null, w, h );
   }

   @Override
   public void surfaceDestroyed( SurfaceHolder holder )
   {
      // Only the flag changes here. The render thread destroys the EGL surface itself when it next
      // checks state, and the stored size stays for the next surface.
      mGLThread.setState( Boolean.FALSE, null, 0, 0 );
   }

   //-----------------------------------------------------------------------------------------------
   // Render thread: waits while there is no surface or the view is paused, and touches EGL only
   // once it has a surface.
   public class GLThread extends Thread
   {
      private final Renderer mRenderer;
      private boolean mHasSurface = false;
      private boolean mPaused = false;
      private int mWidth = 0;
      private int mHeight = 0;
      /**
       * Set by each positive size and cleared when the thread copies the size, so onSurfaceChanged
       * runs once for each new size.
       */
      private boolean mSizeChanged = false;

      private EGL10 mEgl;
      private EGLDisplay mEglDisplay;
      private EGLConfig mEglConfig;
      private EGLContext mEglContext = null;   // EGL's own constants load only with a surface
      private EGLSurface mEglSurface = null;

      GLThread( Renderer renderer )
      {
         super( "GLThread" );
         mRenderer = renderer;
      }

      // null leaves a flag as it is; a size of 0 leaves the size as it is
      synchronized void setState( Boolean hasSurface, Boolean paused, int w, int h )
      {
         if( hasSurface != null ) mHasSurface = hasSurface;
         if( paused != null )     mPaused = paused;
         if( w > 0 && h > 0 )
         {  mWidth = w;
            mHeight = h;
            mSizeChanged = true;
         }
         // Wakes the render thread from wait() so it checks the new state at once.
         notifyAll();
      }

      @Override
      public void run()
      {
         try
         {
            while( true )
            {
               int w, h;
               boolean sizeChanged;
               synchronized( this )
               {
                  // Example: surfaceCreated sets mHasSurface, but mWidth is still 0, so the thread
                  // keeps waiting. surfaceChanged(1080, 1920) then stores the size and notifies,
                  // and the loop exits with w=1080 and h=1920.
                  while( !mHasSurface || mPaused || mWidth == 0 )
                  {
                     if( mEglSurface != null )
                     {  destroySurface();
                        // The renderer is told of the loss while this thread holds its own lock,
                        // so setState callers block until the callback returns.
                        mRenderer.onSurfaceLost();
                     }
                     wait();
                  }
                  // The size is copied under the lock so that the EGL work below runs without
                  // holding it.
                  w = mWidth;
                  h = mHeight;
                  sizeChanged = mSizeChanged;
                  mSizeChanged = false;
               }

               // There is no context on the first pass or after a context loss, so EGL is set up
               // in full: it asks for a 16-bit depth buffer and takes the first matching config.
               if( mEglContext == null )
               {
                  mEgl = (EGL10) EGLContext.getEGL();
                  mEglDisplay = mEgl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
                  mEgl.eglInitialize( mEglDisplay, new int[2] );
                  EGLConfig[] configs = new EGLConfig[1];
                  mEgl.eglChooseConfig( mEglDisplay, new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE }, configs, 1, new int[1] );
                  mEglConfig = configs[0];
                  mEglContext = mEgl.eglCreateContext( mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null );
                  createSurface();
                  mRenderer.onSurfaceCreated( (GL10) mEglContext.getGL(), mEglConfig );
                  // A fresh context always gets onSurfaceChanged before its first frame, even when
                  // the size did not change.
                  sizeChanged = true;
               }
               else if( mEglSurface == null )
               {
                  // The context was kept through a pause or a lost surface, so only a new window
                  // surface is made, and the renderer is told the stored size again.
                  createSurface();
                  sizeChanged = true;
               }

               GL10 gl = (GL10) mEglContext.getGL();
               if( sizeChanged )
               {
                  mRenderer.onSurfaceChanged( gl, w, h );
               }
               mRenderer.onDrawFrame( gl );

               // Only EGL_CONTEXT_LOST tears EGL down; the next pass finds mEglContext null and
               // calls onSurfaceCreated again. Any other swap failure leaves EGL as it is.
               if( !mEgl.eglSwapBuffers( mEglDisplay, mEglSurface )
                   && mEgl.eglGetError() == EGL11.EGL_CONTEXT_LOST )
               {
                  Log.d( MYCLASS_TAG, "GLThread: EGL context lost" );
                  destroySurface();
                  mEgl.eglDestroyContext( mEglDisplay, mEglContext );
                  mEglContext = null;
                  mRenderer.onSurfaceLost();
               }
            }
         }
         catch( InterruptedException e )
         {
            // An interrupt while the thread waits ends the render loop here.
            Log.d( MYCLASS_TAG, "GLThread interrupted" );
         }
      }

      private void createSurface()
      {
         mEglSurface = mEgl.eglCreateWindowSurface( mEglDisplay, mEglConfig, getHolder(), null );
         // Makes the context current on this thread, which every GL call in the renderer relies
         // on.
         mEgl.eglMakeCurrent( mEglDisplay, mEglSurface, mEglSurface, mEglContext );
      }

      private void destroySurface()
      {
         // The surface is released from the current context before it is destroyed.
         mEgl.eglMakeCurrent( mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT );
         mEgl.eglDestroySurface( mEglDisplay, mEglSurface );
         mEglSurface = null;
      }
   }
}
