package portal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Small helpers over the portal stand-in's store; every value comes back as text ("" for NULL). */
public class Db {

    public static List<Map<String, String>> rows(Connection db, String sql, Object... args) throws Exception {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            bind(st, args);
            List<Map<String, String>> out = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String v = rs.getString(i);
                        row.put(md.getColumnLabel(i), v == null ? "" : v);
                    }
                    out.add(row);
                }
            }
            return out;
        }
    }

    /** The first row, or null. */
    public static Map<String, String> row(Connection db, String sql, Object... args) throws Exception {
        List<Map<String, String>> r = rows(db, sql, args);
        return r.isEmpty() ? null : r.get(0);
    }

    /** Runs an INSERT/UPDATE/DELETE; for an INSERT the new row id, else the changed row count. */
    public static long exec(Connection db, String sql, Object... args) throws Exception {
        try (PreparedStatement st = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(st, args);
            int n = st.executeUpdate();
            if (sql.trim().toUpperCase().startsWith("INSERT")) {
                try (ResultSet k = st.getGeneratedKeys()) {
                    if (k.next()) return k.getLong(1);
                }
            }
            return n;
        }
    }

    /** A value of the settings table, "" when absent. */
    public static String setting(Connection db, String name) throws Exception {
        Map<String, String> r = row(db, "SELECT value FROM settings WHERE name=?", name);
        return r == null ? "" : r.get("value");
    }

    private static void bind(PreparedStatement st, Object[] args) throws Exception {
        for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
    }
}
