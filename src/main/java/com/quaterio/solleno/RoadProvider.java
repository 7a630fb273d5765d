package com.quaterio.solleno;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

/**
 * Driving directions between two points as KML: the address to ask, and the Road read from the
 * reply (its name and description, the placemarks as points and the line string as the route).
 */
public class RoadProvider {
	/**
	 * The directions service asked for a KML route. With the setting solleno.ws (the app's server
	 * base, see SollenoApplication.WS_BASE_URL) the route is asked from that server's location/route.
	 */
	public static String ROUTE_SERVICE = System.getProperty("solleno.ws") == null ? "https://maps.google.com/maps"
			: SollenoApplication.WS_BASE_URL + "location/route";

	public static String getUrl(double fromLat, double fromLon, double toLat, double toLon) {
		return String.format(Locale.US, "%s?f=d&hl=ro&saddr=%f,%f&daddr=%f,%f&ie=UTF8&om=0&output=kml",
				ROUTE_SERVICE, fromLat, fromLon, toLat, toLon);
	}

	/** The road in the KML; an empty road (no points, no route) when there is none or it cannot be read. */
	public static Road getRoute(InputStream is) {
		Road road = new Road();
		road.mName = "";
		road.mDescription = "";
		if (is == null)
			return road;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			NodeList placemarks = doc.getElementsByTagName("Placemark");
			ArrayList<Point> points = new ArrayList<Point>();
			ArrayList<double[]> route = new ArrayList<double[]>();
			for (int i = 0; i < placemarks.getLength(); i++) {
				Element pm = (Element) placemarks.item(i);
				NodeList lines = pm.getElementsByTagName("LineString");
				if (lines.getLength() > 0) {
					for (String c : text((Element) lines.item(0), "coordinates").trim().split("\\s+")) {
						String[] lonLat = c.split(",");
						if (lonLat.length >= 2)
							route.add(new double[] {Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])});
					}
					if (road.mName.length() == 0)
						road.mName = text(pm, "name");
					if (road.mDescription.length() == 0)
						road.mDescription = text(pm, "description");
				} else {
					Point point = new Point();
					point.mName = text(pm, "name");
					point.mDescription = text(pm, "description");
					String[] lonLat = text(pm, "coordinates").trim().split(",");
					if (lonLat.length >= 2) {
						point.mLongitude = Double.parseDouble(lonLat[0]);
						point.mLatitude = Double.parseDouble(lonLat[1]);
					}
					points.add(point);
				}
			}
			road.mPoints = points.toArray(new Point[points.size()]);
			road.mRoute = route.toArray(new double[route.size()][]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return road;
	}

	private static String text(Element parent, String tag) {
		NodeList l = parent.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}
}
