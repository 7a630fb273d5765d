/*
 * Shared by the stand-in areas for the backend's vehicle/, location/ and carservice/ parts: reads a
 * multipart/form-data body (photo uploads carry their fields there, not in the query), and makes the
 * plain one-colour PNG the server hands out for catalogue entries that have no photo of their own.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class Media {
    private Media() {}

    /** Fields (name to text) and files (name to bytes) of a multipart body; empty maps for any other body. */
    static void multipart(byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("--")) return;
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int pos = 0;
        while (true) {
            int start = text.indexOf(boundary, pos);
            if (start < 0) break;
            start += boundary.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            String name = attr(head, "name"), file = attr(head, "filename");
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null) {
                if (file != null) files.put(name, data);
                else fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0) return null;
        i += key.length() + 2;
        return head.substring(i, head.indexOf('"', i));
    }

    /** Fields and files of a multipart call merged into its parameters; returns the files. */
    static Map<String, byte[]> mergeParts(Backend.Call call) {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        multipart(call.body, fields, files);
        for (Map.Entry<String, String> f : fields.entrySet()) call.params.putIfAbsent(f.getKey(), f.getValue());
        return files;
    }

    /** A w x h PNG of one colour (rgb), for entries without a photo. */
    static byte[] placeholder(int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static double num(String s, double dflt) {
        if (s == null) return dflt;
        String d = s.replaceAll("[^0-9.\\-]", "");
        try { return d.isEmpty() ? dflt : Double.parseDouble(d); } catch (NumberFormatException e) { return dflt; }
    }

    /** The digits of s as a whole number ("1.000 EUR" is 1000); dflt when there are none. */
    static long whole(String s, long dflt) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.isEmpty() || d.length() > 15 ? dflt : Long.parseLong(d);
    }

    static boolean given(String s) {
        return s != null && !s.trim().isEmpty() && !s.equals("null");
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
