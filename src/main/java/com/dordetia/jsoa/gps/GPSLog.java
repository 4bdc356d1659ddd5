/*
 * Forwards debug and error messages to DordetiaLog only while the private open flag is true; the
 * flag starts out false.
 */
package com.dordetia.jsoa.gps;

import com.dordetia.utils.logUtils.DordetiaLog;

public class GPSLog {
	private static boolean open;
	
    
    public static void d(String tag, String msg){
    	if(open){
			DordetiaLog.d(tag, msg); 
    	}
    }
    
    public static void e(String tag, String msg){
    	if(open){
			DordetiaLog.e(tag, msg); 
    	}
    }
    
    public static void e(String tag, String msg, Throwable throwable){
    	if(open){
			DordetiaLog.e(tag, msg, throwable); 
    	}
    }

}
