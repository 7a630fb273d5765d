/*
 * Wraps an inflated Android view, binds it to a model object through a BindingHelper, and turns
 * clicks, long clicks and commands from child views into Command objects sent to listeners added
 * through addListener. initComponents must run first: it tags the view, builds the binding helper,
 * wires the triggers given by getCommandTriggers and getCommandSources, then calls wrapToView.
 * attachData then swaps the model, moves the property-change subscription from the old object to
 * the new one, and rebinds. propertyChanged rebinds by the tag of the first matching
 * RebindTrigger, or untagged when the change comes from the model itself. Trigger wiring and
 * binding are skipped when the view is null or in edit mode.
 */
package net.zenvevik.android.widget.viewwrappers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.zenvevik.android.bindings.BindingHelper;
import net.zenvevik.android.bindings.BindingTarget;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.CommandListener;
import net.zenvevik.android.components.NotifyCommand;
import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.CommandHelper;
import net.zenvevik.android.widget.inputs.OptionInput;

public abstract class ViewWrapper<TObject> implements BindingTarget, NotifyCommand, CommandListener,
        PropertyChangeListener, View.OnClickListener, View.OnLongClickListener {

    /** view model object */
    protected TObject object;

    private boolean canRecycle;
    protected View view;
    private Context context;

    /**
     * Maps each view given this wrapper as its click listener to the command name sent on click;
     * setCommandTriggers clears and refills it.
     */
    private HashMap<View, String> clickCommandMap = new HashMap<View, String>();
    private HashMap<View, String> longClickCommandMap = new HashMap<View, String>();
    /** binding helper */
    protected BindingHelper bindingHelper;
    /**
     * Keeps the listeners added through addListener and does the dispatching for this wrapper.
     */
    protected CommandHelper commandHelper = new CommandHelper(this);

    @Override
    public void commandDispatched(Command command) {
        // Commands from child views registered as command sources arrive here and are passed on to
        // this wrapper's own listeners.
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

    /**
     * Set options to OptionInput view
     * 
     * @param viewId id of the view
     * @param objects objects for options
     */
    protected void setOptionInputContent(int viewId, Object[] objects) {
        // Does nothing when the id is not found or the view is not an OptionInput.
        View v = bindingHelper.getViewById(viewId);
        if (v != null && v instanceof OptionInput) {
            ((OptionInput) v).setContent(objects);
        }
    }

    /**
     * Change input type for EditText
     * 
     * @param viewId id of the view
     * @param inputType new input type
     */
    protected void setEditTextInputMode(int viewId, int inputType) {
        // Does nothing when the id is not found or the view is not an EditText.
        View v = bindingHelper.getViewById(viewId);
        if (v != null && v instanceof EditText) {
            ((EditText) v).setInputType(inputType);
        }
    }

    /**
     * 
     * @return ViewWrapper binding helper, this allows you to get to the wrapped views
     */
    @Override
    public BindingHelper getBindingHelper() {
        return bindingHelper;
    }

    /**
     * Resets canRecycle to true on every call, so an earlier setCanRecycle(false) is undone.
     * bindingHelper must exist before setCommandTriggers, which looks views up through it, and
     * wrapToView runs last so subclasses see a ready helper. A null view still gets a
     * BindingHelper, but no tag, context or triggers.
     */
    public final void initComponents(View viewToWrap) {
        canRecycle = true;
        view = viewToWrap;
        if (view != null) {
            // Lets code that holds only the view find its wrapper.
            view.setTag(this);
            context = view.getContext();
        }
        bindingHelper = new BindingHelper(this, viewToWrap);
        setCommandTriggers();
        wrapToView();
    }

    /**
     * Needs initComponents with a non-null view first; otherwise context is still null.
     */
    protected Resources getResources() {
        return context.getResources();
    }

    private void setCommandTriggers() {
        // Clearing first keeps a second initComponents call from leaving mappings from the earlier
        // run. Triggers whose view id is not found are skipped.
        if (view != null && !view.isInEditMode()) {
            clickCommandMap.clear();
            longClickCommandMap.clear();

            for (CommandTrigger ct : getCommandTriggers()) {
                View viewToListenTo = bindingHelper.getViewById(ct.getViewId());
                if (viewToListenTo != null) {
                    if (!ct.isLongPress()) {
                        viewToListenTo.setOnClickListener(this);
                        clickCommandMap.put(viewToListenTo, ct.getCommandName());
                    } else {
                        viewToListenTo.setOnLongClickListener(this);
                        longClickCommandMap.put(viewToListenTo, ct.getCommandName());
                    }
                }
            }

            // Only views that implement NotifyCommand get this wrapper as listener; other ids are
            // ignored.
            for (Integer viewId : getCommandSources()) {
                View viewToListenTo = bindingHelper.getViewById(viewId);
                if (viewToListenTo != null && viewToListenTo instanceof NotifyCommand) {
                    ((NotifyCommand) viewToListenTo).addListener(this);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickCommandMap.containsKey(v)) {
            commandHelper.dispatchCommand(new Command(this, longClickCommandMap.get(v), getCommandPayload()));
        }
        // Returns true whether or not v has a mapped command, so the long click counts as handled.
        return true;
    }

    @Override
    public final void onClick(View v) {
        if (clickCommandMap.containsKey(v)) {
            // The command carries this wrapper as issuer, the mapped name and the payload, which
            // is the model object unless overridden.
            commandHelper.dispatchCommand(new Command(this, clickCommandMap.get(v), getCommandPayload()));
        }
    }

    /**
     * Returns object which to pass to {@link Command} as a payload
     * 
     * @return command payload
     */
    protected Object getCommandPayload() {
        return object;
    }

    /**
     * This is the place to initialize component-specific stuff and read content from resources
     */
    protected void wrapToView() {

    }

    /**
     * Attaches data and triggers component binding A view wrapper must always load its components from resources in the
     * wrapToView method and only perform binding and event in attachData
     * 
     * @param object view model object
     */
    public void attachData(TObject object) {
        // Unsubscribing before the swap stops the previous model from rebinding this view; a
        // recycled row moved from item A to item B no longer reacts to A. Attaching the same
        // object again removes and then re-adds the listener.
        if (this.object instanceof NotifyPropertyChange) {
            ((NotifyPropertyChange) this.object).removeListener(this);
        }

        this.object = object;

        if (this.object instanceof NotifyPropertyChange) {
            ((NotifyPropertyChange) this.object).addListener(this);
        }

        attachDataImpl();
    }

    /**
     * Rebinds with a null tag, the path taken after attachData and for changes issued by the model
     * itself.
     */
    protected void attachDataImpl() {
        attachDataImpl(null);
    }

    /**
     * Replacement for {@link #attachData}
     */
    protected void attachDataImpl(String tag) {
        rebindWhenNotInEditMode(tag);
    }

    /**
     * Rebinds properties only if the view is not in edit mode
     */
    private void rebindWhenNotInEditMode(String tag) {
        // In edit mode, as in a layout editor, no binding happens.
        if (view != null && !view.isInEditMode()) {
            bindingHelper.bind(tag);
        }
    }

    /**
     * @return current context
     */
    public final Context getContext() {
        return context;
    }

    /**
     * @return current model object
     */
    public TObject getObject() {
        return object;
    }

    /**
     * @return true, if this item can be recycled. Default to true and only when doing manual recycling is this set to
     *         false
     */
    public boolean canRecycle() {
        return canRecycle;
    }

    public void setCanRecycle(boolean canRecycle) {
        this.canRecycle = canRecycle;
    }

    protected List<RebindTrigger> getRebindTriggers() {
        return Collections.<RebindTrigger> emptyList();
    }

    protected List<CommandTrigger> getCommandTriggers() {
        return Collections.<CommandTrigger> emptyList();
    }

    protected List<Integer> getCommandSources() {
        return Collections.<Integer> emptyList();
    }

    @Override
    public void propertyChanged(PropertyChange event) {
        // The first trigger matching both issuer and property name wins and returns. For a trigger
        // (model, "name", "title"), a "name" change from model rebinds only tag "title" and skips
        // the untagged rebind below. A null list is tolerated.
        List<RebindTrigger> rebindTriggers = getRebindTriggers();
        if (rebindTriggers != null) {
            for (RebindTrigger trigger : rebindTriggers) {
                if (event.confirmIssuerAndPropertyName(trigger.getSource(), trigger.getPropertyName())) {
                    attachDataImpl(trigger.getRebindTag());
                    return;
                }
            }
        }

        // Without a matching trigger, only events whose issuer is the current model cause a
        // rebind; other events are ignored.
        if (event.confirmIssuer(object))
            attachDataImpl();
    }

    public View getView() {
        return view;
    }

    /**
     * Ties a view id to a command name. The two-argument constructor makes a plain click trigger,
     * and longPress true makes a long-click trigger instead.
     */
    public static class CommandTrigger {
        private int viewId;
        private String commandName;
        private boolean longPress = false;

        public CommandTrigger(int viewId, String commandName, boolean longPress) {
            this.viewId = viewId;
            this.commandName = commandName;
            this.longPress = longPress;
        }

        public CommandTrigger(int viewId, String commandName) {
            this(viewId, commandName, false);
        }

        public int getViewId() {
            return viewId;
        }

        public String getCommandName() {
            return commandName;
        }

        public boolean isLongPress() {
            return longPress;
        }
    }

    /**
     * Matches a property change by its issuer and property name; on a match, rebindTag is passed
     * to the binding helper so only that tag is rebound.
     */
    protected static class RebindTrigger {
        private Object source;
        private String propertyName;
        private String rebindTag;

        public RebindTrigger(Object source, String propertyName, String rebindTag) {
            this.source = source;
            this.propertyName = propertyName;
            this.rebindTag = rebindTag;
        }

        public Object getSource() {
            return source;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public String getRebindTag() {
            return rebindTag;
        }
    }
}
