/*
 * Holds one credit offer as display strings plus a selection flag that listeners can observe.
 * Listener registration and notification go to a PropertyChangedHelper created with this object as
 * its source. Only the selection toggle fires a change. The text setters store their values
 * silently, so a view that must refresh after them has to be told some other way.
 */
package net.zenvevik.android.solleno.model;

import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

public class CreditModel implements NotifyPropertyChange
{
	private String suma;
	private String logo;
	private String bankName;
	private String title;
	private String rata;
	private String dae;
	private String dobanda;
	private String link;
	private PropertyChangedHelper  propertyChangedHelper=new PropertyChangedHelper(this);
	private boolean selected=false;

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Toggles rather than sets, so calling it twice restores the previous state. Each call fires
	 * "ELEMENT_EDITED" after the flag has flipped, so listeners read the new value.
	 */
	public void setSelected() {
		this.selected = !this.selected;
		propertyChangedHelper.firePropertyChanged("ELEMENT_EDITED");
	}

	public String getSuma() {
		return suma;
	}
	public void setSuma(String suma) {
		this.suma = suma;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRata() {
		return rata;
	}
	public void setRata(String rata) {
		this.rata = rata;
	}
	public String getDae() {
		return dae;
	}
	public void setDae(String dae) {
		this.dae = dae;
	}
	public String getDobanda() {
		return dobanda;
	}
	public void setDobanda(String dobanda) {
		this.dobanda = dobanda;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public void addListener(PropertyChangeListener pcl) {
		propertyChangedHelper.addListener(pcl);
	}

	@Override
	public void removeListener(PropertyChangeListener pcl) {
			propertyChangedHelper.removeListener(pcl);

	}
}
