package net.zenvevik.android.widget.viewwrappers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.widget.lists.ListBase;

/**
 * 
 * Base item view wrapper for list items
 *
 * @param <TItemObject> item model type
 */
public abstract class ItemViewWrapper<TItemObject> extends ViewWrapper<TItemObject> {

    protected ListBase list;
    private int position;
    private int numItems;
    
    /**
     * Attaches item object and corresponding position to the view wrapper
     * @param object list model object
     * @param position item position
     * @param numItems number of items in the list
     */
    public final void attachData(TItemObject object, int position, int numItems) {
        // Position and count are stored before super.attachData because that call binds right
        // away, and bindings may read getPosition(), isFirst() or isLast().
        this.position = position;
        this.numItems = numItems;
        super.attachData(object);
    }        
    
    public final void initItemViewWrapper(ListBase list, LayoutInflater inflater, ViewGroup parent) {
        this.list = list;
        // This wrapper's commands are forwarded to the list.
        addListener(this.list);
        // The cast registers this wrapper as a PropertyChangeListener, since it is also a
        // CommandListener.
        this.list.addListener((PropertyChangeListener) this);
        // attachToRoot is false, so the view is returned detached and the list attaches it itself.
        // The parent only supplies layout params.
        View itemView = inflater.inflate(getLayoutId(), parent, false);
        initComponents(itemView);        
    }  
    
    /**
     * @return layout resource id inflated for the item
     */
    public abstract int getLayoutId();   
    
    /**
     * @return item position
     */
    protected int getPosition() {
        return position;
    }
    
    /**
     * @return true if item is alternate (odd)
     */
    protected boolean isAlternate() {
        // Positions 1, 3 and 5 are alternate. A negative odd position gives -1 here, so it reads
        // as not alternate.
        return position % 2 == 1;
    }
    
    /**
     * @return true if item is first
     */
    protected boolean isFirst() {
        return position == 0;
    }
    
    /**
     * @return true if item is last
     */
    protected boolean isLast() {
        // With numItems 5, only position 4 is last. Before any attachData both fields are 0, so
        // isFirst() is true and isLast() is false.
        return position == numItems - 1;
    }

    /**
     * @return number of items in the list
     */
    public int getNumItems() {
        return numItems;
    }    

    
    /**
     * Empty item view wrapper, use when you do not have any list object
     */
    public static class Empty extends ItemViewWrapper<Void> {

        int layoutId;
        
        public Empty(int layoutId) {
            this.layoutId = layoutId;
        }
        
        @Override
        public int getLayoutId() {
            return layoutId;
        }
        
        @Override
        public final boolean canRecycle() {
            // Empty rows are never recycled, and subclasses cannot change that.
            return false;
        }
    }
}
