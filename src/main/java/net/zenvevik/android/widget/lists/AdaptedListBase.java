/*
 * Contract the list adapter uses to reach its host list: the context for inflation, the current
 * data, the factories for item and empty-placeholder wrappers, and the empty layout resource.
 */
package net.zenvevik.android.widget.lists;

import android.content.Context;

import java.util.List;

import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public interface AdaptedListBase<TItemObject> extends ListBase<TItemObject> {

    Context getContext();

    List<TItemObject> getData();

    boolean hasEmptyView();

    ItemViewWrapper.Empty createEmptyViewWrapper();

    ItemViewWrapper<TItemObject> createViewWrapper();

    int getEmptyListLayout();

}
