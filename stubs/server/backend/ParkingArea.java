/*
 * Stands in for the backend's parking/ service (parking paid by SMS): getParkingCities, getParkingInfo (by
 * city; city+area, which the app sends for its duration list; city+area+time for one price) and placeOrder.
 * Cities, zones, hourly rates, durations and SMS numbers come from data/solleno_parking.json; a row's price is
 * the zone's hourly rate times the hours. placeOrder keeps the order (new id) and answers the SMS number and
 * text; the SMS is paid through the phone operator, which this server does not run.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingArea implements Backend.Area {
    /** One sellable parking ticket: a zone of a city for a duration. */
    static final class Ticket {
        int id;
        String city, zone, code, time, sms, currency, operators;
        double price;
    }

    static final class Order {
        int id;
        Ticket ticket;
        String plate;
    }

    private final List<Ticket> tickets = new ArrayList<>();
    private final List<String> cities = new ArrayList<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private int nextOrder = 7001;

    public ParkingArea() throws Exception {
        JSONArray orase = Backend.dataObject("solleno_parking.json").getJSONArray("orase");
        for (int i = 0; i < orase.length(); i++) {
            JSONObject o = orase.getJSONObject(i);
            cities.add(o.getString("oras"));
            JSONArray zones = o.getJSONArray("zone");
            for (int z = 0; z < zones.length(); z++) {
                JSONObject zone = zones.getJSONObject(z);
                JSONArray times = zone.getJSONArray("timpi");
                for (int t = 0; t < times.length(); t++) {
                    Ticket k = new Ticket();
                    k.id = zone.getInt("id") * 100 + t + 1;
                    k.city = o.getString("oras");
                    k.currency = o.getString("moneda");
                    k.operators = o.getString("operatori");
                    k.zone = zone.getString("zona");
                    k.code = zone.getString("cod");
                    k.time = times.getJSONArray(t).getString(0);
                    k.sms = times.getJSONArray(t).getString(1);
                    k.price = ServicesArea.round2(zone.getDouble("tarifOra") * Double.parseDouble(k.time));
                    tickets.add(k);
                }
            }
        }
    }

    @Override
    public synchronized Object handle(Backend.Call c) throws Exception {
        if (c.method == null) return null;
        switch (c.method) {
            case "getParkingCities": return Backend.ok(new JSONArray(cities));
            case "getParkingInfo": return info(c);
            case "placeOrder": return placeOrder(c);
            default: return null;
        }
    }

    private Object info(Backend.Call c) throws Exception {
        String city = c.param("city"), area = c.param("area"), time = c.param("time");
        if (city == null || !cities.contains(city)) return Backend.error(104, "Orasul nu are parcare prin SMS.");
        JSONArray rows = new JSONArray();
        for (Ticket k : tickets) {
            if (!k.city.equals(city) || (area != null && !k.zone.equals(area)) || (time != null && !sameTime(k.time, time)))
                continue;
            rows.put(new JSONObject().put("id_parcare", k.id).put("oras", k.city).put("zona", k.zone)
                    .put("timp_parcare", k.time).put("pret", k.price).put("moneda", k.currency).put("operatori", k.operators));
        }
        // a list that matches nothing (durations asked before a zone is chosen) is empty; a price must exist
        if (rows.length() == 0 && time != null) return Backend.error(104, "Nu exista tarif pentru zona si durata alese.");
        return Backend.ok(rows);
    }

    private Object placeOrder(Backend.Call c) throws Exception {
        Ticket ticket = null;
        for (Ticket k : tickets) if (String.valueOf(k.id).equals(c.param("id-parking"))) ticket = k;
        if (ticket == null) return Backend.error(104, "Parcarea aleasa nu exista.");
        String plate = ServicesArea.plate(c.param("no-auto"));
        if (plate == null) return Backend.error(104, "Numar de inmatriculare invalid.");
        Order o = new Order();
        o.id = nextOrder++;
        o.ticket = ticket;
        o.plate = plate;
        orders.put(o.id, o);
        String text = ticket.code.isEmpty() ? plate : ticket.code + " " + plate;
        return Backend.ok(new JSONObject().put("nr_sms", ticket.sms).put("text_mesaj", text).put("id_comanda", o.id)
                .put("pret", ticket.price).put("moneda", ticket.currency));
    }

    private static boolean sameTime(String a, String b) {
        try {
            return Double.parseDouble(a) == Double.parseDouble(b.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
