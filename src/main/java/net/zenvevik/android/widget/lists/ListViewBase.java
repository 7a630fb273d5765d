/*
 * A ListView base that feeds a shared ListAdapter from either a private copy of a list (cloneData)
 * or an attached ObservableList it subscribes to (attachData); getData picks whichever is active.
 * Optional header and footer layouts named in attributes are inflated once, after inflation
 * finishes and before any adapter is set. The adapter is installed on the first non-null data, and
 * refresh notifies it. On attach to a window the nearest ancestor that is a CommandListener, or
 * else the context, receives redispatched commands. In the layout editor two null placeholder
 * items are shown.
 */
package net.zenvevik.android.widget.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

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

public abstract class ListViewBase<TItemObject> extends ListView implements AdaptedListBase<TItemObject> {

    protected PropertyChangedHelper propertyChangedHelper;
    protected CommandHelper commandHelper;

    private ListAdapter<TItemObject> listAdapter;
    /**
     * The adapter is not set until data first arrives, so refresh does nothing before then.
     */
    private boolean listAdapterSet;
    /**
     * One list for the whole life of the view; it is cleared and refilled, never replaced.
     */
    private List<TItemObject> internalData;
    private ObservableList<TItemObject> externalData;
    private int headerLayout;
    private int footerLayout;
    /**
     * Zero means no empty-list layout, so an empty list shows no placeholder row.
     */
    private int emptyListLayout;

    /**
     * Only a three-argument constructor exists, so subclasses must pass a default style.
     */
    public ListViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        propertyChangedHelper = new PropertyChangedHelper(this);
        commandHelper = new CommandHelper(this);

        // The adapter gets its LayoutInflater from this view's context right away, which works
        // because the ListView constructor has already run.
        listAdapter = new ListAdapter<TItemObject>(this);
        listAdapterSet = false;
        internalData = new ArrayList<TItemObject>();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MReadyLists);
        setEmptyListLayout(typedArray.getResourceId(R.styleable.MReadyLists_emptyListLayout, 0));
        headerLayout = typedArray.getResourceId(R.styleable.MReadyLists_headerLayout, 0);
        footerLayout = typedArray.getResourceId(R.styleable.MReadyLists_footerLayout, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //Header and footer are fixed parts of the list,
        //so they are inflated and added only once here

        if (headerLayout != 0) {
            // Inflated with no parent, so the header root's layout parameters are ignored and
            // ListView applies its own.
            View headerView = ((LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(headerLayout, null);
            // Added before any setAdapter call, which older platform versions require for header
            // and footer views.
            addHeaderView(headerView);
        }

        if (footerLayout != 0) {
            View footerView = ((LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(footerLayout, null);
            addFooterView(footerView);
        }

        // Runs after the header and footer are added, so the preview shows them together with
        // placeholder rows.
        if (isInEditMode())
            loadAndAttachData();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //Listen to the nearest ancestor that handles commands
        for (ViewParent ancestor = getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            if (ancestor instanceof CommandListener) {
                addListener((CommandListener) ancestor);
                return;
            }
        }

        Context activity = getContext();
        if (activity instanceof CommandListener)
            addListener((CommandListener) activity);
    }

    @Override
    public final List<TItemObject> getData() {
        // Returns the live attached list when there is one, else the internal copy.
        return (externalData != null) ? externalData : internalData;
    }

    @Override
    public boolean hasEmptyView() {
        return (getEmptyListLayout() != 0);
    }

    @Override
    public ItemViewWrapper.Empty createEmptyViewWrapper() {
        // Null when there is no empty layout; the adapter asks only when hasEmptyView is true.
        if (getEmptyListLayout() == 0)
            return null;

        return new ItemViewWrapper.Empty(getEmptyListLayout());
    }

    @Override
    public int getEmptyListLayout() {
        return emptyListLayout;
    }

    @Override
    public void setEmptyListLayout(int emptyListLayout) {
        this.emptyListLayout = emptyListLayout;
    }

    @Override
    public void refresh() {
        if (listAdapterSet)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    public final void cloneData(List<TItemObject> data) {
        // Unsubscribing first stops the old observable list from refreshing this view after it is
        // replaced by a copy.
        if (externalData != null)
            externalData.removeListener(this);

        this.externalData = null;
        internalData.clear();

        if (data != null) {
            // Items are copied, so later changes to the caller's list are not shown until
            // cloneData runs again.
            internalData.addAll(data);
            if (listAdapterSet == false) {
                listAdapterSet = true;
                setAdapter(listAdapter);
            }
        }
        refresh();
    }

    @Override
    public void attachData(ObservableList<TItemObject> data) {
        // Old subscription removed before switching, so only the current list's changes reach
        // propertyChanged.
        if (externalData != null)
            externalData.removeListener(this);

        this.externalData = data;

        if (externalData != null)
            externalData.addListener(this);

        // With null data, getData falls back to this now-empty internal list.
        internalData.clear();

        if (data != null) {
            if (listAdapterSet == false) {
                listAdapterSet = true;
                setAdapter(listAdapter);
            }
        }

        refresh();
    }

    @Override
    public void propertyChanged(PropertyChange evt) {
        // Events from a list this view is no longer attached to fail this check and are ignored.
        if (evt.confirmIssuer(externalData))
            refresh();
    }

    protected int getEditModeNumItems() {
        return 2;
    }

    protected List<TItemObject> loadData() {
        List<TItemObject> data = null;

        // Example: this yields an immutable list of two nulls, so the adapter reports two rows
        // whose item wrappers get null. Outside edit mode the result is null, which clears the
        // list.
        if (isInEditMode())
            data = Collections.nCopies(getEditModeNumItems(), (TItemObject) null);

        return data;
    }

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
        // Commands arriving from item views are passed on to this view's own command listeners.
        commandHelper.redispatchCommand(command);
    }

    @Override
    public void addListener(CommandListener listener) {
        commandHelper.addListener(listener);
    }

    @Override
    public void removeListener(CommandListener listener) {
        commandHelper.removeListener(listener);
    }
}
