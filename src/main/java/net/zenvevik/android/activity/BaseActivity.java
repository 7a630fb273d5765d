/*
 * After the framework's onCreate, applies the cached annotations of the concrete subclass. It sets
 * the annotated layout, assigns each annotated field from findViewById, and attaches a click
 * listener that invokes each annotated method reflectively. The layout has to be set first,
 * because the lookups search it.
 */
package net.zenvevik.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zenvevik.android.activity.annotations.FindView;
import net.zenvevik.android.activity.annotations.OnClick;
import net.zenvevik.android.utils.Logger;

public class BaseActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		scanAnnotations(this);
	}

	private void scanAnnotations(final BaseActivity activity) {
		ActivityAnnotationCache.AnnotationsCache annotationsCache = ActivityAnnotationCache.getAnnotations(activity.getClass());
		if (annotationsCache.contentView != null)
			activity.setContentView(annotationsCache.contentView.value());
		
		for(Pair<FindView, Field> pair : annotationsCache.views) {
			try {
				// findViewById gives null when the id is not in the layout, and the field then
				// holds null.
				pair.second.set(activity, activity.findViewById(pair.first.value()));
			} catch (IllegalAccessException e) {
				Logger.e(e);
			}
		}

		for(Pair<OnClick, Method> pair : annotationsCache.clickMethods) {
			// If the id is absent this is null, and setting the listener on it throws
			// NullPointerException.
			View view = activity.findViewById(pair.first.value());
			final Method method = pair.second;
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try {
						// A method with any parameters receives the clicked view as its only
						// argument; a method without parameters is called with none.
						if(method.getParameterTypes().length > 0)
							method.invoke(activity, view);
						else 
							method.invoke(activity);
					} catch (IllegalAccessException e) {
						Logger.e(e);
					} catch (InvocationTargetException e) {
						// An exception thrown by the handler is rethrown unchecked with the
						// original as its cause, so it propagates instead of only being logged.
						throw new IllegalStateException(e);
					}
				}
			});
		}
	}
	
}
