// Stand-in for the app's server: one in-memory table of JSON rows, with id generation.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Table {

    private final String idField;
    private final List<JSONObject> rows = new ArrayList<JSONObject>();
    private int lastId;

    Table(String idField) {
        this.idField = idField;
    }

    /** Adds the row; a row without a positive id gets the next one. Returns the row. */
    public synchronized JSONObject insert(JSONObject row) {
        int id = row.getIntValue(idField);
        if (id <= 0) {
            id = lastId + 1;
            row.put(idField, id);
        }
        lastId = Math.max(lastId, id);
        rows.add(row);
        return row;
    }

    public synchronized JSONObject get(int id) {
        for (JSONObject row : rows) {
            if (row.getIntValue(idField) == id) {
                return row;
            }
        }
        return null;
    }

    /** The first row whose field has this value (compared as text), or null. */
    public synchronized JSONObject first(String field, Object value) {
        List<JSONObject> found = where(field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows whose field has this value (compared as text). */
    public synchronized List<JSONObject> where(String field, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        String text = value == null ? null : String.valueOf(value);
        for (JSONObject row : rows) {
            Object v = row.get(field);
            if (text == null ? v == null : v != null && text.equals(String.valueOf(v))) {
                found.add(row);
            }
        }
        return found;
    }

    /** A copy of the row list. */
    public synchronized List<JSONObject> all() {
        return new ArrayList<JSONObject>(rows);
    }

    public synchronized boolean delete(int id) {
        return rows.remove(get(id));
    }
}
