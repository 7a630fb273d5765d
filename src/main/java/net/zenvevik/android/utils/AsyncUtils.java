/*
 * Wraps AsyncTask so callers pass up to three delegates: one run on the calling thread before the
 * work, one run on a background thread, and one run on the main thread afterwards. In the generic
 * overloads that last delegate receives the background result. Every delegate may be null and is
 * then skipped. The shorter overloads pass null for the missing steps, and executeDelayed posts to
 * the main looper instead of using a task.
 */
package net.zenvevik.android.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class AsyncUtils 
{
	public static <TOutput> void executeAsync(final Delegates.Action0 preTask, 
			final Delegates.Function0<TOutput> task, final Delegates.Action1<TOutput> postTask)
	{
		new AsyncTask<Void, Void, TOutput>() 
		{
			@Override
			protected void onPreExecute()
			{
				if (preTask != null)
					preTask.run();
			};
			
            @Override
            protected TOutput doInBackground(Void... params) 
            {
                // A null task yields a null result, which postTask still receives.
                return task != null ?  task.run() : null;
            }

            @Override
            protected void onPostExecute(TOutput result) 
            {
            	if (postTask != null)
            		postTask.run(result);
            }
        }.execute();
	}
	
	/**
	 * Same as the three-argument form with no pre step.
	 */
	public static <TOutput> void executeAsync(
			final Delegates.Function0<TOutput> task, final Delegates.Action1<TOutput> postTask)
	{
		executeAsync(null, task, postTask);
	}
	
	/**
	 * Same three steps for delegates without a result; postTask runs with no argument once the
	 * action has finished.
	 */
	public static void executeAsync(final Delegates.Action0 preTask,
			final Delegates.Action0 task, final Delegates.Action0 postTask)
	{
		new AsyncTask<Void, Void, Void>() 
		{
			@Override
			protected void onPreExecute()
			{
				if (preTask != null)
					preTask.run();
			};
			
            @Override
            protected Void doInBackground(Void... params) 
            {
                if(task != null)
                	task.run();
                
                return null;
            }

            @Override
            protected void onPostExecute(Void result) 
            {
            	super.onPostExecute(result);
            	if(postTask != null)
            		postTask.run();
            }
        }.execute();
	}
	
	/**
	 * Runs task on the main thread after delayMillis, through a Handler, so that the wait holds
	 * up none of AsyncTask's serial work.
	 */
	public static void executeDelayed(final Delegates.Action0 task, final long delayMillis)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (task != null)
					task.run();
			}
		}, delayMillis);
	}
	
	public static void executeAsync(final Delegates.Action0 task, final Delegates.Action0 postTask)
	{
		executeAsync(null, task, postTask);
	}
	
	public static void executeAsync(final Delegates.Action0 task)
	{
		executeAsync(null, task, null);
	}
}
