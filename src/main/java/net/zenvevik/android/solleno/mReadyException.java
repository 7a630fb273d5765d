/*
 * Checked exception that carries only a message string.
 */
package net.zenvevik.android.solleno;

public class mReadyException extends Exception {

	public mReadyException(String msg) {
		super(msg);
	}

}
