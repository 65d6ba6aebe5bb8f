/*
 * Wraps android.util.Log so that every message goes out under one tag, with the text formed as
 * source:description. Every method is gated on DEBUG_ACTIVE, and any exception thrown while
 * logging is swallowed.
 */
package com.ixdavia.helpers;

import android.util.Log;

public class Logger {
    /**
     * False and never assigned elsewhere in this class, so every logging call does nothing until
     * it is changed here.
     */
    private static boolean DEBUG_ACTIVE = false;    
    private static String APPLICATION_NAME = "IxdaVia";
    
    public static void i(String source,String description) {
        if ( DEBUG_ACTIVE == true ) {
            try {                                
                // For example, i("Player", "started") logs Player:started under the tag IxdaVia.
                Log.i(APPLICATION_NAME,  source + ":" + description);                 
            } catch (Exception e) {
                //ignore
            }
        }
    }
    
    
    public static void e(String source,String description, Exception e) {
        if ( DEBUG_ACTIVE == true ) {
            try {                                
                // Passes the exception through so its stack trace is written after the message.
                Log.e(APPLICATION_NAME,  source + ":" + description, e); 								
            } catch (Exception f) {
                //ignore
            }
        }
    }

    /**
     * Same as the overload above, without a stack trace.
     */
    public static void e(String source,String description) {
        if ( DEBUG_ACTIVE == true ) {
            try {                                
                Log.e(APPLICATION_NAME,  source + ":" + description);		 			
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public static void d(String source,String description) {
        if ( DEBUG_ACTIVE == true ) {
            try {                                
                Log.d(APPLICATION_NAME,  source + ":" + description);                 
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public static void v(String source,String description) {
        if ( DEBUG_ACTIVE == true ) {
            try {                                
                Log.v(APPLICATION_NAME,  source + ":" + description);		 			
            } catch (Exception e) {
                //ignore
            }
        }
    }
    
    public static void w(String source,String description) {
        if ( DEBUG_ACTIVE == true ) {
            try {                                
                Log.w(APPLICATION_NAME,  source + ":" + description);                 
            } catch (Exception e) {
                //ignore
            }
        }
    }


}
