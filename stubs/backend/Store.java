// Stand-in for the app's backend (not available): the in-memory data of the stand-in server, one list of
// JSON records per collection ("users", "posts", ...). The server assigns the ids. Tests read and seed it.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public final class Store {

    private final Map<String, List<JSONObject>> data = new LinkedHashMap<>();
    private final Map<String, Long> lastId = new HashMap<>();

    /** The records of a collection in insertion order (a copy of the list; the records are the live ones). */
    public synchronized List<JSONObject> all(String collection) {
        return new ArrayList<>(records(collection));
    }

    public synchronized List<JSONObject> find(String collection, Predicate<JSONObject> filter) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : records(collection)) {
            if (filter.test(r)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The first record whose field equals the value (compared as text, so 5 matches "5"), or null. */
    public synchronized JSONObject first(String collection, String field, Object value) {
        for (JSONObject r : records(collection)) {
            if (same(r.get(field), value)) {
                return r;
            }
        }
        return null;
    }

    public synchronized JSONObject get(String collection, long id) {
        return first(collection, "id", id);
    }

    public synchronized int count(String collection, Predicate<JSONObject> filter) {
        return find(collection, filter).size();
    }

    /** Adds the record, giving it the next id and a createTime when it has none; returns it. */
    public synchronized JSONObject insert(String collection, JSONObject record) {
        long id = record.getLongValue("id");
        if (id <= 0) {
            id = lastId.getOrDefault(collection, 0L) + 1;
            record.put("id", id);
        }
        lastId.put(collection, Math.max(id, lastId.getOrDefault(collection, 0L)));
        if (!record.containsKey("createTime")) {
            record.put("createTime", Backend.now());
        }
        records(collection).add(record);
        return record;
    }

    /** Puts the given fields into the record with that id; returns the record, or null when there is none. */
    public synchronized JSONObject update(String collection, long id, Map<String, ?> fields) {
        JSONObject r = get(collection, id);
        if (r != null) {
            r.putAll(fields);
            r.put("id", id);
        }
        return r;
    }

    public synchronized boolean delete(String collection, long id) {
        return records(collection).removeIf(r -> same(r.get("id"), id));
    }

    public synchronized void clear() {
        data.clear();
        lastId.clear();
    }

    /** Adds the records of a JSON object of the form {"collection": [records], ...}. */
    public synchronized void load(String json) {
        JSONObject all = JSON.parseObject(json);
        for (String collection : all.keySet()) {
            JSONArray list = all.getJSONArray(collection);
            for (int i = 0; i < list.size(); i++) {
                insert(collection, list.getJSONObject(i));
            }
        }
    }

    public synchronized String toJson() {
        return JSON.toJSONString(data, SerializerFeature.PrettyFormat);
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && Objects.equals(String.valueOf(a), String.valueOf(b));
    }

    private List<JSONObject> records(String collection) {
        return data.computeIfAbsent(collection, k -> new ArrayList<>());
    }
}
