/*
 * Abstract FrameLayout widget that inflates its own layout into itself, hands the inflated
 * children to a ViewWrapper and then attaches the subclass's data to it. The constructor calls
 * createViewWrapper, so that override runs before any subclass field initializers. The widget
 * listens to its wrapper and redispatches each command it receives through commandHelper. While
 * attached to a window, it also adds the nearest CommandListener ancestor, or failing that its
 * context, as a command listener.
 */
package net.zenvevik.android.baseclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.CommandListener;
import net.zenvevik.android.components.NotifyCommand;
import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.CommandHelper;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;
import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

public abstract class WidgetBase<TObject> extends FrameLayout implements NotifyCommand, CommandListener, NotifyPropertyChange {

    private IMRActivityBase activityBase;
    private CommandListener attachedListener;
    /**
     * Set on the first onFinishInflate so that inflation, initComponents and attachData happen
     * once; later calls only reach the superclass.
     */
    private boolean mAlreadyInflated_ = false;

    protected CommandHelper commandHelper = new CommandHelper(this);
    protected PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);
    protected ViewWrapper<TObject> viewWrapper;


    public WidgetBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (context instanceof IMRActivityBase) {
            activityBase = (IMRActivityBase) context;
        }

        viewWrapper = createViewWrapper();
        viewWrapper.addListener(this);
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            // Inflating with this as root adds the layout's views as children, which
            // initComponents needs in order to find them.
            inflate(getContext(), getLayoutId(), this);

            super.onFinishInflate();

            viewWrapper.initComponents(this);

            // Runs after initComponents, so the wrapper has its components before data is
            // attached.
            viewWrapper.attachData(getAttachedData());
        } else {
            super.onFinishInflate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Try to attach listener from parents
        ViewParent parent = getParent();

        // The first ancestor that is a CommandListener wins, and the return skips the context
        // fallback below.
        while (parent != null) {
            if (parent instanceof CommandListener) {
                // Remembered so onDetachedFromWindow removes exactly this listener and leaves any
                // others in place.
                addListener(attachedListener = (CommandListener) parent);
                return;
            }

            parent = parent.getParent();
        }

        // Try to attach listener from the current activity
        Context context = getContext();

        if (context instanceof CommandListener)
            addListener(attachedListener = (CommandListener) context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Null when no ancestor or context was a CommandListener, so nothing is removed then.
        if (attachedListener != null) {
            removeListener(attachedListener);
            attachedListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void addListener(CommandListener listener) {
        commandHelper.addListener(listener);
    }

    @Override
    public void removeListener(CommandListener listener) {
        commandHelper.removeListener(listener);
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
        commandHelper.redispatchCommand(command);
    }

    protected IMRActivityBase getActivityBase() {
        return this.activityBase;
    }

    protected abstract ViewWrapper<TObject> createViewWrapper();

    protected abstract TObject getAttachedData();

    protected abstract int getLayoutId();
}
