/*
 * Defines the two detach binding types and a processor base that sends each type to its own
 * handler method.
 */
package net.zenvevik.android.bindings;

public class DetachBindingUtils
{
	public static enum DetachBindingType
	{
		InputValue, Text
	}

	public static abstract class DetachBindingProcessor<T> extends BindingProcessor<DetachBindingType, T>
	{
		@Override
		public T process(DetachBindingType attachBindingType)
		{
			T result;
			// A null type throws NullPointerException here, as it does in any switch over an enum.
			switch (attachBindingType) {
				case InputValue:
					result = processInputValue();
					break;
				case Text:
					result = processText();
					break;
				// Runs only for a constant not listed above; with the two current constants it is
				// never reached.
				default:
					result = processUnknown();
					break;
			}

			return result;
		}

		protected abstract T processInputValue();

		protected abstract T processText();

		protected abstract T processUnknown();
	}
}
