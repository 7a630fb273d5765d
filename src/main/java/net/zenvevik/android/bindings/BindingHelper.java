/*
 * Per-target helper that caches view lookups by id and the results of bound method calls, and
 * starts bind and unbind passes through Binder. The constructor chosen decides where views are
 * found: an activity, a fragment's rootView, or a given root view. Each bind or unbind clears the
 * result cache first, and the isBinding flag makes a call made while a pass is running return at
 * once.
 */
package net.zenvevik.android.bindings;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;

import net.zenvevik.android.baseclasses.MRActivityBase;
import net.zenvevik.android.baseclasses.MRActivityBaseMap;
import net.zenvevik.android.baseclasses.MRFragmentActivityBase;
import net.zenvevik.android.baseclasses.MRFragmentBase;

public class BindingHelper
{
	/**
	 * Keyed by Method alone and cleared only when a pass starts, so within one pass a method runs
	 * once and every later call returns its first result, whatever parameters are passed.
	 */
	private HashMap<Method, Object> bindingCache;
	/**
	 * Never cleared, and null results are stored too, so a view missing at its first lookup stays
	 * null for the helper's lifetime.
	 */
	private HashMap<Integer, View> viewCache;

	private MRFragmentBase fragment;
	private Activity activity;
	private View rootView;

	private BindingTarget bindingTarget;
	private boolean isBinding;

	public BindingHelper(MRActivityBase activity)
	{
		this.bindingCache = new HashMap<Method, Object>();
		this.viewCache = new HashMap<Integer, View>();
		this.isBinding = false;

		this.bindingTarget = activity;
		this.activity = activity;
	}

	public BindingHelper(MRActivityBaseMap activity)
	{
		this.bindingCache = new HashMap<Method, Object>();
		this.viewCache = new HashMap<Integer, View>();
		this.isBinding = false;

		this.bindingTarget = activity;
		this.activity = activity;
	}

	public BindingHelper(MRFragmentActivityBase activity)
	{
		this.bindingCache = new HashMap<Method, Object>();
		this.viewCache = new HashMap<Integer, View>();
		this.isBinding = false;

		this.bindingTarget = activity;
		this.activity = activity;
	}

	public BindingHelper(MRFragmentBase fragment)
	{
		this.bindingCache = new HashMap<Method, Object>();
		this.viewCache = new HashMap<Integer, View>();
		this.isBinding = false;

		this.bindingTarget = fragment;
		this.fragment = fragment;
	}

	/**
	 * With no activity or fragment, lookups use rootView, which must then be non-null for any id
	 * other than -1 to resolve.
	 */
	public BindingHelper(BindingTarget bindingTarget, View rootView)
	{
		this.bindingCache = new HashMap<Method, Object>();
		this.viewCache = new HashMap<Integer, View>();
		this.isBinding = false;

		this.bindingTarget = bindingTarget;
		this.rootView = rootView;
	}

	/**
	 * Example: the first call with method m and value "a" runs m and stores its result; a second
	 * call with "b" in the same pass returns that stored result without running m.
	 */
	public Object invoke(Method method, Object... parameters)
	{
		Object result;
		if (bindingCache.containsKey(method)) {
			result = bindingCache.get(method);
		} else {
			result = Binder.invoke(bindingTarget, method, parameters);
			bindingCache.put(method, result);
		}

		return result;
	}

	/**
	 * Id -1 gives null for an activity or a fragment, but the root view itself in root-view mode;
	 * a fragment whose rootView is still null yields null, which is then cached for that id.
	 */
	public View getViewById(int id)
	{
		View result;
		if (viewCache.containsKey(id)) {
			result = viewCache.get(id);
		} else {
			if (activity != null) {
				if (id == -1) {
					result = null;
				} else {
					result = activity.findViewById(id);
				}
			} else if (fragment != null) {
				if (id == -1) {
					result = null;
				} else {
					if (fragment.rootView != null) {
						result = fragment.rootView.findViewById(id);
					} else {
						result = null;
					}
				}
			} else {
				if (id == -1) {
					result = rootView;
				} else {
					result = rootView.findViewById(id);
				}
			}

			viewCache.put(id, result);
		}

		return result;
	}

	/**
	 * The flag is cleared only after Binder.bind returns, so if that call throws, later bind and
	 * unbind calls on this helper return without doing anything.
	 */
	public void bind()
	{
		if (!this.isBinding) {
			this.isBinding = true;
			this.bindingCache.clear();
		} else {
			return;
		}

		Binder.bind(bindingTarget);
		this.isBinding = false;
	}

	/**
	 * Same guard and cache reset as bind(), limited to the given tag.
	 */
	public void bind(String tag)
	{
		if (!this.isBinding) {
			this.isBinding = true;
			this.bindingCache.clear();
		} else {
			return;
		}

		Binder.bind(bindingTarget, tag);
		this.isBinding = false;
	}

	/**
	 * Uses the same guard as binding, so an unbind requested during a bind pass is dropped.
	 */
	public void unbind()
	{
		if (!this.isBinding) {
			this.isBinding = true;
			this.bindingCache.clear();
		} else {
			return;
		}

		Binder.unbind(bindingTarget);
		this.isBinding = false;
	}

	public void unbind(String tag)
	{
		if (!this.isBinding) {
			this.isBinding = true;
			this.bindingCache.clear();
		} else {
			return;
		}

		Binder.unbind(bindingTarget, tag);
		this.isBinding = false;
	}
}
