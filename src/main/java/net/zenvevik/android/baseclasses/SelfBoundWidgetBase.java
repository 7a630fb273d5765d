/*
 * Widget whose bound data is the widget itself: setValue stores the value and then notifies
 * property listeners, and getAttachedData returns this, so bindings read the widget's own value.
 */
package net.zenvevik.android.baseclasses;

import android.content.Context;
import android.util.AttributeSet;

import net.zenvevik.android.widget.inputs.ValueInputBase;

public abstract class SelfBoundWidgetBase<TObject> extends
		WidgetBase<SelfBoundWidgetBase> implements ValueInputBase<TObject> {
	
	private TObject value;

	public SelfBoundWidgetBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	@Override
	public TObject getValue() {
		return value;
	}

	@Override
	public void setValue(TObject value) {
		this.value = value;
		propertyChangedHelper.firePropertyChanged();
	}
	
	@Override
	protected SelfBoundWidgetBase getAttachedData() {
		return this;
	}
	
}
