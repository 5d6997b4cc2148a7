/*
 * Runs one file download at a time on a background thread, driven by requests polled from native
 * code. sdlUpdate reads a request ID and a request string from MLJavaToNative: a start request is
 * parsed for SRC and DST values and handed to startDownload, which only records them and raises a
 * flag; an install request opens an APK; a cancel request sets a static flag. The thread started
 * by sdlInit polls that flag every 5 ms and calls sdlDoTheDownload, which streams the body to disk
 * and reports progress and errors back to native code. sdlSetContext must come first, since both
 * downloading and installing use the stored context.
 */
package elreren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MLJavaSimpleDownloader  implements Runnable
{
	/**
	 * Supplies the PowerManager for the wake lock and is used to start the install activity; it
	 * stays null until sdlSetContext runs.
	 */
	private Context m_context;
	Thread m_thread1;
    /**
     * Handshake from startDownload to the worker thread: the caller sets it and run clears it
     * before starting the transfer, so it is volatile.
     */
    volatile boolean m_DLFile_DownloadRequested;
    volatile boolean m_DLFile_DownloadInProgress;
    boolean m_DLFile_DownloadFinished;
	
	public static final String 	ZEGAME_TAG = "ZeGame_DWLD";

    public static final int 	MLDLID_NONE = 	0;

    public static final int 	MLDLID_START_DOWLOAD = 		1001;
    public static final int 	MLDLID_UPDATE_DOWLOAD_STATUS = 1002;
    public static final int 	MLDLID_FINISHED_DOWLOAD = 	1003;
    public static final int 	MLDLID_ERROR_DOWLOAD = 		1004;
    public static final int 	MLDLID_CANCEL_DOWLOAD = 	1005;
    public static final int 	MLDLID_GET_FILE_SIZE = 		1006;
    
    public static final int 	MLDLID_INSTALL_APK = 		1007;
    

    public void sdlSetContext( Context ctx ) {
    	m_context = ctx;
    }
    
    /**
     * Source URL and destination path for the next transfer, written by startDownload before the
     * request flag is raised and read by sdlDoTheDownload on the worker.
     */
    String 			m_DLFile_strURL;
    String 			m_DLFile_localPath;

    /**
     * Static and volatile so a cancel set by sdlUpdate on one thread is seen by the read loop on
     * the worker; run resets it at the start of each download, so a cancel that arrives while idle
     * does not abort the next transfer.
     */
    public static volatile boolean m_cancelRequested = false;

    public void sdlInit()
    {
   		Log.d (ZEGAME_TAG, "MLJavaSimpleDownloader::  sdlInit()...");
   		m_DLFile_DownloadRequested = false;
   		m_DLFile_DownloadInProgress = false;
   		m_DLFile_DownloadFinished = false;
   		
   		if( m_thread1 == null ) {
	        m_thread1 = new Thread(this);
        } else {
   		 Log.d (ZEGAME_TAG, "sdlInit(): BAD !?!  m_thread1 was not null !");   		
        }
   		 
        m_thread1.start();        
    }

    public void run() {
        // Polls with a 5 ms sleep and has no exit condition, so the worker runs for as long as the
        // process does.
        while(true) {
	        if( m_DLFile_DownloadRequested == true ) {
	    		// The request flag is cleared before the transfer, so a startDownload call made
	    		// during a download is picked up on a later pass rather than lost.
	    		m_DLFile_DownloadRequested = false;
	    		m_cancelRequested = false;
        		m_DLFile_DownloadInProgress = true;
        		m_DLFile_DownloadFinished = false;
        	       
        		sdlDoTheDownload();
	    		// These flags are set whatever sdlDoTheDownload returns; its result is not used
	    		// here.
	    		m_DLFile_DownloadFinished = true;
	    		m_DLFile_DownloadInProgress = false;
	            
        	} else {
                try { Thread.sleep(5); } catch(InterruptedException e) {}
        	}
        }        
    }
    
	// Downloads m_DLFile_strURL into m_DLFile_localPath; returns 0 on success, -1 on error or cancel
    public int sdlDoTheDownload()
	{
	    HttpURLConnection connection = null;
	    int ret_MLDLID = 0;
	    
        Log.d(ZEGAME_TAG, "DownloadTask sdlDoTheDownload()1 " );
        // take CPU lock to prevent CPU from going off if the user 
        // presses the power button during download
        PowerManager pm = (PowerManager) m_context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off; the outer
        // finally releases it on every return path, including HTTP errors, exceptions and cancel.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
             getClass().getName());
        
        Log.d(ZEGAME_TAG, "DownloadTask sdlDoTheDownload()2 " );
        wl.acquire();
    	Log.d(ZEGAME_TAG, "DownloadTask sdlDoTheDownload()3 " );
	    try
	    {
	    	InputStream input = null;
	        OutputStream output = null;
	    	try
	    	{
	            connection = (HttpURLConnection) new URL(m_DLFile_strURL).openConnection();
	            connection.connect();
	
		        int 	lastHTTPReason = connection.getResponseCode();
		        String lastHTTPReasonDetail = connection.getResponseMessage();
		        // expect HTTP 200 OK, so we don't mistakenly save error report 
		        // instead of the file
		        if (lastHTTPReason != HttpURLConnection.HTTP_OK) {
		            Log.d (ZEGAME_TAG, "sdlDoTheDownload(): ERROR!: " + lastHTTPReason + " " + lastHTTPReasonDetail );
		            // Passes the status code and message to native code with -4 as the first
		            // argument, the same value every error report in this class uses.
		            MLJavaToNative.natProcessDownloaderMessage( -4, 
		            										lastHTTPReason+ " " + lastHTTPReasonDetail );
		        	ret_MLDLID = -1;
		        	return ret_MLDLID;
		        }
	
		        // this will be useful to display download percentage
		        // might be -1: server did not report the length
		        int fileLength = connection.getContentLength();
		
		        // download the file
		        input = connection.getInputStream();
		        // FileOutputStream creates or truncates the target; if it cannot be opened it
		        // throws, which lands in the catch below and returns -1.
		        output = new FileOutputStream(m_DLFile_localPath);
		
		        int iread;
		        long total = 0;
		        // Reads in 64 KiB chunks; each chunk is reported to native code before it is
		        // written to disk.
		        byte[] 	data = new byte[65536];
		        while ((iread = input.read(data)) != -1) {
		            // Cancel is checked once per chunk, after a read, so it takes effect within
		            // one read; the finally blocks still close the streams and disconnect.
		            if( m_cancelRequested == true )
		            {
		                Log.d("DownloadTask", "sdlDoTheDownload(): m_cancelRequested is TRUE! " + m_DLFile_strURL + " got " + total + " bytes");
		                connection.disconnect();
		                input.close();
		            	ret_MLDLID = -1;
		            	return ret_MLDLID;
		            }

		            total += iread;
		            // total is the cumulative byte count cast to int, and fileLength may be -1
		            // when the server sends no length, so after two reads of 65536 bytes native
		            // code may receive (131072, -1, data, 65536).
		            MLJavaToNative.natSetDownloadProgress( (int)total, fileLength, data, iread );
		            output.write(data, 0, iread);
		        }
		        Log.d("DownloadTask", "sdlDoTheDownload(): Download:FINISHED OK " + m_DLFile_strURL + " got " + total + " bytes");

	    	}  catch (Exception e) {
		        Log.d("DownloadTask", "Download:Exception !:" + e.toString() );
		        // Any failure, such as a malformed URL, a failed connect or an I/O error, is
		        // reported with its exception text and returns -1.
		        MLJavaToNative.natProcessDownloaderMessage( -4, "77771 JAVA Download:Exception !:" + e.toString() );
		    	ret_MLDLID = -1;
	            return ret_MLDLID;
		    	
	        } finally {
	            // Close failures are reported to native code but do not change the value returned.
	            try {
	                if (output != null) {
	                    output.close();
	                    Log.d("DownloadTask", "Download:output.close OK " + m_DLFile_strURL);
	                }
	                if (input != null) {
	                    input.close();
	                    Log.d("DownloadTask", "Download:input.close OK " + m_DLFile_strURL);
	                }
	            } catch (IOException ignored) {
	                Log.d("DownloadTask", "Download:IOException ignored<" + ignored.toString() + ">");
			        MLJavaToNative.natProcessDownloaderMessage( -4, "77772 JAVA Download:Exception !:" + ignored.toString() );
	            }
	
	            if (connection != null) {
	                connection.disconnect();
	                Log.d("DownloadTask", "Download:connection.disconnect OK");
	            }
	        }
	    } finally {
	        wl.release();
	    }
	    // Reached only when the read loop ends normally: HTTP errors, exceptions and cancel all
	    // return inside the inner try, so native code sees this (-2, -2, null, 0) call only after
	    // a completed transfer.
	    MLJavaToNative.natSetDownloadProgress( -2,  -2, null, 0 );

	    return ret_MLDLID;
	}	

    public void sdlUpdate()
    {
        // Each call handles at most one request ID read from native code.
        int     idNativeCommandRequest = MLJavaToNative.natGetDownloadRequestID();
    
    	if( idNativeCommandRequest != MLDLID_NONE ) 
        {
    		// Cancel only raises the flag and sends no reply message; the worker notices it at its
    		// next chunk.
    		if( idNativeCommandRequest == MLDLID_CANCEL_DOWLOAD) {
    			Log.d ( "MLJavaSimpleDownloader::", "sdlUpdate(): idNativeCommandRequest = MLDLID_CANCEL_DOWLOAD !");
    			m_cancelRequested = true;
    		} else {
	    	   Log.d ( "MLJavaSimpleDownloader::", "sdlUpdate(): idNativeCommandRequest =" + idNativeCommandRequest);
	    	   // Stays MLDLID_NONE unless both SRC and DST are present and non-empty, so native
	    	   // code is told NONE for a malformed start request, for an install request and for
	    	   // any unknown ID.
	    	   int iMLDownloadResultID = MLDLID_NONE;// assumed result
	    	   String strMessageDetail = "";
	    	   
	    	   String nativeRequestStr = MLJavaToNative.natGetDownloadRequestString();
	           Log.d ( "MLJavaSimpleDownloader::", "sdlUpdate(): nativeRequestStr =" + nativeRequestStr);
	              
	    	   switch( idNativeCommandRequest )
	    	   {
	    	   case MLDLID_START_DOWLOAD :
	           {
	        	   // Example: for the request "SRC=<a>DST=<b>" this yields "a" here and "b" below.
	        	   String strSRC = getNativeRequestSubString( nativeRequestStr, "SRC" );
		    	   if( strSRC != null && !strSRC.isEmpty() )
		    	   {
		        	   String strDST = getNativeRequestSubString( nativeRequestStr, "DST" );
		    		   if( strDST != null && !strDST.isEmpty() )
		    		   {
					       // Only queues the transfer for the worker thread, so the START reply
					       // means the request was accepted, not that the file has arrived.
					       startDownload( strSRC , strDST );
					       iMLDownloadResultID = MLDLID_START_DOWLOAD;
		    		   }
		    	   }
	        	   break;
	           }
	           case MLDLID_INSTALL_APK :
	           {
	        	   String strSRC = getNativeRequestSubString( nativeRequestStr, "SRC" );
		           Log.d ( "MLJavaSimpleDownloader::", "sdlUpdate(): MLDLID_INSTALL_APK  strSRC=" + strSRC);    		   
		    	   if( strSRC != null && !strSRC.isEmpty() )
		    	   {
		    			// Asks the system to open the file at strSRC as an APK;
		    			// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
		    			// context that is not an Activity.
		    			Intent intent = new Intent(Intent.ACTION_VIEW);
		    		    intent.setDataAndType(Uri.fromFile(new File(strSRC)), "application/vnd.android.package-archive");
		    		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		    m_context.startActivity(intent);
		    	   }
	           }
	           break;
	           
	    	   default :
	    		   break;
	    	   }
	    	   
	    	   MLJavaToNative.natProcessDownloaderMessage( iMLDownloadResultID, strMessageDetail );
	    
    		}
         }
    }
    
	/**
	 * Opens its own connection just to read the length: it returns Content-Length on HTTP 200,
	 * which is -1 if the server omits it, and 0 on any other status or on an exception, after
	 * reporting the cause to native code.
	 */
	public static int getServerFileSize( String strURL )
	{
	    int     fileSize = 0;
	    HttpURLConnection c = null;
	    
	    try {
            URL url = new URL(strURL);
            
            c = (HttpURLConnection) url.openConnection();

            c.connect();
            int resp = c.getResponseCode();
            if( resp != HttpURLConnection.HTTP_OK)
	        {
	            String s = c.getResponseMessage();
	            Log.d (ZEGAME_TAG, "getServerFileSize(): Server returned HTTP " + resp + " " + s);
	            MLJavaToNative.natProcessDownloaderMessage( -4, resp + " " + s );            	            
	            fileSize = 0;
	            
	        } else {	// assume HTTP_OK
	            fileSize = c.getContentLength();
	        }
        } catch (Exception e) {
           Log.d ( ZEGAME_TAG, "getServerFileSize(): connection FAILED " +  e.toString());
           MLJavaToNative.natProcessDownloaderMessage( -4, "77773 JAVA Download:Exception !:" + e.toString() );
	    } finally {
	        // Disconnect runs on both paths, including after a failed connect.
	        if( c != null ) c.disconnect();
	    }
    
		return fileSize;
	}    
    
	// Extracts the value of a "NAME=<value>" entry from the native request string
	private String getNativeRequestSubString( String nativeRequestStr, String subString )
	{
		// Example: key "DST" in "SRC=<a>DST=<bc>" gives sStart "DST=<" found at index 7, so the
		// value starts at 12 and the first ">" after it is at 14, giving "bc"; a value cannot
		// contain ">", and a missing key or closing bracket gives null.
		String subValue = null;
		String sStart = subString + "=<";
		int startIndex = nativeRequestStr.indexOf(sStart);
		
		if( startIndex >= 0 )
		{
			startIndex = startIndex + sStart.length();
			int endIndex = nativeRequestStr.indexOf(">",startIndex);
			if( endIndex >= 0 ) 
			{
				subValue = nativeRequestStr.substring( startIndex, endIndex);
			}
		}
		return subValue;
	}
	
    /**
     * Callable from any thread; the URL and path are stored before the volatile flag is set, so
     * the worker that sees the flag also sees them.
     */
    public void startDownload( String strURL, String localPath )
    {
    	Log.d (ZEGAME_TAG, "startDownload("+ strURL +  ")" );
    	m_DLFile_strURL 	= strURL;
    	m_DLFile_localPath	= localPath;
    	
    	m_DLFile_DownloadRequested = true;
    }    

}
