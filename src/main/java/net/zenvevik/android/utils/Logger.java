package net.zenvevik.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

/**
 * Logger which only logs when debug mode is enabled.
 */
public class Logger 
{
	/**
	 * Public and mutable, so setLoggingEnabled can override the initial value at runtime.
	 */
	public static boolean DEBUG_MODE = DevelopmentUtils.isInDebugMode();
	
	public static void setLoggingEnabled(boolean enabled)
	{
		DEBUG_MODE = enabled;
	}

	/**
	 * Prints a stack trace as an error.
	 * @param tr {@link Throwable} instance to log.
	 */
	public static void e(Throwable tr)
	{
		if(DEBUG_MODE)
		{
			String className = getCallerName();
			Log.e(className, tr.getMessage(), tr);
		}
	}
	
	/**
	 * Prints a stack trace as an error and an alert if there is a valid context.
	 * @param context {@link Context} of the calling activity.
	 * @param tr {@link Throwable} instance to log.
	 */
	public static void e(Context context, Throwable tr)
	{
		if(DEBUG_MODE)
		{
			e(tr);
			// A failure to build or show the alert is swallowed, so logging an error never throws
			// from here.
			try
			{
				alert(context, getFormattedStackTrace(context, tr), true);
			} catch(Exception e) { }
		}
	}
	
	private static String buildMessage(Object... msg)
	{
		String message = String.valueOf(msg[0]);

		for (int i = 1; i < msg.length; i++)
		{
			message += " "+ msg[i];
		}

		return message;
	}
	
	/**
	 * Displays a toast and prints an info log to logcat.
	 * @param context {@link Context} of the calling activity.
	 * @param msg Messages to log.
	 */
	public static void toast(Context context, Object... msg)
	{
		if(DEBUG_MODE)
		{
			String message = buildMessage(msg);
			i(message);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Prints an error log to logcat.
	 * @param msg Messages to log.
	 */
	public static void e (Object... msg)
	{
		if(DEBUG_MODE)
		{
			String message = buildMessage(msg);
			log(Log.ERROR, message);
		}
	}
	
	/**
	 * Prints a debug log log to logcat.
	 * @param msg Messages to log.
	 */
	public static void d (Object... msg)
	{
		if(DEBUG_MODE)
		{
			String message = buildMessage(msg);
			log(Log.DEBUG, message);
		}
	}
	
	/**
	 * Prints an info log to logcat.
	 * @param msg Messages to log.
	 */
	public static void i (Object... msg)
	{
		if(DEBUG_MODE)
		{
			String message = buildMessage(msg);
			log(Log.INFO, message);
		}
	}
	
	/**
	 * Prints an verbose log to logcat.
	 * @param msg Messages to log.
	 */
	public static void v (Object... msg)
	{
		if(DEBUG_MODE)
		{
			String message = buildMessage(msg);
			log(Log.VERBOSE, message);
		}
	}
	
	/**
	 * Does not check DEBUG_MODE itself; the public wrappers do that before calling it.
	 */
	public static void log(int level, String message)
	{
		String className = getCallerName();
		Log.println(level, className, message);
	}
	
	/**
	 * Prints all {@link Field}'s and {@link Field} types of an object to logcat.
	 * @param obj {@link Object} to dump.
	 */
	public static void dump(Object obj)
	{
		if(DEBUG_MODE)
			log(Log.DEBUG,getObjectData(obj));
	}
	
	/**
	 * Reads only fields declared on the object's own class, not inherited ones. Each field's
	 * accessibility is restored after reading, and a field that still cannot be read is skipped.
	 */
	@SuppressWarnings("rawtypes")
	private static String getObjectData(Object obj)
	{
		if(obj == null)
			return "null";
		
		Class clazz = obj.getClass(); 
	    StringBuilder builder = new StringBuilder();
	    builder.append(String.valueOf(obj)).append("\n"); 
	
	    Field[] fields = clazz.getDeclaredFields();
	    for(Field f : fields)
	    {   
	        try 
	        {      
	            boolean access = f.isAccessible();      
	            f.setAccessible(true);
	            
	            String name = f.getName();
	            String value = String.valueOf(f.get(obj));
	            f.setAccessible(access);
	            builder.append("{").append(name).append("(").append(f.getType()).append(")")
	            	.append(": ").append(value).append("}\n");      
	        }
	        catch(IllegalAccessException ex) { }    
	    }
	    return builder.toString(); 
	    
	}
	
	/**
	 * Prints a message as a dialog if there is a valid context.
	 * @param context {@link Context} of the calling activity.
	 * @param message message to log.
	 */
	public static void alert(Context context, String message)
	{
		alert(context, message, false);
	}
	
	/**
	 * Prints a message as a dialog if there is a valid context.
	 * @param context {@link Context} of the calling activity.
	 * @param message message to log.
	 * @param enableHtml is HTML encoding enabled.
	 */
	public static void alert(Context context, String message, boolean enableHtml)
	{
		if(DEBUG_MODE)
			{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true)		
			.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			// Uses a TextView that scrolls both ways, so long trace lines stay whole. 10 dp
			// padding becomes 20 px at density 2.0.
			if(enableHtml == true)
			{
				// Create and scroll a textview to display message
				TextView alertLog = new TextView(context);
				alertLog.setText(Html.fromHtml(message));
				int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
				alertLog.setPadding(px, px, px, px);
				alertLog.setVerticalScrollBarEnabled(true);
				alertLog.setHorizontallyScrolling(true);
				alertLog.setMovementMethod(new ScrollingMovementMethod());
				builder.setView(alertLog);
			}
			else
				builder.setMessage(message);
			
			AlertDialog dialog = builder.create();       
			dialog.show();
		}
	}
	
	/**
	 * The first two frames are skipped, and any later Logger frame is passed over, so the tag
	 * names the first caller outside Logger, e.g. "com.app.Main.onCreate:42". Empty when no such
	 * frame exists.
	 */
	private static String getCallerName() {
		StackTraceElement ste[] = Thread.currentThread().getStackTrace();     
		for ( int i = 2; i < ste.length; i++ ) {
			if ( !ste[i].getClassName().equals(Logger.class.getName()) ) {
				return getTraceElementString(ste[i]);
			}      
		}
		return "";
	}
	
	private static String getTraceElementString(StackTraceElement ste) {
		StringBuilder buf = new StringBuilder();
		buf.append(ste.getClassName());
		buf.append('.');
		buf.append(ste.getMethodName());
		// Line numbers are appended only when a file name is known and the number is not negative.
		if ( ste.isNativeMethod() ) {
			buf.append("(Native)");
		}
		else {
			String fName = ste.getFileName(); 
			if ( fName != null ) {
				int lineNum = ste.getLineNumber();
				if ( lineNum >= 0 ) {
					buf.append(':');
					buf.append(lineNum);
				}
			}
		}
		return buf.toString();
	}
	
	/**
	 * Builds HTML for the alert. Lines that are not "at ..." frames, such as the message or
	 * "Caused by", are bold, and so are frames containing the app's package name; other frames
	 * stay plain. Each line ends with <br/>.
	 */
	public static String getFormattedStackTrace(Context context, Throwable tr)
	{
		Pattern stackElemPattern = Pattern.compile("^[\\W]*at.*$");
		Pattern pakagePattern = Pattern.compile("^.*" + context.getPackageName() + ".*$");
		String stackTrace = Log.getStackTraceString(tr);
		String[] lines = stackTrace.split("\n");
	
		StringBuilder htmlContent = new StringBuilder();
		
		for (String line : lines)
		{
			if(stackElemPattern.matcher(line).matches() == false)
				htmlContent.append("<strong>").append(TextUtils.htmlEncode(line)).append("</strong>");				
			else if(pakagePattern.matcher(line).matches())
				htmlContent.append("<strong>").append(TextUtils.htmlEncode(line)).append("</strong>");
			else
				htmlContent.append(TextUtils.htmlEncode(line));
			
			htmlContent.append("<br/>");
		}
		
		return htmlContent.toString();
	}
}
