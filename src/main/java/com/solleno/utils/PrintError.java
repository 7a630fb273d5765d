/*
 * Logs an exception's stack trace; both overloads do the same and ignore their first argument.
 */
package com.solleno.utils;

import android.app.Activity;
import android.content.Context;

public class PrintError {
	public static void printErr(Activity activity, Exception e){
		e.printStackTrace();
	}
	
	public static void printErr(Context activity, Exception e){
		e.printStackTrace();
	}

}
