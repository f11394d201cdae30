// Stand-in for the app's server: its in-memory data, one table per name, each seeded from
// stubserver/data/NAME.json on the class path (a JSON array of rows, a /* comment */ allowed)
// when that file exists.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Store {

    private final Map<String, Table> tables = new HashMap<String, Table>();

    /**
     * The table NAME with id field idField; made on first use and seeded from
     * stubserver/data/NAME.json (missing file: an empty table).
     */
    public synchronized Table table(String name, String idField) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(idField);
            String seed = readSeed(name);
            if (seed != null) {
                JSONArray rows = (JSONArray) JSON.parse(seed, Feature.OrderedField, Feature.AllowComment);
                for (int i = 0; i < rows.size(); i++) {
                    table.insert(rows.getJSONObject(i));
                }
            }
            tables.put(name, table);
        }
        return table;
    }

    private static String readSeed(String name) {
        InputStream in = Store.class.getResourceAsStream("/stubserver/data/" + name + ".json");
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }
}
