/*
 * Gathers device, network, storage, account and build details on Android and passes them to native
 * code as one text block. jsiSetContext must run first, because the methods that query system
 * services or the app read the stored context. jsiSendAndroidInfoToNative drives the flow. It
 * first calls jsiCheckNetworkEnabled, which fills the shared MAC and IP fields, then calls the
 * storage, account and ID helpers and joins every value as a KEY=<value> line.
 * jsiFindDeviceUniqueID tries several identifier sources in a fixed order and tags the first
 * usable one with a short prefix naming its source.
 */
package elreren;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so all callers share one context and one set of network fields, and
 * nothing here synchronizes access to them.
 */
public class MLJavaSystemInfo {
    public static final String MYCLASS_TAG="MLJSI";

    /**
     * Written by jsiCheckNetworkEnabled and read when the info block is built. When no address can
     * be read it holds an @-prefixed marker instead. It starts as empty text.
     */
    public static String m_macAddress = "";
    /**
     * Set only when Wi-Fi connection info exists; otherwise it keeps its previous value, which is
     * empty text at first.
     */
    public static String m_ipAddress = "";
    /**
     * Reassigned by each network check, so it always holds the manager from the latest call.
     */
    public static ConnectivityManager cm;
    public static WifiManager wifiMan;

    /**
     * Null until jsiSetContext runs. Methods that read it outside a try block then throw
     * NullPointerException to their caller.
     */
    private static Context m_context;

    public static void jsiSetContext(Context context_in) {
        m_context = context_in;
    }

    /**
     * Each helper returns null to mean unusable, which passes control to the next source: IMEI
     * (tim_), Android ID (aid_), build serial (bsn_), system serial property (dsn_) and CPU serial
     * (cps_). For example, with no IMEI and a valid Android ID, the result is aid_ followed by
     * that ID. When every source fails, the fixed text Device_ID_FAILED is returned rather than
     * null.
     */
    public static String jsiFindDeviceUniqueID() {

        String deviceObjectId = "";
        String deviceId = "";

        deviceId = jsiGetTelephonyIMEI();
        if(deviceId!=null){
            deviceObjectId="tim_"+deviceId;
        }else{

            // 获取Android内置唯一编号ANDROID_ID
            deviceId = jsiGetAndroidID();

            if(deviceId!=null){
                deviceObjectId="aid_"+deviceId;
            }else{

                deviceId = jsiGetBuildSerial();
                if(deviceId!=null){
                    deviceObjectId="bsn_"+deviceId;
                }else{
                    //fianlly search for alternative
                    deviceId = jsiGetSerialNo();
                    if(deviceId!=null){
                        deviceObjectId="dsn_"+deviceId;
                    }
                    else{
                        //fianlly search for alternative
                        deviceId = jsiGetCPUSerial();
                        if(deviceId!=null){
                            deviceObjectId="cps_"+deviceId;
                        }else{
                            deviceObjectId="Device_ID_FAILED";
                        }
                    }
                }

            }
        }

        return deviceObjectId;
    } // jsiFindDeviceUniqueID

    /**
     * Returns the telephony device ID, or null when the service is missing, the ID is empty or all
     * zeros, or any call throws.
     */
    public static String jsiGetTelephonyIMEI() {

        TelephonyManager deviceInfo;
        String Imei = null;

        // IMEI（不一定有）
        try {
            deviceInfo = (TelephonyManager) m_context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (deviceInfo != null) {
                Imei = deviceInfo.getDeviceId();

                try {
                    // Parsing only serves to spot an all-zero ID: 000000000000000 parses to 0 and
                    // is dropped. A normal 15-digit ID such as 356938035643809 exceeds int range
                    // and throws, and so do IDs with letters or a null ID; the empty catch then
                    // keeps the value unchanged.
                    int imeiNumber = Integer.parseInt(Imei);
                    if (imeiNumber == 0) {
                        Imei = null;
                    }
                } catch (Exception e) {

                }
                // The length check drops an empty string, which parseInt rejected without clearing
                // it.
                if (Imei != null) {
                    if (Imei.length() < 1) {
                        Imei = null; // it is empty
                    }
                }

            }else{
                Imei = null;
            }

        } catch (Exception eee) {
            // This catch also covers a null context and a refused permission, so this method
            // returns null instead of throwing.
            Imei = null;
        }

        return  Imei;
    }



    /**
     * Reads the ANDROID_ID setting and returns null when it is unusable. Nothing here is wrapped
     * in a try block, so a missing context throws to the caller.
     */
    public static String jsiGetAndroidID() {


        // 获取Android内置唯一编号ANDROID_ID
        String androidId = Settings.Secure.getString(
                m_context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Rejects one fixed value and any value shorter than 15 characters. For example, a
        // 16-character ID passes, while a 14-character one becomes null.
        if(androidId!=null){
            // 排除无效的ANDROID_ID 9774d56d682e549c
            if(androidId.equals("9774d56d682e549c")){
                androidId = null;
            }else{
                if(androidId.length()<15){
                    androidId = null;
                }
            }


        }

        return androidId;
    } //jsiGetAndroidID


    /**
     * Looks up the SystemProperties class by name and calls its static get(String) with the key
     * ro.serialno. Any failure in the lookup or the call is swallowed and yields null.
     */
    public static String jsiGetSerialNo(){
        String retVal = null;
        String serialProp = null;

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", new Class<?>[]{String.class});
            // The class object is passed as the receiver, which a static method ignores.
            serialProp = (String) getMethod.invoke(clazz, new Object[]{"ro.serialno"});
            // Values under 5 characters are discarded. A null result throws here instead, and the
            // catch block then also yields null.
            if(serialProp.length()<5) {
                serialProp = null;
            }

            if(serialProp!=null ){
                // The literal text unknown counts as no serial.
                if(!"unknown".equals(serialProp) ){
                    retVal = serialProp ;
                }
            }
        } catch (Exception e) {
        }

        return retVal;
    } //jsiGetSerialNo

    public static String jsiGetBuildSerial(){
        return null;
    } // jsiGetBuildSerial



    /**
     * Runs cat on /proc/cpuinfo, reads its output in chunks of 1024 bytes, and returns the first
     * Serial value that is not all zeros. It returns null if the process cannot be started or
     * read, or if no such value is found.
     */
    public static String jsiGetCPUSerial() {
        String strCPU = null;
        Process process = null;

        // read CPU info
        try {
            String[] cmd = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            byte[] re = new byte[1024];
            int iread;
            String rest = "";
            while ((iread = inputStream.read(re)) != -1) {
                // only whole lines are parsed; an unfinished last line waits for the next read
                String chunk = rest + new String(re, 0, iread);
                // When a chunk holds no newline, lastIndexOf gives -1, so rest takes the whole
                // chunk and nothing is parsed until a later read supplies a line end.
                rest = chunk.substring(chunk.lastIndexOf('\n') + 1);
                chunk = chunk.substring(0, chunk.length() - rest.length());
                // Splitting on both newline and colon puts each field name directly before its
                // value. The line "Serial\t: 0000abcd" gives the tokens "Serial\t" and "
                // 0000abcd", so the token after a trimmed Serial is its value.
                String[] prop = chunk.split("\n|:");
                for (int idx = 0; idx < prop.length; idx++) {
                    if (prop[idx].trim().equals("Serial")) {
                        if(idx + 1 < prop.length){
                            // Removing every 0 and trimming leaves empty text for an all-zero
                            // serial, which is skipped so the scan goes on. " 0000abcd" leaves
                            // "abcd" and is accepted.
                            if(!prop[idx+1].replace("0", "").trim().equals(""))
                            {
                                strCPU = prop[idx+1];
                                // Returning here skips the length check below, so any non-zero
                                // serial found is returned as read, including its surrounding
                                // spaces.
                                return strCPU;
                            }
                        }

                    }
                }
            }
            inputStream.close();

        } catch (Exception ex) {
            // Errors from starting or reading the process are printed, and the method then returns
            // null.
            ex.printStackTrace();
        } finally {
            // also closes the process's streams
            if (process != null) process.destroy();
        }

        if(strCPU!=null){
            if(strCPU.length()<5){
                strCPU=null;
            }

        }
        return strCPU;
    } // jsiGetCPUSerial



    /**
     * Returns 1 when connected, -1 when an active network exists but is not connected, -2 when
     * there is no active network, and -3 when there is no connectivity service. Every branch
     * assigns a code, so the initial 0 is never returned.
     */
    public static int jsiGetNetworkState() {

        int retVal = 0;

        cm = (ConnectivityManager) m_context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm==null) {
            Log.d("jsiGetNetworkState", "@NO_CONNECTIVITY_SERVICE");
            retVal = -3;
        } else {
            NetworkInfo nInfo = cm.getActiveNetworkInfo();

            if (nInfo == null) {
                Log.d("jsiGetNetworkState", "@NO_NetworkInfo");
                retVal = -2;
            } else {
                boolean isConnected = nInfo.isConnected();
                if (isConnected) {
                    Log.d("jsiGetNetworkState", "YES_CONNECTED");
                    retVal = 1;
                } else {
                    Log.d("jsiGetNetworkState", "@NOT_CONNECTED");
                    retVal = -1;

                }
            }
        }

        return retVal;
    } // jsiGetNetworkState



    /**
     * Returns the same four states as jsiGetNetworkState, as text. As a side effect it refreshes
     * m_macAddress and m_ipAddress from the Wi-Fi info, and jsiSendAndroidInfoToNative relies on
     * that side effect.
     */
    public static String jsiCheckNetworkEnabled() {


        String networkConnectionState = "";

        String mac_address;

        Log.d("javaNet_check", "checkNetworkEnabled start");

        cm = (ConnectivityManager) m_context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm==null) {
            Log.d("javaNet_check", "@NO_CONNECTIVITY_SERVICE");
            networkConnectionState = "@NO_CONNECTIVITY_SERVICE";
        } else {
            NetworkInfo nInfo = cm.getActiveNetworkInfo();

            if (nInfo == null) {
                Log.d("javaNet_check", "nInfo is null");
                networkConnectionState = "@NO_NetworkInfo";
            } else {
                boolean isConnected = nInfo.isConnected();
                if (isConnected) {
                    Log.d("javaNet_check", "isConnected is true");
                    networkConnectionState = "YES_CONNECTED";
                } else {
                    Log.d("javaNet_check", "isConnected is false");
                    networkConnectionState = "@NOT_CONNECTED";

                }
            }
        }

        // The Wi-Fi step runs whatever the connectivity result was, so the MAC field is updated
        // even when the device is offline.
        wifiMan = (WifiManager) m_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if(wifiMan==null) {
            // Each failure stores a distinct @-prefixed marker instead of an address, so the
            // output still shows which step failed.
            m_macAddress = "@No_WifiManager";
        } else {

            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if(wifiInfo==null) {
                m_macAddress = "@no_WifiInfo";
            } else {
                mac_address = wifiInfo.getMacAddress();
                if (mac_address != null) {
                    m_macAddress = mac_address;
                    Log.d("javaNet_check", "mac_address=" + mac_address);
                } else {
                    m_macAddress = "@mac_NULL";
                }

                // formatIpAddress turns the packed int into dotted form; a value of 0 gives
                // 0.0.0.0.
                m_ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
            }
        }

        return networkConnectionState;
    } // checkNetworkEnabled






    /**
     * Reports the data partition in bytes as "totalMem:T, availMem:A, usable:U" and logs each
     * figure.
     */
    public static String jsiCheckApplicationInstallMem() {


        String memStatus = "";
        long totalMem;
        long usable;
        long availMem;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long aBlocks = stat.getAvailableBlocks();
        long aBSize = stat.getBlockSize();
        long aBCount = stat.getBlockCount();
        // The block values are held as long, so the products are computed in long. For example,
        // 4096-byte blocks with 1000 available give 4096000.
        availMem = aBlocks* aBSize;
        totalMem = aBSize * aBCount;
        // usable holds total minus available, that is, the bytes not free. For example, a total of
        // 8000 with 3000 available gives 5000.
        usable = totalMem -availMem;



        memStatus = "totalMem:"+totalMem+", availMem:"+availMem+", usable:"+usable;
        Log.d("yk_ddgand","totalMem:"+totalMem);
        Log.d("yk_ddgand","availMem:"+availMem);
        Log.d("yk_ddgand","usable:"+usable);
        return memStatus;
    }  //jsiCheckApplicationInstallMem




    /**
     * Appends every account name followed by a |. Accounts a and b give "a|b|", and no accounts
     * give empty text.
     */
    public static String jsiGetUserAccounts() {
        String retVal = "";

        AccountManager manager = (AccountManager) m_context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = manager.getAccounts();

        for(Account rec: accounts) {
            retVal += rec.name;
            retVal += "|";
        }

        return retVal;
    }



    /**
     * Takes the first account of type com.google and returns its name up to the first @. A name
     * without @ comes back whole, and no such account gives null.
     */
    public static String jsiGetUsername() {
        AccountManager manager = (AccountManager) m_context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            // TODO: Check possibleEmail against an email regex or treat
            // account.name as an email address only for certain account.type values.
            possibleEmails.add(account.name);
        }

        String email = null;
        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            String[] parts = possibleEmails.get(0).split("@");

            // A name made only of @ splits into an empty array, and this check turns that case
            // into null. The name "@x" instead gives an empty string.
            if(parts.length > 0 && parts[0] != null)
                email = parts[0];
            else
                email = null;
        }else{
            email = null;
        }
        return (email);
    }




    /**
     * Matching is case-sensitive. Manufacturer "maker" with model "X100" gives "Maker X100", and
     * model "maker X100" gives the same result. Model "Maker X100" does not match, so it gives
     * "Maker Maker X100".
     */
    public static String jsiGetDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases only the first character and leaves the rest as it is; null or empty input gives
     * empty text.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    } // end capitalize





    /**
     * Builds one block of KEY=<value> lines, one line per fact, and hands it to
     * MLJavaToNative.natSetAndroidInfo. Some lookups are wrapped so that a failure writes an empty
     * value; the rest are not, and an exception in one of them ends the method before anything is
     * sent.
     */
    public static void jsiSendAndroidInfoToNative() {
        String AndroAllInfo="";

        String diskMemoryStatus;
        // Must run before the USER_MAC and USER_IP lines are written, since this call is what
        // fills those shared fields.
        String networkConnectionState = jsiCheckNetworkEnabled();
        diskMemoryStatus = jsiCheckApplicationInstallMem();


        String appPrivFilesPath;
        String appExtFilesPath;
        String envExtPubPath;
        String userDataAbsPath;
        String userCachePathAbsPath;
        String androRootAbsPath;
        String packageName;
        String packagePackageCodePath;
        String packageResourcePath;

        File extStorage = Environment.getExternalStorageDirectory();
        String extStorageAbsPath = extStorage.getAbsolutePath();
        AndroAllInfo=AndroAllInfo+"ENV_EXT_STORAGE_PATH=<"+extStorageAbsPath+">"+"\n";


        String extStorageState = Environment.getExternalStorageState();
        AndroAllInfo=AndroAllInfo+"ENV_EXT_STORAGE_STATE=<"+extStorageState+">"+"\n";


        // 可用存储空间
        long bytesAvailable;
        StatFs stat = new StatFs(extStorageAbsPath);
        // The cast makes the multiplication long, so large storage sizes do not overflow int.
        bytesAvailable = (long)stat.getBlockSize() * stat.getAvailableBlocks();
        AndroAllInfo=AndroAllInfo+"ENV_EXT_STORAGE_FREESPACE=<"+bytesAvailable+">"+"\n";
        AndroAllInfo=AndroAllInfo+"ENV_EXT_STORAGE_MEMSTATUS=<"+diskMemoryStatus+">"+"\n";



        appPrivFilesPath = m_context.getApplicationContext().getFilesDir().getAbsolutePath();
        AndroAllInfo=AndroAllInfo+"APP_PRIV_FILES_PATH=<"+appPrivFilesPath+">"+"\n";


        //APPFILES_PATH
        try{

            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception produces an empty value.
            appExtFilesPath = m_context.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
            AndroAllInfo=AndroAllInfo+"APP_EXT_FILES_PATH=<"+appExtFilesPath+">"+"\n";
        }catch(Exception ee){
            AndroAllInfo=AndroAllInfo+"APP_EXT_FILES_PATH=<>"+"\n";
            Log.d(MYCLASS_TAG, "get APP_EXT_FILES_PATH FAILED !:");
        }

        try{

            // an empty type gives the root of the public folders (a null type throws)
            envExtPubPath = Environment.getExternalStoragePublicDirectory("").getAbsolutePath();
            AndroAllInfo=AndroAllInfo+"ENV_EXT_PUB_PATH=<"+envExtPubPath+">"+"\n";
        }catch(Exception ee){
            AndroAllInfo=AndroAllInfo+"ENV_EXT_PUB_PATH=<>"+"\n";
            Log.d(MYCLASS_TAG, "get ENV_EXT_PUB_PATH FAILED !:");

        }

        try{

            envExtPubPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            AndroAllInfo=AndroAllInfo+"ENV_EXT_PUB_DOWNLOAD_PATH=<"+envExtPubPath+">"+"\n";
            Log.d(MYCLASS_TAG, "got ENV_EXT_PUB_DOWNLOAD_PATH: <"+envExtPubPath+">");
            // mkdirs creates the Downloads folder if it is absent; its result and any exception
            // are ignored.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            try{
                dir.mkdirs();
            }catch(Exception eeee){

            }
        }catch(Exception ee){
            AndroAllInfo=AndroAllInfo+"ENV_EXT_PUB_DOWNLOAD_PATH=<>"+"\n";
            Log.d(MYCLASS_TAG, "get ENV_EXT_PUB_DOWNLOAD_PATH FAILED !:");

        }


        userDataAbsPath = Environment.getDataDirectory().getAbsolutePath();
        AndroAllInfo=AndroAllInfo+"ENV_USER_DATA_PATH=<"+userDataAbsPath+">"+"\n";


        userCachePathAbsPath = Environment
                .getDownloadCacheDirectory().getAbsolutePath();
        AndroAllInfo=AndroAllInfo+"ENV_DOWNLOAD_CACHE_PATH=<"+userCachePathAbsPath+">"+"\n";

        androRootAbsPath = Environment.getRootDirectory().getAbsolutePath();
        AndroAllInfo=AndroAllInfo+"ENV_ANDRO_ROOT_PATH=<"+androRootAbsPath+">"+"\n";

        packageName = m_context.getApplicationContext().getPackageName();
        AndroAllInfo=AndroAllInfo+"APP_PACKAGE=<"+packageName+">"+"\n";

        packagePackageCodePath = m_context.getApplicationContext().getPackageCodePath();
        AndroAllInfo=AndroAllInfo+"APP_PACKAGE_CODEP=<"+packagePackageCodePath+">"+"\n";

        packageResourcePath = m_context.getApplicationContext().getPackageResourcePath();
        AndroAllInfo=AndroAllInfo+"APP_PACKAGE_RSRCP=<"+packageResourcePath+">"+"\n";

        //cfg:

        String configLocaleCountry = m_context.getResources().getConfiguration().locale.getCountry();
        AndroAllInfo=AndroAllInfo+"CFG_LOCAL_COUNTRY=<"+configLocaleCountry+">"+"\n";

        String configLocaleDisplayCountry = m_context.getResources().getConfiguration().locale.getDisplayCountry();
        AndroAllInfo=AndroAllInfo+"CFG_LOCAL_DISPLAYCOUNTRY=<"+configLocaleDisplayCountry+">"+"\n";

        {
            TelephonyManager teleMgr = (TelephonyManager)m_context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String telephonyCountry = teleMgr.getNetworkCountryIso();
            String simCountry = teleMgr.getSimCountryIso();
            AndroAllInfo=AndroAllInfo+"TELEPH_COUNTRY=<"+telephonyCountry+">"+"\n";
            AndroAllInfo=AndroAllInfo+"TELEPH_SIMCOUNTRY=<"+simCountry+">"+"\n";
        }




        // When no Google account exists, string concatenation writes the text null as the value.
        AndroAllInfo=AndroAllInfo+"USER_NAME=<"+jsiGetUsername()+">"+"\n";
        AndroAllInfo=AndroAllInfo+"USER_ACCOUNTS=<"+jsiGetUserAccounts()+">"+"\n";






        String LOCAL_Language=Locale.getDefault().getLanguage();
        AndroAllInfo=AndroAllInfo+"LOCAL_LANGUAGE=<"+LOCAL_Language+">"+"\n";

        // These fields hold what the jsiCheckNetworkEnabled call at the start of this method
        // stored, or a marker string.
        AndroAllInfo=AndroAllInfo+"USER_MAC=<"+m_macAddress+">"+"\n";
        AndroAllInfo=AndroAllInfo+"USER_IP=<"+m_ipAddress+">"+"\n";

        AndroAllInfo=AndroAllInfo+"NETWORK_STATE=<"+networkConnectionState+">"+"\n";





        // Hardware info: device hardware

        AndroAllInfo=AndroAllInfo+"USER_DEVICE_UNIQUE_ID=<"+ jsiFindDeviceUniqueID() +">"+"\n";

        //-------------------- build info -----------------
        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_MANUF=<" + Build.MANUFACTURER + ">" + "\n";

        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_MODEL=<" + Build.MODEL + ">" + "\n";

        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_PRODUCT=<" + Build.PRODUCT + ">" + "\n";

        AndroAllInfo=AndroAllInfo+"DEVICE_NAME=<" + jsiGetDeviceName() + ">" + "\n";

        // Android build id or display name
        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_DISPLAY=<" + Build.DISPLAY + ">" + "\n";

        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_HARDWARE=<" + Build.HARDWARE + ">" + "\n";



        String osArch = Build.CPU_ABI;


        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_CPUABI=<" + osArch + ">" + "\n";


        //=========================version=============
        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_VER_INCREMENTAL=<" + Build.VERSION.INCREMENTAL + ">" + "\n";

        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_VER_CODENAME=<" + Build.VERSION.CODENAME + ">" + "\n";

        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_VER_RELEASE=<" + Build.VERSION.RELEASE + ">" + "\n";

        AndroAllInfo=AndroAllInfo+"DEVICE_BUILD_VER_SDKINT=<" + Build.VERSION.SDK_INT + ">" + "\n";

        Log.d(MYCLASS_TAG, "SendAndroidInfoToNative() AndroAllInfo:{\n"+ AndroAllInfo +"}");

        // Called last, with the whole block built, so the native side receives every line in a
        // single call.
        MLJavaToNative.natSetAndroidInfo(AndroAllInfo);

    }   // end of jsiSendAndroidInfoToNative


}
