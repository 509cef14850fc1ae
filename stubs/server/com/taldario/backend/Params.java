/*
 * Backend replacement (test source root): reading a request's parameters.
 */
package com.taldario.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Params {
    private Params() {
    }

    /** Parses "a=1&b=2" (URL-encoded) into the map, later values winning. */
    public static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /**
     * Parses a multipart/form-data body into the map: a text part under its name; a file part's bytes under
     * its name as an ISO-8859-1 string (one char a byte), and its file name under "name.filename".
     */
    public static void multipart(byte[] body, String contentType, Map<String, String> into) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + contentType.substring(b + 9).replace("\"", "").trim())) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.endsWith("\r\n")) continue;
            String headers = part.substring(0, head), value = part.substring(head + 4, part.length() - 2);
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (name == null) continue;
            if (file == null) {
                into.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                into.put(name, value);
                into.put(name + ".filename", file);
            }
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    public static Map<String, String> of(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        parse(query, m);
        return m;
    }

    public static int num(Map<String, String> q, String key, int dflt) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    public static double dbl(Map<String, String> q, String key, double dflt) {
        try {
            return Double.parseDouble(q.get(key).trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** A coordinate the app sent, or NaN when it sent none: the app sends "0" while it has no location fix. */
    public static double coord(Map<String, String> q, String key) {
        double v = dbl(q, key, Double.NaN);
        return v == 0 ? Double.NaN : v;
    }

    public static String str(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
