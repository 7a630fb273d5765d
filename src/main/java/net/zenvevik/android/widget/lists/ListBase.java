package net.zenvevik.android.widget.lists;

import java.util.List;

import net.zenvevik.android.components.CommandListener;
import net.zenvevik.android.components.NotifyCommand;
import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;

/**
 * Data-bound list: cloneData shows a copy of a plain list, attachData binds an ObservableList, and
 * refresh redraws from the active data.
 */
public interface ListBase<TItemObject> extends
        CommandListener,
        NotifyCommand,
        NotifyPropertyChange,
        PropertyChangeListener {

    void setEmptyListLayout(int layoutResourceID);

    void refresh();

    void cloneData(List<TItemObject> data);

    void attachData(ObservableList<TItemObject> data);
}
