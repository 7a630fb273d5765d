/*
 * Pairs 6-month and 12-month insurance offers that share an insurer name into combined records,
 * dropping pairs where both prices are "0". Each 6-month offer is checked against each 12-month
 * offer, so an insurer listed twice in either list produces several combined entries, in the order
 * of the 6-month list.
 */
package net.zenvevik.android.solleno.utils;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.model.RCAMultipleOfferModel;
import net.zenvevik.android.solleno.model.RCAOfferModel;

public class RCAUtils {

	public static ArrayList<RCAMultipleOfferModel> mergeOffers(List<RCAOfferModel> RCAOffers6Months, List<RCAOfferModel> RCAOffers12Months) {
		ArrayList<RCAMultipleOfferModel> multipleOffers = new ArrayList<RCAMultipleOfferModel>();
		
		for (int j = 0; j < RCAOffers6Months.size(); j++) {
			for (int i = 0; i < RCAOffers12Months.size(); i++) {
				if(RCAOffers6Months.get(j).getInsurerName().equals(RCAOffers12Months.get(i).getInsurerName())) {
					// For example, a 6-month price of "0" with a 12-month price of "350" is kept;
					// only a pair where both prices are "0" is skipped.
					if(RCAOffers6Months.get(j).getPrice().equals("0") && RCAOffers12Months.get(i).getPrice().equals("0")) {
						
					}else{
						RCAMultipleOfferModel ofertaMedie = new RCAMultipleOfferModel();
						// Insurer id, name and logo come from the 6-month offer; prices and offer
						// ids come from both.
						ofertaMedie.setIsurer_id(RCAOffers6Months.get(j).getIsurer_id());
						ofertaMedie.setInsurerName(RCAOffers6Months.get(j).getInsurerName());
						ofertaMedie.setLogo(RCAOffers6Months.get(j).getLogo());
						ofertaMedie.setPrice6Months(RCAOffers6Months.get(j).getPrice());
						ofertaMedie.setPrice6MonthsDiscounted(RCAOffers6Months.get(j).getDiscountedPrice());
						ofertaMedie.setOffer6_id(RCAOffers6Months.get(j).getOffer_id());
						ofertaMedie.setPrice12Months(RCAOffers12Months.get(i).getPrice());
						ofertaMedie.setPrice12MonthsDiscounted(RCAOffers12Months.get(i).getDiscountedPrice());
						ofertaMedie.setOffer12_id(RCAOffers12Months.get(i).getOffer_id());
						multipleOffers.add(ofertaMedie);
					}
				}
			}
		}
		return multipleOffers;
	}
	
}
