/*
 * Backend replacement (test source root): one answer of the app's protocol, the "rs" message of
 * ../shared/GUIDE.md, encoded with protobuf-java's CodedOutputStream; or the legacy JSON form.
 */
package com.taldario.backend;

import com.google.protobuf.CodedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.map.ObjectMapper;

public class Reply {
    public final Map<String, String> info = new LinkedHashMap<>();
    public final List<Map<String, String>> list = new ArrayList<>();
    public final List<Map<String, String>> extTwo = new ArrayList<>();
    public final List<Map<String, String>> extThr = new ArrayList<>();
    public final LinkedHashMap<String, List<Map<String, String>>> opt = new LinkedHashMap<>();
    /** Legacy JSON only: infoMap values that are not strings (pageinfo, lists, maps) and resultList rows with nested maps. */
    public final Map<String, Object> infoObjects = new LinkedHashMap<>();
    public final List<Map<String, Object>> rows = new ArrayList<>();
    /** A picture answered as it is, in place of the JSON (the legacy code-image endpoints). */
    public byte[] image;
    /** A file answered as it is, in place of the JSON (the Alipay pass download). */
    public byte[] file;
    /** A web page answered as it is, in place of the JSON (the WebView pages). */
    public String html;

    public static Reply ok(String reason) {
        Reply r = new Reply();
        r.info.put("flag", "1");
        if (reason != null) r.info.put("reason", reason);
        return r;
    }

    public static Reply fail(String reason) {
        Reply r = new Reply();
        r.info.put("flag", "0");
        r.info.put("reason", reason);
        return r;
    }

    public Reply put(String key, Object value) {
        info.put(key, String.valueOf(value));
        return this;
    }

    /** Pages the rows by topage (1-based) and pagesize, with the paging keys the lists read. */
    public Reply page(List<Map<String, String>> rows, Map<String, String> q) {
        int size = Params.num(q, "pagesize", 10);
        int page = Math.max(1, Params.num(q, "topage", 1));
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        list.addAll(rows.subList(from, to));
        put("totalRecords", rows.size());
        put("pageSize", size);
        put("nextPage", to < rows.size() ? String.valueOf(page + 1) : "-1");
        put("hasNextPage", to < rows.size());
        return this;
    }

    /** Legacy JSON paging: the page asked, with pageinfo {nextPage (-1 on the last page), totalRecords} as numbers. */
    public Reply pageinfo(List<Map<String, String>> all, Map<String, String> q) {
        page(all, q);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("nextPage", Integer.valueOf(info.get("nextPage")));
        p.put("totalRecords", all.size());
        infoObjects.put("pageinfo", p);
        return this;
    }

    public byte[] encode() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeByteArray(1, map(info));
        for (Map<String, String> m : list) out.writeByteArray(2, map(m));
        for (Map<String, String> m : extTwo) out.writeByteArray(3, map(m));
        for (Map<String, String> m : extThr) out.writeByteArray(4, map(m));
        for (Map.Entry<String, List<Map<String, String>>> e : opt.entrySet()) {
            ByteArrayOutputStream ob = new ByteArrayOutputStream();
            CodedOutputStream o = CodedOutputStream.newInstance(ob);
            o.writeString(1, e.getKey());
            for (Map<String, String> m : e.getValue()) o.writeByteArray(2, map(m));
            o.flush();
            out.writeByteArray(5, ob.toByteArray());
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] map(Map<String, String> m) throws IOException {
        ByteArrayOutputStream mb = new ByteArrayOutputStream();
        CodedOutputStream o = CodedOutputStream.newInstance(mb);
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (e.getValue() == null) continue;
            ByteArrayOutputStream kb = new ByteArrayOutputStream();
            CodedOutputStream k = CodedOutputStream.newInstance(kb);
            k.writeString(1, e.getKey());
            k.writeString(2, e.getValue());
            k.flush();
            o.writeByteArray(1, kb.toByteArray());
        }
        o.flush();
        return mb.toByteArray();
    }

    /** The legacy JSON answer: {"infoMap":{...},"resultList":[...]}, or the picture when there is one. */
    public byte[] json() throws IOException {
        if (image != null) return image;
        if (file != null) return file;
        if (html != null) return html.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        Map<String, Object> m = new LinkedHashMap<>(), in = new LinkedHashMap<>(info);
        in.putAll(infoObjects);
        List<Object> all = new ArrayList<>(list);
        all.addAll(rows);
        m.put("infoMap", in);
        m.put("resultList", all);
        return new ObjectMapper().writeValueAsBytes(m);
    }
}
