package net.zenvevik.android.widget.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;
import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

/**
 * Reads the list's getData on every call instead of holding its own copy, so it always reflects
 * the list's active data.
 */
public class ListAdapter<TItemObject> extends BaseAdapter {
    private AdaptedListBase<TItemObject> list;
    LayoutInflater inflater;

    public ListAdapter(AdaptedListBase<TItemObject> list) {
        this.list = list;

        inflater = (LayoutInflater) list.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * With no items and an empty layout set, the adapter shows exactly one row, the empty view.
     */
    private boolean isEmptyListView() {
        return ((list.getData().size() == 0) && list.hasEmptyView());
    }

    @Override
    public int getCount() {
        //Consider empty view wrapper when no items to be shown
        return (isEmptyListView()) ? 1 : list.getData().size();
    }

    @Override
    public Object getItem(int position) {
        // The empty-view row has no item.
        return (isEmptyListView()) ? null : list.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewWrapper viewWrapper = null;

        // The empty view is built anew on each call and never recycled.
        if (isEmptyListView())
            viewWrapper = getEmptyViewWrapper(parent);
        else
            viewWrapper = getItemViewWrapper(convertView, parent, position);

        //Returning recycled wrapper's view or initializing an uninitialized one
        return viewWrapper.getView();
    }

    private ViewWrapper getItemViewWrapper(View convertView, ViewGroup parent, int position) {
        ItemViewWrapper<TItemObject> result = null;

        // The recycled view's tag must be its wrapper. A view tagged with the empty wrapper is
        // never reused for an item.
        if (convertView != null)
            if (convertView.getTag().getClass() != ItemViewWrapper.Empty.class) {
                //The recycled view carries its item wrapper as its tag,
                //reuse it if it can still be recycled
                result = (ItemViewWrapper<TItemObject>) convertView.getTag();
                if (result.canRecycle() == false)
                    result = null;
            }

        if (result == null) {
            //If wrapper hasn't been initialized - initialize it
            result = list.createViewWrapper();
            //Wake up the viewWrapper, from now on it's ready to work
            result.initItemViewWrapper(list, inflater, parent);
        }

        //Wrapper initialized, ready to kick out the data
        result.attachData(list.getData().get(position), position, getCount());

        return result;
    }

    private ViewWrapper getEmptyViewWrapper(ViewGroup parent) {
        ItemViewWrapper.Empty result = list.createEmptyViewWrapper();
        // The list receives the empty wrapper's events.
        result.addListener(list);
        //Wake up the viewWrapper, from now on it's ready to work
        result.initItemViewWrapper(list, inflater, parent);
        //Wrapper initialized, ready to kick out the data
        result.attachData(null);

        return result;
    }
}
