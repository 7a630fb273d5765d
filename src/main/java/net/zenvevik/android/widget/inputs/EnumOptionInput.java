/*
 * An option input for enum constants that orders the choices by declaration order through
 * Enum.compareTo and lets callers set the constants together with an optional display formatter.
 */
package net.zenvevik.android.widget.inputs;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Comparator;

public class EnumOptionInput<TEnum extends Enum<TEnum>> extends OptionInput<TEnum> {

	public EnumOptionInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The comparator triggers setDisplayedData, which needs the values list that exists only
		// outside edit mode.
		if(!isInEditMode()) {
			setComparator(new Comparator<TEnum>() {
				@Override
				public int compare(TEnum lhs, TEnum rhs) {
					return lhs.compareTo(rhs);
				}
			});
		}
	}
	
	public void setContent(Class<TEnum> enumClass, TEnum[] values) {
		setContent(enumClass, values, null);
	}
	
	public void setContent(Class<TEnum> enumClass, TEnum[] values, ValueFormatter<TEnum> stringConverter) {
		// A null converter leaves the current formatter in place.
		if(stringConverter != null) {
			setFormatter(stringConverter);
		}
		
		setContent(values);
	}
	
}
