/*
 * Keeps weak references to command listeners for one issuer and hands each Command to the
 * listeners still reachable. Adding appends without a duplicate check, so a listener added twice
 * is called twice per dispatch. Removal and every dispatch rebuild the list, dropping the given
 * listener or, with null, any reference whose target has been collected. Delivery walks a copy of
 * the list, so listeners may add or remove listeners while being called.
 */
package net.zenvevik.android.helpers.components;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.CommandListener;
import net.zenvevik.android.components.NotifyCommand;

public class CommandHelper {

    private List<WeakReference<CommandListener>> commandListeners = new ArrayList<WeakReference<CommandListener>>();
    private NotifyCommand issuer;

    public CommandHelper(NotifyCommand issuer) {
        this.issuer = issuer;
    }

    public void addListener(CommandListener listener) {
        commandListeners.add(new WeakReference<CommandListener>(listener));
    }

    public void removeListener(CommandListener listener) {
        cleanListeners(listener);
    }

    public void dispatchCommand(Command command) {
        cleanListeners(null);

        for (WeakReference<CommandListener> listenerReference : new ArrayList<WeakReference<CommandListener>>(commandListeners)) {
            CommandListener listener = listenerReference.get();
            if (listener != null)
                listener.commandDispatched(command);
        }
    }

    public void dispatchCommand(String commandName) {
        // Wraps the bare name in a new Command from this helper's issuer, with null as its third
        // argument.
        dispatchCommand(new Command(issuer, commandName, null));
    }

    public void redispatchCommand(Command baseCommand) {
        // Adds this helper's issuer to the incoming command and then dispatches that same object.
        baseCommand.addIssuer(issuer);
        dispatchCommand(baseCommand);
    }

    /**
     * Swaps in a fresh list and keeps each reference whose target is not the given listener by
     * identity; with null only cleared references fail, and every entry for a removed listener
     * goes.
     */
    private void cleanListeners(CommandListener listener) {
        List<WeakReference<CommandListener>> oldCommandListeners = commandListeners;
        commandListeners = new ArrayList<WeakReference<CommandListener>>();

        for (WeakReference<CommandListener> listenerReference : oldCommandListeners) {
            CommandListener existingListener = listenerReference.get();
            if (existingListener != listener)
                commandListeners.add(listenerReference);
        }
    }
}
