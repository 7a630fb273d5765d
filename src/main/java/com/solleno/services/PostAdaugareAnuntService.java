/*
 * Builds the addAd call for a vehicle ad and sends it through Request. Thirty-three text fields
 * become numbered pairs and the photos become named file parts. The reply body comes back as raw
 * text, and its parsing is left to the caller.
 */
package com.solleno.services;

import android.content.Context;

import com.solleno.storage.URLS;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Publishes an ad: its fields go as arg1..arg33 (lists of options comma-joined, null fields left
 * out), its photos as file parts "image0".."image6" (image0 the main one). Returns the reply text,
 * whose data.id_ad names the new ad.
 */
public class PostAdaugareAnuntService {

	public String startAdagareAnunt(Context context, String idBrand, String idModel, String category, String idCounty,
			String registered, String body, String fuel, String power, String price, String year, String km, String cc,
			String description, String phone, String email, String firstName, String lastName, File mainImage,
			Map<Integer, File> gallery, String[] comfort, String[] security, String[] other, String[] outdoor,
			String carRegistration, String gearbox, String doors, String ac, String traction, String version,
			String seats, String color, String pollutionClass, String deductibleVat, String negotiablePrice,
			String technicalCondition) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "addAd"));
		// The order of this array fixes each arg number. For example, idBrand is arg1, the four
		// option arrays are arg18 to arg21, and technicalCondition is arg33.
		String[] args = {idBrand, idModel, category, idCounty, registered, body, fuel, power, price, year, km, cc,
				description, phone, email, firstName, lastName, join(comfort), join(security), join(other), join(outdoor),
				carRegistration, gearbox, doors, ac, traction, version, seats, color, pollutionClass, deductibleVat,
				negotiablePrice, technicalCondition};
		// Null fields are skipped but keep their slot, so with a null idModel the pairs jump from
		// arg1 to arg3.
		for (int i = 0; i < args.length; i++)
			if (args[i] != null)
				params.add(new BasicNameValuePair("arg" + (i + 1), args[i]));
		// LinkedHashMap keeps the gallery's iteration order for the parts, and each gallery key k
		// becomes part "imagek", so key 3 becomes image3.
		Map<String, File> files = new LinkedHashMap<String, File>();
		if (gallery != null)
			for (Map.Entry<Integer, File> e : gallery.entrySet())
				files.put("image" + e.getKey(), e.getValue());
		// This is put last, so the main photo replaces any gallery entry stored under key 0.
		if (mainImage != null)
			files.put("image0", mainImage);
		// With an empty files map, Request falls back to a plain url-encoded POST instead of
		// multipart.
		return new Request(context, URLS.URLVehicle, params, files).getResponse();
	}

	/**
	 * A null array gives null, so that arg is left out. Null items are dropped, so {"a", null,
	 * "b"} gives "a,b", and an empty array gives "".
	 */
	private static String join(String[] values) {
		if (values == null)
			return null;
		StringBuilder b = new StringBuilder();
		for (String v : values) {
			if (v == null)
				continue;
			if (b.length() > 0)
				b.append(',');
			b.append(v);
		}
		return b.toString();
	}
}
