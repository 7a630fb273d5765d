package net.zenvevik.android.components;

/**
 * A source of commands (clicks and other user actions) that listeners can follow.
 */
public interface NotifyCommand {

    void addListener(CommandListener listener);

    void removeListener(CommandListener listener);
}
