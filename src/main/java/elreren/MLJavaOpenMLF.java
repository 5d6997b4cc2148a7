/*
 * Opens a fixed list of asset files at most once per successful run and hands each one's file
 * descriptor, start offset, length and name to the native side through
 * MLJavaToNative.natSetMLFFile. All state is static: jomSetContext must be called first, because
 * jomOpenEmbededMLF reads m_context and would throw a NullPointerException if it were still null.
 * The m_localMLFWasOpen flag links calls, so that after one success any later call only logs and
 * returns.
 */
package elreren;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class MLJavaOpenMLF
{
    public static final String MYCLASS_TAG = "MLJOM";   


    //=====================================================================
    // Simple fields
    //=====================================================================
 
    // The ML Java context
    private static Context m_context = null;
    /**
     * Set to true as soon as any one file reaches the native side, so if every open fails it stays
     * false and a later call retries the whole list.
     */
    public static boolean m_localMLFWasOpen = false;
    

    //=====================================================================
    public static void jomSetContext(Context context) 
    {
        m_context = context;
    } // jomSetContext()


    //=====================================================================
    // Opens the MLF files embedded in the assets and hands them to the native side
    //=====================================================================
    public static void jomOpenEmbededMLF()
    {
        // Once the flag is true, this call only logs and opens nothing.
        if(m_localMLFWasOpen)
        {
            Log.d(MYCLASS_TAG, "m_localMLFWasOpen is already true...");
        }
        else
        {
            // Add your local MLF files below;
            // developers should put the files inside the app's assets folder
            final String[] mlfFilenameList = 
                        {  "DDGAndro.MLF.mp3",  "ZeMiniGame01Data1.MLF.mp3"};
            
            final int MLFcount = mlfFilenameList.length;
            
            Log.d(MYCLASS_TAG, "try to open internal " + MLFcount + " MLF files from Assets...");
            
            try 
            {
                AssetManager myAssets = m_context.getAssets();

                // output names of all files in Assets:: test !!!!!!!!!!!!!!!!!!!!!!!
                {
                    // list("") returns the names at the assets root; they are only logged and not
                    // used to choose files.
                    String[] allFiles = myAssets.list("");
                    int count = allFiles.length;
                    for(int i=0;  i<count;  i++)
                    {
                        Log.d(MYCLASS_TAG, "file #" + i + ": " + allFiles[i]);
                    }
                } // test

                // Each file has its own try block, so an IOException on one name is logged and the
                // loop goes on to the next.
                for(int iMLF=0;  iMLF<MLFcount; iMLF++)
                {
                    try 
                    {
                        // The offset and length place the asset inside the descriptor returned by
                        // openFd, which is why all three values are passed on together.
                        AssetFileDescriptor RawAssetsDescriptor = m_context.getAssets().openFd(mlfFilenameList[iMLF]);
                        if(RawAssetsDescriptor != null)
                        {
                            FileDescriptor fd     = RawAssetsDescriptor.getFileDescriptor();
                            long           offset = RawAssetsDescriptor.getStartOffset();
                            // offset and len are cast to int for the native call, so only values
                            // up to 2^31-1 pass unchanged.
                            long           len    = RawAssetsDescriptor.getLength();
                            
                            Log.d(MYCLASS_TAG, "openFd <" + mlfFilenameList[iMLF] + "> OK!! RawAssetsDescriptor offset=" + offset + "  len=" + len);
                            
                            // now set the data source with the all important offset & length parameters
                            MLJavaToNative.natSetMLFFile(fd, (int) offset, (int) len, mlfFilenameList[iMLF]);
                            
                            m_localMLFWasOpen = true;
                        }
                        else
                        {
                            Log.d(MYCLASS_TAG, "openFd <" + mlfFilenameList[iMLF] + "> FAILED");
                        }
                    }
                    catch (IOException e) 
                    {
                        Log.d(MYCLASS_TAG, "openFd <" + mlfFilenameList[iMLF] + "> FAILED (exception)");
                    } // catch()
                } // for()
            }
            catch (IOException e) 
            {
                // Reached when listing the assets throws; no file is opened and the flag stays
                // false.
                Log.d(MYCLASS_TAG, "getAssets() FAILED !:" );
                e.printStackTrace();
            } // catch()
        } // else
    } // jomOpenEmbededMLF()

} // MLJavaOpenMLF
