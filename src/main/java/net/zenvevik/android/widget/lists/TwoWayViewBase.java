/*
 * TwoWayView whose items come from one shared ListAdapter, fed either by an attached
 * ObservableList it listens to or by a private copy made with cloneData; getData picks whichever
 * is active. The adapter is installed only when the first non-null data arrives, and refresh asks
 * it to redraw only after that. The empty layout id is exposed through hasEmptyView and
 * createEmptyViewWrapper. Commands are forwarded to the nearest CommandListener ancestor or to the
 * context.
 */
package net.zenvevik.android.widget.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewParent;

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

import org.lucasr.twowayview.TwoWayView;

/**
 * TwoWayView backed by a ListAdapter that shows either attached observable
 * data or a cloned copy of a plain list.
 */
public abstract class TwoWayViewBase<TItemObject> extends TwoWayView
		implements AdaptedListBase<TItemObject> {

	private int emptyListLayout;

	protected PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(
			this);
	protected CommandHelper commandHelper = new CommandHelper(this);

	/**
	 * Created once and reused. It is set on the view at most one time, which listAdapterSet
	 * tracks.
	 */
	private ListAdapter<TItemObject> listAdapter = new ListAdapter<TItemObject>(
			this);
	private boolean listAdapterSet = false;
	private ObservableList<TItemObject> externalData;
	private List<TItemObject> internalData = new ArrayList<TItemObject>();

	public TwoWayViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MReadyLists);

		setEmptyListLayout(a.getResourceId(
				R.styleable.MReadyLists_emptyListLayout, 0));

		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		// Applies the subclass's fixed orientation before the superclass finishes inflation.
		Orientation orientation = getOrientation();
		setOrientation(orientation);

		super.onFinishInflate();

		if (this.isInEditMode()) {
			loadAndAttachData();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// register with the nearest ancestor that listens for commands
		ViewParent p = getParent();

		// Only the first CommandListener found up the parent chain is registered.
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
	public abstract Orientation getOrientation();

	// Returns the attached observable data, or else the cloned copy
	public final List<TItemObject> getData() {
		return externalData != null ? externalData : internalData;
	}

	@Override
	public boolean hasEmptyView() {
		return getEmptyListLayout() != 0;

	}

	/**
	 * Creates an empty view wrapper for the empty layout id, or null if no
	 * empty layout is set.
	 */
	@Override
	public ItemViewWrapper.Empty createEmptyViewWrapper() {
		// Builds a new wrapper on each call.
		return getEmptyListLayout() == 0 ? null : 
			new ItemViewWrapper.Empty(getEmptyListLayout());
	}

	@Override
	public int getEmptyListLayout() {
		return emptyListLayout;
	}

	@Override
	public void setEmptyListLayout(int emptyListLayout) {
		this.emptyListLayout = emptyListLayout;
	}

	/**
	 * Refresh method override to notify underlying ListAdapter
	 * that data set has changed.
	 */
	@Override
	public void refresh() {
		// Until some data has installed the adapter there is nothing to notify, so this does
		// nothing.
		if (listAdapterSet) {
			listAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public final void cloneData(List<TItemObject> data) {
		if (externalData != null) {
			externalData.removeListener(this);
		}
		externalData = null;
		internalData.clear();
		// A null list leaves the adapter unset, so a view that has never received data keeps no
		// adapter.
		if (data != null) {
			internalData.addAll(data);
			if (!listAdapterSet) {
				listAdapterSet = true;
				setAdapter(listAdapter);
			}
		}
		refresh();
	}

	@Override
	public void attachData(ObservableList<TItemObject> data) {
		// Unregisters from the previous list before switching. With null data, an adapter that was
		// never installed stays unset, and one already installed is kept and shown the empty
		// internal list.
		if (externalData != null) {
			externalData.removeListener(this);
		}
		externalData = data;
		if (externalData != null) {
			externalData.addListener(this);
		}
		internalData.clear();

		if (data != null && !listAdapterSet) {
			listAdapterSet = true;
			setAdapter(listAdapter);
		}
		refresh();
	}

	@Override
	public void propertyChanged(PropertyChange event) {
		// Ignores events that the attached list did not issue.
		if (event.confirmIssuer(externalData)) {
			refresh();
		}
	}

	protected int getEditModeNumItems() {
		return 2;
	}

	protected List<TItemObject> loadData() {
		// In edit mode this gives two null items by default, so layout previews show sample rows.
		// At run time it gives null, which cloneData turns into an empty list.
		return isInEditMode() ? Collections.nCopies(getEditModeNumItems(),
				(TItemObject) null) : null;
	}

	/**
	 * Loads data through loadData and clones it into the list.
	 */
	public final void loadAndAttachData() {
		List<TItemObject> dataToAttach = loadData();
		cloneData(dataToAttach);
	}

	@Override
	public void addListener(PropertyChangeListener listener) {
		propertyChangedHelper.addListener(listener);
	}

	@Override
	public void removeListener(PropertyChangeListener listener) {
		propertyChangedHelper.removeListener(listener);
	}

	@Override
	public void commandDispatched(Command command) {
		// Uses redispatchCommand rather than the dispatchCommand call made by SimpleListBase.
		this.commandHelper.redispatchCommand(command);
	}

	@Override
	public void addListener(CommandListener listener) {
		this.commandHelper.addListener(listener);
	}

	@Override
	public void removeListener(CommandListener listener) {
		this.commandHelper.removeListener(listener);
	}

}
