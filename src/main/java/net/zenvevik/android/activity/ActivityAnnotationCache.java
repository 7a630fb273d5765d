/*
 * Reads the ContentView, FindView and OnClick annotations of an activity class by reflection and
 * keeps the result per class in a static map. getAnnotations returns the stored result or scans on
 * first use. scanAnnotations always rescans and overwrites the entry, so it can be called ahead of
 * time to fill the map.
 */
package net.zenvevik.android.activity;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zenvevik.android.activity.annotations.ContentView;
import net.zenvevik.android.activity.annotations.FindView;
import net.zenvevik.android.activity.annotations.OnClick;

public class ActivityAnnotationCache {

	private static HashMap<Class<? extends Activity>, AnnotationsCache> annotatedActivities = new HashMap<Class<? extends Activity>, AnnotationsCache>();
	
	public static AnnotationsCache scanAnnotations(Class<? extends Activity> clazz) {
		if(annotatedActivities == null) {
			annotatedActivities = new HashMap<Class<? extends Activity>, AnnotationsCache>();
		}
		AnnotationsCache annotationsCache = new AnnotationsCache();

		if (clazz.isAnnotationPresent(ContentView.class)) {
			ContentView annotation = clazz.getAnnotation(ContentView.class);
			annotationsCache.contentView = annotation;
		}

		// getDeclaredFields returns only fields declared on this class, so annotated fields of a
		// superclass are not collected.
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(FindView.class)) {
				// Made accessible here so that private fields can later be assigned by the
				// activity without access errors.
				field.setAccessible(true);
				FindView annotation = field.getAnnotation(FindView.class);
				// A non-View field aborts the whole scan with IllegalStateException, so no entry
				// is stored for that class.
				if(View.class.isAssignableFrom(field.getType()))
					annotationsCache.views.add(new Pair<FindView, Field>(annotation, field));
				else 
					throw new IllegalStateException("Field " + field.getName() + " is not a view");
			}
		}
		
		
		// As with fields, only methods declared on this class are seen; they are made accessible
		// so that private handlers can be invoked later.
		for(Method method : clazz.getDeclaredMethods()) {
            if(method.isAnnotationPresent(OnClick.class)) {
                method.setAccessible(true);
                OnClick annotation = method.getAnnotation(OnClick.class);
                annotationsCache.clickMethods.add(new Pair<OnClick, Method>(annotation, method));
            }
		}
		// Replaces any earlier entry for the same class.
		annotatedActivities.put(clazz, annotationsCache);
		return annotationsCache;
	}
	
	public static class AnnotationsCache {
		
		public ContentView contentView;
		public List<Pair<FindView, Field>> views = new ArrayList<Pair<FindView,Field>>();
		public List<Pair<OnClick, Method>> clickMethods = new ArrayList<Pair<OnClick, Method>>(); 
	}
	
	public static AnnotationsCache getAnnotations(Class<? extends Activity> clazz) {
		if (!annotatedActivities.containsKey(clazz))
			return scanAnnotations(clazz);
		
		return annotatedActivities.get(clazz);
	}
}
