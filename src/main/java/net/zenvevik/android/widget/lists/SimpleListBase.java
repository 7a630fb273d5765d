/*
 * Vertical LinearLayout that turns a list into one child view per item, each built by the
 * subclass's ItemViewWrapper, or inflates an empty layout when there are no items. Data comes
 * either from an attached ObservableList, which this view listens to and redraws for on each
 * change that list issues, or from a private copy made by cloneData. When attached to a window it
 * sends commands to the nearest CommandListener ancestor or to the context. In edit mode it fills
 * itself with null sample items after inflation.
 */
package net.zenvevik.android.widget.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zenvevik.android.R;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.CommandListener;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.CommandHelper;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public abstract class SimpleListBase<TItemObject> extends LinearLayout
		implements ListBase<TItemObject> {	
	/**
	 * Layout resource shown when the list is empty. 0 means none, and it is also the value used
	 * when the XML attribute is missing.
	 */
	private int emptyListLayout;

	protected PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);
	private CommandHelper commandHelper = new CommandHelper(this);

	/**
	 * Called once per item on each refresh, and each returned wrapper's view becomes its own
	 * child.
	 */
	protected abstract ItemViewWrapper<TItemObject> getItemViewWrapper();

	// Attached observable data, or else a private copy of cloned data
	private ObservableList<TItemObject> externalData;
	/**
	 * Never null, so getData always returns a list. It is emptied whenever external data is
	 * attached.
	 */
	private List<TItemObject> internalData = new ArrayList<TItemObject>();

	public SimpleListBase(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MReadyLists);

		setEmptyListLayout(a.getResourceId(
				R.styleable.MReadyLists_emptyListLayout, 0));

		a.recycle();

		setOrientation(LinearLayout.VERTICAL);
	}	
	/**
	 * Number of null sample items supplied by loadData in edit mode.
	 * Feel free to override this value.
	 */
	protected int getEditModeNumItems() {
		return 2;
	}

	/**
	 * Loads the data to show. By default returns getEditModeNumItems()
	 * null items in edit mode and null otherwise.
	 */
	protected List<TItemObject> loadData() {
		return isInEditMode() ? Collections.nCopies(getEditModeNumItems(), (TItemObject)null) : null;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// register with the nearest ancestor that listens for commands
		ViewParent p = getParent();

		// Stops at the first listener found, so only one is registered per call.
		while (p != null) {
			if (p instanceof CommandListener) {
				this.addListener((CommandListener) p);
				return;
			}

			p = p.getParent();
		}

		// otherwise, try the host context
		Context ctx = getContext();
		if (ctx instanceof CommandListener) {
			this.addListener((CommandListener) ctx);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (this.isInEditMode()) {
			loadAndAttachData();
		}
	}
	
	private List<TItemObject> getData() {
		return externalData != null ? externalData : internalData;
	}
	/**
	 * Loads data through loadData and clones it into the list.
	 */
	public final void loadAndAttachData() {
		List<TItemObject> dataToAttach = loadData();
		cloneData(dataToAttach);
	}
	@Override
	public final void cloneData(List<TItemObject> data) {
		if (externalData != null) {
			externalData.removeListener(this);
		}
		externalData = null;
		internalData.clear();
		if (data != null) {
			internalData.addAll(data);
		}
		refresh();
	}

	public void attachData(ObservableList<TItemObject> data) {
		// Unregisters from the previous list before registering with the new one, so reattaching
		// the same list removes and then re-adds this view. Null falls back to the cleared
		// internal list.
		if (externalData != null) {
			externalData.removeListener(this);
		}
		externalData = data;
		if (externalData != null) {
			externalData.addListener(this);
		}
		internalData.clear();
		refresh();
	}

	// Set your custom empty view
	public void setEmptyListLayout(int emptyId) {
		emptyListLayout = emptyId;
	}

	// Rebuilds one child view per item, or the empty layout if there are none
	public void refresh() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Every refresh discards all children and rebuilds them, so the work grows with the item
		// count.
		this.removeAllViews();

		List<TItemObject> data = getData();
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				TItemObject item = data.get(i);

				ItemViewWrapper<TItemObject> viewWrapper = getItemViewWrapper();
				viewWrapper.initItemViewWrapper(this, inflater, this);
				// Passes the position and the total. With three items the wrappers get (item, 0,
				// 3), (item, 1, 3) and (item, 2, 3).
				viewWrapper.attachData(item, i, data.size());

				ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				viewWrapper.getView().setLayoutParams(lp);
				this.addView(viewWrapper.getView());
			}
		} else if (emptyListLayout != 0) {
			// Inflates the empty layout straight into this view, right after all children were
			// removed.
			inflate(this.getContext(), emptyListLayout, this);
		}

	}

	public void commandDispatched(Command command) {
		commandHelper.dispatchCommand(command);
	}

	public void addListener(CommandListener listener) {
		this.commandHelper.addListener(listener);
	}

	public void removeListener(CommandListener listener) {
		this.commandHelper.removeListener(listener);
	}

	public void addListener(PropertyChangeListener listener) {
		propertyChangedHelper.addListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		propertyChangedHelper.removeListener(listener);
	}

	@Override
	public void propertyChanged(PropertyChange event) {
		// Refreshes only for events whose issuer is the attached list. With nothing attached, the
		// check is made against null.
		if (event.confirmIssuer(externalData)) {

			refresh();
		}
	}

}
