/*
 * Command subtype that also carries an Integer index, passed in beside the issuer, name and
 * payload that go to Command.
 */
package net.zenvevik.android.components;

public class ItemCommand extends Command{
	/**
	 * The -1 initializer is always replaced by the constructor argument, so passing null leaves
	 * this null rather than -1.
	 */
	private Integer indexPayload = -1;

	public ItemCommand(NotifyCommand issuer, String name, Object payload, Integer indexPayload) {
		super(issuer, name, payload);
		this.indexPayload = indexPayload;
	}
	
	public Integer getIndexPayload(){
		return indexPayload;
	}

}
