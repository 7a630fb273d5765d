/*
 * Base for handlers that turn a binding type into a result of type T.
 */
package net.zenvevik.android.bindings;

public abstract class BindingProcessor<TBindingEnum, T>
{
	public abstract T process(TBindingEnum bindingType);
}
