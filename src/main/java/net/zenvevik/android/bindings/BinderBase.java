/*
 * Finds and caches, for each target class, the annotated public methods that bind to views,
 * grouped by tag and then by view resource id, and runs them against a target instance on demand.
 * The first executeBindings call for a class triggers processClassBindings, which passes every
 * method annotation to the subclass's processAnnotationForBindingCache. The subclass in turn calls
 * addAnnotationToBindingCache, and an entry is stored only when the method passes the subclass's
 * return and parameter type lists. Execution resolves each id to a view through the target's
 * BindingHelper and hands each stored (binding type, method) pair to an executor built by the
 * subclass.
 */
package net.zenvevik.android.bindings;

import android.util.Pair;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public abstract class BinderBase<TBindingEnum>
{
	/**
	 * Maps class to tag to resource id to a list of (binding type, method) pairs, kept in the
	 * order they were added; entries are built on first use and never removed here.
	 */
	private HashMap<Class, HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>>> bindingCache;

	public BinderBase()
	{
		bindingCache = new HashMap<Class, HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>>>();
	}

	/**
	 * A null target does nothing. A non-null tag that the class declares runs only that tag's
	 * group; a null or undeclared tag runs every group, in HashMap order, so asking for tag "x" on
	 * a class without it runs all of its bindings.
	 */
	public void executeBindings(BindingTarget target, String tag)
	{
		if (target != null) {
			Class objectClass = target.getClass();
			HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>> classBindingCache = getClassBindings(objectClass);

			if (tag != null && classBindingCache.containsKey(tag)) {
				executeBindings(target, classBindingCache.get(tag));
			} else {
				for (String existingTag : classBindingCache.keySet()) {
					executeBindings(target, classBindingCache.get(existingTag));
				}
			}
		}
	}

	/**
	 * Creates the tag map and the id list on first use, then appends; adding the same method twice
	 * for one id stores two pairs, and it then runs twice.
	 */
	private void addAnnotationToBindingCacheImpl(HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>> classBindingCache,
												 String tag, Method method, TBindingEnum bindingType, int resourceId)
	{
		HashMap<Integer, List<Pair<TBindingEnum, Method>>> tagBindingCache;
		if (classBindingCache.containsKey(tag)) {
			tagBindingCache = classBindingCache.get(tag);
		} else {
			tagBindingCache = new HashMap<Integer, List<Pair<TBindingEnum, Method>>>();
			classBindingCache.put(tag, tagBindingCache);
		}

		List<Pair<TBindingEnum, Method>> resourceIdBindingCache;
		if (tagBindingCache.containsKey(resourceId)) {
			resourceIdBindingCache = tagBindingCache.get(resourceId);
		} else {
			resourceIdBindingCache = new ArrayList<Pair<TBindingEnum, Method>>();
			tagBindingCache.put(resourceId, resourceIdBindingCache);
		}

		resourceIdBindingCache.add(new Pair<TBindingEnum, Method>(bindingType, method));

		Logger.i("Added", getBindingTypeName(), "binding of type", bindingType, "for method", method, "to binding list of resource id", resourceId);
	}

	/**
	 * An id whose view lookup returns null is skipped, so none of its methods run; lookups go
	 * through BindingHelper, which caches views per id.
	 */
	private void executeBindings(BindingTarget target, HashMap<Integer, List<Pair<TBindingEnum, Method>>> bindings)
	{
		View view;
		List<Pair<TBindingEnum, Method>> methods;
		for (int id : bindings.keySet()) {
			view = target.getBindingHelper().getViewById(id);
			if (view != null) {
				methods = bindings.get(id);
				for (Pair<TBindingEnum, Method> bindingPair : methods) {
					executeBinding(bindingPair.first, view, target, bindingPair.second);
				}
			}
		}
	}

	/**
	 * Scans a class only when it has no entry yet; later calls reuse the stored maps.
	 */
	private HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>> getClassBindings(Class bindableClass)
	{
		if (!bindingCache.containsKey(bindableClass)) {
			processClassBindings(bindableClass);
		}

		return bindingCache.get(bindableClass);
	}

	/**
	 * Calling this again for a class replaces its cached map with a freshly built one.
	 */
	public void processClassBindings(Class bindableClass)
	{
		Logger.i("Processing", getBindingTypeName(), "bindings for class", bindableClass);

		HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>> classBindingCache
				= new HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>>();

		// Stored before scanning so a class with no annotated methods still gets an empty entry
		// and is not rescanned on the next lookup.
		bindingCache.put(bindableClass, classBindingCache);

		// getMethods returns public methods, including inherited ones, so annotations on
		// non-public methods are never seen.
		Method[] classMethods = bindableClass.getMethods();
		for (int i = 0; i < classMethods.length; i++) {
			processMethodForBindingCache(classBindingCache, classMethods[i]);
		}
	}

	private void processMethodForBindingCache(HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>> classBindingCache,
											  Method method)
	{
		// Only annotations present on the Method object are passed on; each one goes to the
		// subclass independently.
		Annotation[] annotations = method.getDeclaredAnnotations();
		for (int j = 0; j < annotations.length; j++) {
			Annotation annotation = annotations[j];
			processAnnotationForBindingCache(annotation, classBindingCache, method);
		}
	}

	/**
	 * Validates once and then stores one entry per id; an empty id array stores nothing.
	 */
	protected void addAnnotationToBindingCache(HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>> classBindingCache,
											   String tag, Method method, TBindingEnum bindingType, int[] resourceIds)
	{
		if (validateParameterReturnTypes(method, bindingType)) {
			for (int i = 0; i < resourceIds.length; i++) {
				addAnnotationToBindingCacheImpl(classBindingCache, tag, method, bindingType, resourceIds[i]);
			}
		}
	}

	protected void addAnnotationToBindingCache(HashMap<String, HashMap<Integer, List<Pair<TBindingEnum, Method>>>> classBindingCache,
											   String tag, Method method, TBindingEnum bindingType, int resourceId)
	{
		if (validateParameterReturnTypes(method, bindingType)) {
			addAnnotationToBindingCacheImpl(classBindingCache, tag, method, bindingType, resourceId);
		}
	}

	/**
	 * The return type is checked first and the parameters only if it passes; a failure logs the
	 * expected types and returns false, so the method is left out of the cache. The return-type
	 * loop needs no null check, because a null list makes hasValidReturnType succeed.
	 */
	private boolean validateParameterReturnTypes(Method method, TBindingEnum bindingType)
	{
		boolean isValid = false;

		if (!hasValidReturnType(method, bindingType)) {
			List<String> messageParts = new ArrayList<String>();
			messageParts.add("Ignoring");
			messageParts.add(getBindingTypeName());
			messageParts.add("binding of type");
			messageParts.add(bindingType.toString());
			messageParts.add("to method");
			messageParts.add(method.toString());
			messageParts.add("because its return type is not valid for given binding (e xpected either of");

			for (Class c : getValidReturnTypes(bindingType)) {
				messageParts.add(c.toString());
			}

			messageParts.add(")");

			Logger.i((Object[]) messageParts.toArray());
		} else if (!hasValidParameterTypes(method, bindingType)) {
			List<String> messageParts = new ArrayList<String>();
			messageParts.add("Ignoring");
			messageParts.add(getBindingTypeName());
			messageParts.add("binding of type");
			messageParts.add(bindingType.toString());
			messageParts.add("to method");
			messageParts.add(method.toString());
			messageParts.add("because its parameter types are not valid for given binding (" +
					" expected ");

			Class[] validParameterTypes = getValidParameterTypes(bindingType);
			if (validParameterTypes != null) {
				for (Class c : validParameterTypes) {
					messageParts.add(c.toString());
				}
			}

			messageParts.add(")");

			Logger.i((Object[]) messageParts.toArray());
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * A null list accepts any return type. Otherwise the method's return type must be assignable
	 * to at least one listed type: against {void.class} a void method passes and an int method
	 * fails.
	 */
	private boolean hasValidReturnType(Method method, TBindingEnum bindingType)
	{
		boolean isValid = true;

		Class[] validReturnTypes = getValidReturnTypes(bindingType);
		if (validReturnTypes != null) {
			Class<?> methodReturnType = method.getReturnType();
			isValid = false;

			for (int i = 0; i < validReturnTypes.length; i++) {
				if (validReturnTypes[i].isAssignableFrom(methodReturnType)) {
					isValid = true;
					break;
				}
			}
		}
		return isValid;
	}

	/**
	 * A null list means no parameters. Counts must match, and each declared parameter must accept
	 * the listed type, not the reverse: for listed CharSequence, an Object parameter passes and a
	 * String parameter fails.
	 */
	private boolean hasValidParameterTypes(Method method, TBindingEnum bindingType)
	{
		boolean isValid = false;

		Class[] validParameterTypes = getValidParameterTypes(bindingType);
		if (validParameterTypes == null) {
			validParameterTypes = new Class[0];
		}

		Class<?>[] methodParameterTypes = method.getParameterTypes();

		if (validParameterTypes.length == methodParameterTypes.length) {
			isValid = true;
			for (int i = 0; i < validParameterTypes.length; i++) {
				if (!methodParameterTypes[i].isAssignableFrom(validParameterTypes[i])) {
					isValid = false;
					break;
				}
			}
		}

		return isValid;
	}

	/**
	 * A new executor is built for every single binding run.
	 */
	private void executeBinding(TBindingEnum bindingType, View view, BindingTarget source, Method method)
	{
		getExecutor(view, source, method).process(bindingType);
	}

	/**
	 * Word used in log messages to name this binder.
	 */
	protected abstract String getBindingTypeName();

	/**
	 * Parameter types a bound method must accept, in order; null is treated as none.
	 */
	protected abstract Class[] getValidParameterTypes(TBindingEnum bindingType);

	/**
	 * Types the return type must be assignable to; null accepts any.
	 */
	protected abstract Class[] getValidReturnTypes(TBindingEnum bindingType);

	/**
	 * Must call addAnnotationToBindingCache for each annotation it recognises and ignore the rest.
	 */
	protected abstract void processAnnotationForBindingCache(Annotation annotation,
															 HashMap<String, HashMap<Integer,
																	 List<Pair<TBindingEnum, Method>>>> classBindingCache,
															 Method method);

	/**
	 * Builds the processor that carries out one binding for a view, target and method.
	 */
	protected abstract BindingProcessor<TBindingEnum, Void> getExecutor(View view, BindingTarget source, Method method);

}
