/*
 * Backend replacement (test source root): the server's state, tables of rows loaded from
 * stubs/server/seed.json at start and changed by the requests.
 */
package com.taldario.backend;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.map.ObjectMapper;

public class State {
    public static final String SEED = "stubs/server/seed.json";

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private int lastId = 100000;

    @SuppressWarnings("unchecked")
    public static State load() throws IOException {
        State s = new State();
        Map<String, List<Map<String, Object>>> raw = new ObjectMapper().readValue(new File(SEED), Map.class);
        for (Map.Entry<String, List<Map<String, Object>>> t : raw.entrySet()) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, Object> r : t.getValue()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : r.entrySet()) row.put(e.getKey(), String.valueOf(e.getValue()));
                rows.add(row);
            }
            s.tables.put(t.getKey(), rows);
        }
        return s;
    }

    /** The rows of a table (a new, empty one when the seed has none), live: changes stay. */
    public List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows(table)) if (value != null && value.equals(r.get(key))) out.add(r);
        return out;
    }

    public Map<String, String> find(String table, String key, String value) {
        List<Map<String, String>> r = where(table, key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** A copy of the row with the image fields turned into URLs on this server. */
    public static Map<String, String> out(Map<String, String> row, String base) {
        Map<String, String> m = new LinkedHashMap<>(row);
        for (Map.Entry<String, String> e : m.entrySet())
            if (e.getValue() != null && e.getValue().startsWith("/img/")) e.setValue(base + e.getValue());
        return m;
    }

    /** Distance in metres between two points given as longitude x and latitude y. */
    public static double distance(double x1, double y1, double x2, double y2) {
        double r = 6371000, p1 = Math.toRadians(y1), p2 = Math.toRadians(y2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
