/*
 * A GridView base that feeds a shared ListAdapter from either a private copy of a list (cloneData)
 * or an attached ObservableList (attachData); getData picks whichever is active. The adapter is
 * installed only on the first non-null data, and refresh then notifies it. On attach to a window
 * the view registers the nearest ancestor that is a CommandListener, or else its context, and
 * passes on commands it receives. In the layout editor it fills itself with three null placeholder
 * items.
 */
package net.zenvevik.android.widget.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.GridView;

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

public abstract class GridViewBase<TItemObject> extends GridView implements AdaptedListBase<TItemObject> {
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
    /**
     * Zero means no empty-list layout, so an empty list shows no placeholder row.
     */
    private int emptyListLayout;

    public GridViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public GridViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        propertyChangedHelper = new PropertyChangedHelper(this);
        commandHelper = new CommandHelper(this);

        // The adapter gets its LayoutInflater from this view's context right away, which works
        // because the View constructor has already run.
        listAdapter = new ListAdapter<TItemObject>(this);
        listAdapterSet = false;
        internalData = new ArrayList<TItemObject>();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MReadyLists);
        emptyListLayout = typedArray.getResourceId(R.styleable.MReadyLists_emptyListLayout, 0);
        typedArray.recycle();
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

        //Finally, listen to the activity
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
        // Any attached list is dropped and the given items are copied, so later changes to the
        // caller's list are not shown. Null data leaves the grid empty and, before any data,
        // leaves the adapter unset.
        this.externalData = null;
        internalData.clear();

        if (data != null) {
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
        this.externalData = data;
        internalData.clear();

        // With null, the external list is cleared too, so getData falls back to the now-empty
        // internal list.
        if (data != null) {
            if (listAdapterSet == false) {
                listAdapterSet = true;
                setAdapter(listAdapter);
            }
        }

        refresh();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Gives the layout editor placeholder rows to draw.
        if (isInEditMode())
            loadAndAttachData();
    }

    @Override
    public void propertyChanged(PropertyChange evt) {
        // Only changes issued by the attached list trigger a refresh; all other events are
        // ignored.
        if (evt.confirmIssuer(externalData))
            refresh();
    }

    protected int getEditModeNumItems() {
        return 3;
    }

    protected List<TItemObject> loadData() {
        List<TItemObject> data = null;

        // Example: with three items this yields an immutable list of three nulls, so the adapter
        // reports three rows whose item wrappers get null. Outside edit mode the result is null,
        // which clears the grid.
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
