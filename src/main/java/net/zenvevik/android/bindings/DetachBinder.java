/*
 * Registers methods annotated with DetachInputValue or DetachText and, when run, reads the current
 * text of an EditText or the value of a ValueInputBase and passes it to the method through the
 * target's BindingHelper. Bound methods must return void and take exactly one parameter that
 * accepts CharSequence for text or Object for an input value.
 */
package net.zenvevik.android.bindings;

import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import net.zenvevik.android.bindings.DetachBindingUtils.DetachBindingType;
import net.zenvevik.android.bindings.annotations.detach.DetachInputValue;
import net.zenvevik.android.bindings.annotations.detach.DetachText;
import net.zenvevik.android.widget.inputs.ValueInputBase;

class DetachBinder extends BinderBase<DetachBindingType>
{
	@Override
	protected Class[] getValidReturnTypes(DetachBindingType bindingType)
	{
		return new Class[]
				{
						void.class
				};
	}

	@Override
	protected Class[] getValidParameterTypes(DetachBindingType bindingType)
	{
		return new ParameterTypes().process(bindingType);
	}

	@Override
	protected String getBindingTypeName()
	{
		return "detach";
	}

	@Override
	protected void processAnnotationForBindingCache(Annotation annotation,
	                                                HashMap<String, HashMap<Integer, List<Pair<DetachBindingType, Method>>>> classBindingCache,
	                                                Method method)
	{

		// Both checks run on every annotation, but an annotation has only one type, so at most one
		// entry type is added for it.
		if (annotation.annotationType() == DetachInputValue.class) {
			addAnnotationToBindingCache(classBindingCache, ((DetachInputValue) annotation).tag(),
					method, DetachBindingType.InputValue, ((DetachInputValue) annotation).value());
		}
		if (annotation.annotationType() == DetachText.class) {
			addAnnotationToBindingCache(classBindingCache, ((DetachText) annotation).tag(),
					method, DetachBindingType.Text, ((DetachText) annotation).value());
		}
	}

	@Override
	protected BindingProcessor<DetachBindingType, Void> getExecutor(View view, BindingTarget source, Method method)
	{
		return new DetachBinder.Executor(view, source, method);
	}

	/**
	 * Maps each detach type to its required parameter list; an unknown type gets an empty array,
	 * meaning a method with no parameters.
	 */
	private class ParameterTypes extends DetachBindingUtils.DetachBindingProcessor<Class[]>
	{

		@Override
		protected Class[] processText()
		{
			return new Class[]
					{
							CharSequence.class
					};
		}

		@Override
		protected Class[] processInputValue()
		{
			return new Class[]
					{
							Object.class
					};
		}

		@Override
		protected Class[] processUnknown()
		{
			return new Class[]{};
		}
	}

	private class Executor extends DetachBindingUtils.DetachBindingProcessor<Void>
	{

		View view;
		BindingTarget source;
		Method method;

		public Executor(View view, BindingTarget source, Method method)
		{
			this.view = view;
			this.source = source;
			this.method = method;
		}

		@Override
		protected Void processText()
		{
			// The view must be an EditText or the cast throws; because invoke caches by method, a
			// method bound to two ids runs only once per pass, with the value of the first view
			// reached.
			source.getBindingHelper().invoke(method, ((EditText) view).getText());
			return null;
		}

		@Override
		protected Void processInputValue()
		{
			// The view must be a ValueInputBase; the same once-per-pass caching applies as for
			// text.
			source.getBindingHelper().invoke(method, ((ValueInputBase) view).getValue());
			return null;
		}

		@Override
		protected Void processUnknown()
		{
			return null;
		}
	}

}
