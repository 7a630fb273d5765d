/*
 * Gives typed access to the SyncPreferences keys in a private preferences file whose name depends
 * on the context's class. Readers return fields with the same defaults as the interface, and
 * edit() returns an editor whose field setters chain.
 */
package net.zenvevik.android.solleno.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class SyncPreferences_
	extends SharedPreferencesHelper
{

	public SyncPreferences_(Context context) {
		// Mode 0 is MODE_PRIVATE; because the name depends on the context's class, contexts of
		// different classes read and write separate files.
		super(context.getSharedPreferences(getLocalClassName(context) + "_SyncPreferences", 0));
	}

	/**
	 * Strips the app package from the class name, so package com.example.app with class
	 * com.example.app.ui.Main gives "ui.Main" and the file "ui.Main_SyncPreferences"; the dot
	 * check keeps com.example.apptwo.X whole.
	 */
	private static String getLocalClassName(Context context) {
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		int packageLen = packageName.length();
		if (className.startsWith(packageName)&&(className.length() > packageLen)&&(className.charAt(packageLen) == '.')) {
			className = className.substring((packageLen + 1));
		}
		return className;
	}

	 
	 public SyncPreferencesEditor_ edit() {
		return new SyncPreferencesEditor_(getSharedPreferences());
	}

	 
	 public BooleanPrefField isSync() {
		return booleanField("isSync", false);
	}

	 
	 public BooleanPrefField shouldSyncFromServer() {
		return booleanField("shouldSyncFromServer", true);
	}


	 
 /**
  * Editor for the same keys; each field returns this editor so calls can chain.
  */
 public static final class SyncPreferencesEditor_
		extends EditorHelper<SyncPreferencesEditor_>
	{


		 
		 SyncPreferencesEditor_(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		 
		 public BooleanPrefEditorField<SyncPreferencesEditor_> isSync() {
			return booleanField("isSync");
		}

		 
		 public BooleanPrefEditorField<SyncPreferencesEditor_> shouldSyncFromServer() {
			return booleanField("shouldSyncFromServer");
		}

	}

}
