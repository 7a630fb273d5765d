/*
 * Single-method callback that a NotifyCommand source accepts through addListener and
 * removeListener.
 */
package net.zenvevik.android.components;

public interface CommandListener {

    void commandDispatched(Command command);
}
