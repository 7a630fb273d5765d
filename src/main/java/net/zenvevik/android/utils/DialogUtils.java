/*
 * Builds and shows AlertDialogs with a positive button and optionally a negative one. The int
 * overloads take string resource ids and chain down to the eight-argument showYesNoDialog, filling
 * in a dismissing No handler and cancelable true when these are not given. The String overloads
 * return the shown dialog so callers can keep a handle to it.
 */
package net.zenvevik.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils 
{

	public static void showYesDialog(Context context, int title, int message,
			int yesString) 
	{
		new AlertDialog.Builder(context)
	    .setTitle(title)
	    .setMessage(message)
		.setPositiveButton(yesString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The only button just closes the dialog.
				dialog.dismiss();
			}
		})
		.show();   
		
	}

	public static void showYesNoDialog(Context context, int title, int message,
			int yesString, int noString,
			DialogInterface.OnClickListener onYes) 
	{
		// Defaults to a dialog the user can close with Back.
		showYesNoDialog(context, title, message, yesString, noString, onYes, true);		
	}
	
	public static void showYesNoDialog(Context context, int title, int message,
			int yesString, int noString,
			DialogInterface.OnClickListener onYes, boolean bCancelable) 
	{
		showYesNoDialog(context, title, message, yesString, noString, onYes, 
				new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i) 
			{
				dialogInterface.dismiss();
			}
		}, bCancelable);		
	}
	
	public static void showYesNoDialog(Context context, int title, int message,
			int yesString, int noString,
			DialogInterface.OnClickListener onYes,
			DialogInterface.OnClickListener onNo, boolean cancelable) 
	{
		new AlertDialog.Builder(context)
	    .setTitle(title)
	    .setMessage(message)		
	    .setCancelable(cancelable)
	    .setPositiveButton(yesString, onYes)
	    .setNegativeButton(noString, onNo)
		.show();   
		
	}

	public static AlertDialog showYesDialog(Context context, String msg, String yesString, 
			DialogInterface.OnClickListener onYesClick) 
	{
		return showYesNoDialog(context, msg, yesString, null, onYesClick);
	}
	
	public static AlertDialog showYesNoDialog(Context context, String msg, String yesString, 
			String noString, DialogInterface.OnClickListener onYesClick) 
	{
		AlertDialog.Builder resultBuilder = new AlertDialog.Builder(context)
	    .setMessage(msg)
		.setPositiveButton(yesString, onYesClick);
		
		// A null, empty or whitespace-only label leaves out the No button, which is how
		// showYesDialog gets a single button; with a null listener the No button only closes the
		// dialog.
		if (!StringUtils.isNullOrWhitespace(noString))
		{
			resultBuilder = resultBuilder.setNegativeButton(noString, null);
		}
		
		return resultBuilder.show();
	}
}
