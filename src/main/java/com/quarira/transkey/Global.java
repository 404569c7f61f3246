/*
 * Holds process-wide settings and a memory logger that writes only while debug is true. The logger
 * prints Java heap and native heap figures, then one line of used against maximum memory. How
 * those two are measured depends on the platform level.
 */
package com.quarira.transkey;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

public class Global {
    public static final String majorVersion = "";        
    public static final String minorVersion = "";    
    public static final String patchVersion = "";

    /**
     * Gate for memoryStatusPrint; while false that method does nothing.
     */
    public static boolean debug = false;

    public static int useModule = 0;
    public static int CMVP_MODULE_SUPPORT_MODE  = 0;	
	
    public static void memoryStatusPrint(Context context)
    {
        if( debug )
        {
            Log.d( DisplayInfo.decode(""), Utils.decode("")+Runtime.getRuntime().freeMemory() ); 
            Log.d( DisplayInfo.decode(""), Utils.decode("")+Runtime.getRuntime().maxMemory() ); 
            Log.d( DisplayInfo.decode(""), Utils.decode("")+Runtime.getRuntime().totalMemory() ); 
            Log.d( DisplayInfo.decode(""), Utils.decode("")+Debug.getNativeHeapFreeSize() );
            // Dividing by 1024*1024 turns bytes into megabytes, while the free size above is
            // logged in bytes.
            Log.d( DisplayInfo.decode(""), Utils.decode("")+Debug.getNativeHeapAllocatedSize()/(1024*1024) );
            Log.d( DisplayInfo.decode(""), Utils.decode("")+Debug.getNativeHeapSize()/(1024*1024) );
            
            long usedSize = Debug.getNativeHeapAllocatedSize();
            long maxSize = 0;
            // Before Honeycomb, used is native heap bytes and max is getMemoryClass, which is in
            // megabytes; later, both come from the Java heap in bytes, used being total minus
            // free.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                ActivityManager am = (ActivityManager)context.getSystemService(DisplayInfo.decode(""));
                maxSize = (long)am.getMemoryClass();
            }
            else
            {
                maxSize = (Runtime.getRuntime().totalMemory()); 
                usedSize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            }
            
            Log.d(Utils.decode(""), DisplayInfo.decode("")+usedSize+Utils.decode("")+maxSize );
        }
    }	
}
