/*
 * Holds string constants naming user actions on cost types, expenses, fuel supplies, services,
 * journeys, km updates and cars, plus two action bar buttons. As interface fields they are
 * implicitly public, static and final.
 */
package net.zenvevik.android.solleno;

public interface Commands {
	
	public static final String DELETE_COST_TYPE = "delete cost type";
	public static final String EDIT_EXPENSE = "edit expense";
	public static final String DELETE_EXPENSE = "delete expense";
	public static final String SELECT_COST_TYPE = "select cost type";
	public static final String DELETE_FUEL = "delete fuel supply";
	public static final String EDIT_FUEL = "edit fuel supply";
	public static final String VIEW_SERVICE = "view service";
	public static final String DELETE_SERVICE = "delete service";
	public static final String VIEW_JOURNEY = "view journey";
	public static final String DELETE_JOURNEY = "delete journey";
	public static final String EDIT_JOURNEY = "edit journey";
	public static final String EDIT_KMUPDATE = "edit km update";
	public static final String DELETE_KMUPDATE = "delete km update";
	public static final String ADD_COST_TYPE = "add cost type";
	public static final String SELECT_CAR = "select car";
	public static final String NEW_SERVICE = "new service";
	public static final String ADD_CAR = "add car";
	/**
	 * Unlike the lowercase phrases above, these two values are uppercase and equal to their
	 * constant names, so any comparison must match that exact case.
	 */
	public static final String ACTIONBAR_RIGHT_BUTTON = "ACTIONBAR_RIGHT_BUTTON";
	public static final String ACTIONBAR_HOME_BUTTON = "ACTIONBAR_HOME_BUTTON";
}
