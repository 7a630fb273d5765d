package net.zenvevik.android.components;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.StringUtils;

/**
 * The issuer list starts with the constructor's issuer. getIssuers returns the live list, so
 * clearing it makes getIssuer and getLastIssuer throw.
 */
public class Command {
	
	private List<NotifyCommand> issuers;
	private String commandName;
	private Object payload;
	
	public Command(NotifyCommand issuer, String commandName, Object payload) {
		this.issuers = new ArrayList<NotifyCommand>();
		this.issuers.add(issuer);
		this.commandName = commandName;
		this.payload = payload;
	}

    public void addIssuer(NotifyCommand issuer){
        this.issuers.add(issuer);
    }

    public List<NotifyCommand> getIssuers(){
        return this.issuers;
    }

    public NotifyCommand getIssuer() {
        return issuers.get(0);
    }

    public NotifyCommand getLastIssuer() {
        return issuers.get(issuers.size()-1);
    }

    public String getCommandName(){
		return commandName;
	}
	
	/**
	 * Checks whether the commandName is equal to parameter
	 * @param commandName The name of command you want to check
	 * @return True if fired command equals the parameter
	 */
	public boolean checkName(String commandName){
		return StringUtils.stringsNullOrEqual(this.commandName, commandName);
	}
	
	
	public Object getPayload(){
		return payload;
	}
	
	/**	
	 * Extracts and casts payload object
	 * Must be defined when raising the command
	 * @return The payload of command
	 */
	public <TObject> TObject extractPayload(Class<TObject> objectClass){
		// The cast is unchecked and objectClass is not used. A wrong type only fails with
		// ClassCastException where the caller uses the result.
		return (TObject) this.payload;
	}

}
