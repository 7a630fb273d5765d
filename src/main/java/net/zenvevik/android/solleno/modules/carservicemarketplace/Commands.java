/*
 * Command name strings for the car service marketplace module. Each constant's value spells out
 * its own name.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace;

public interface Commands
{
    String ORDER_OFFERS       = "ORDER_OFFERS";
    String VIEW_MESSAGES      = "VIEW_MESSAGES";
    String REFRESH_OFFER      = "REFRESH_OFFER";
    String EDIT_OFFER         = "EDIT_OFFER";
    String VIEW_OFFERS        = "VIEW_OFFERS";
    String SELECT_SERVICE_TYPE = "SELECT_SERVICE_TYPE";
    String VIEW_OFFER_DETAILS = "VIEW_OFFER_DETAILS";
}
