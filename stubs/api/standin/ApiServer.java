/*
 * The API stand-in: a small working replacement for the app's PHP API, which can't be had here.
 * One process serves every path the app calls under /api/, whatever the host, from an H2 database in
 * memory seeded from data.sql beside this file; saves store what the app posts and lookups and
 * reports answer from what is stored. Replies are JSON objects: {"status":true,"data":[rows]} for
 * lookups and {"status":true|false,"message":"..."} for saves. ../shared/API.md is its contract.
 * Start it on its own with `main` (optional argument: the port); it prints its base URL.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each instance owns one loopback HTTP server and one H2 connection. A request is routed by the
 * last segment of its path, either to a lookup from the LOOKUPS table or to one of the save cases
 * in handle. All database work goes through that single connection, one request at a time.
 */
public class ApiServer {

    /**
     * Gives each instance its own in-memory database name (standin1, then standin2, and so on), so
     * two servers started in one JVM neither share rows nor reseed each other's data.
     */
    private static final AtomicInteger DATABASES = new AtomicInteger();

    /** Lookups: path -> { SQL, the names of the request values bound to its parameters, in order }. */
    private static final Map<String, String[]> LOOKUPS = new HashMap<>();

    /**
     * Stores the SQL at index 0 and the request names at 1..n, so handle binds the value named
     * entry[k] to placeholder k. For example, footplaterow1.php stores {sql, "ref", "CLI_CMS_ID"}:
     * ref fills Serial and CLI_CMS_ID fills the second placeholder. Registering the same path
     * again replaces the earlier entry.
     */
    private static void lookup(String path, String sql, String... params) {
        String[] entry = new String[params.length + 1];
        entry[0] = sql;
        System.arraycopy(params, 0, entry, 1, params.length);
        LOOKUPS.put(path, entry);
    }

    static {
        // Entries with no request names bind nothing. The ORDER BY clauses keep list replies in a
        // stable order.
        lookup("readstation.php", "SELECT Station_Name FROM station ORDER BY Station_Name");
        lookup("readsection.php", "SELECT Section_Name FROM section ORDER BY Section_Name");
        lookup("readdept.php", "SELECT dname FROM dept ORDER BY dname");
        lookup("readatype.php", "SELECT aname FROM atype ORDER BY aname");
        lookup("readlpid.php", "SELECT serial, LP_CMS_ID FROM crew WHERE CLI_CMS_ID = ? ORDER BY serial", "CLI_CMS_ID");
        lookup("readlocono.php", "SELECT Loco_Number FROM loco ORDER BY Loco_Number");
        lookup("readcliname.php", "SELECT CLI_Name FROM inspector WHERE CLI_CMS_ID = ?", "CLI_CMS_ID");
        lookup("refsafetydriveno.php", "SELECT safetydriveno FROM safetydrive ORDER BY safetydriveno");
        lookup("footplaterow2.php", "SELECT lp_name, lp_hq, lp_designation, LP_NLI_NAME, LP_Grade FROM crew WHERE LP_CMS_ID = ?", "cms_lp_id");
        lookup("footplaterow3.php", "SELECT Base_Shed, Railway, Type_Loco, Loco_Number AS loco_number FROM loco WHERE Loco_Number = ?", "Loco_Number");
        lookup("traillocotype.php", "SELECT Type_Loco FROM loco WHERE Loco_Number = ?", "Loco_Number");

        // refarrival lists the inspector's trips that have no arrival yet, which are the only ones
        // savearri.php can update. refbasic lists arrived trips with no basic row, the same
        // condition savebasicdetails.php checks before inserting.
        lookup("refarrival.php", "SELECT Serial FROM trip WHERE CLI_CMS_ID = ? AND Arrival_Date IS NULL ORDER BY Serial", "CLI_CMS_ID");
        lookup("refbasic.php", "SELECT Serial FROM trip WHERE CLI_CMS_ID = ? AND Arrival_Date IS NOT NULL"
                + " AND Serial NOT IN (SELECT ref FROM basic) ORDER BY Serial", "CLI_CMS_ID");
        lookup("footplaterow1.php", "SELECT from_station, Arrival_Station AS to_station, section, Departure AS Departure_date,"
                + " Arrival_Date FROM trip WHERE Serial = ? AND CLI_CMS_ID = ?", "ref", "CLI_CMS_ID");
        // These list basic rows not yet graded, mirroring the checks that insertIf applies to
        // lpgrade and alpgrade saves.
        lookup("reflpgrade.php", "SELECT ref AS Serial FROM basic WHERE CLI_CMS_ID = ?"
                + " AND ref NOT IN (SELECT ref FROM lpgrade) ORDER BY ref", "CLI_CMS_ID");
        lookup("refalpgrade.php", "SELECT ref AS Serial FROM basic WHERE CLI_CMS_ID = ?"
                + " AND ref NOT IN (SELECT ref FROM alpgrade) ORDER BY ref", "CLI_CMS_ID");
        lookup("nrarrivalref.php", "SELECT serial FROM nonrun WHERE CLI_CMS_ID = ? AND arrival_date IS NULL ORDER BY serial", "CLI_CMS_ID");

        // Reports come in pairs: the _1 query lists keys for the inspector, and the _2 query
        // fetches rows by those keys. Aliases matter because query uses column labels as the JSON
        // keys of each row.
        lookup("rep1_1.php", "SELECT Serial, Departure AS departure_date FROM trip WHERE CLI_CMS_ID = ? ORDER BY Serial", "CLI_CMS_ID");
        lookup("rep1_2.php", "SELECT Serial, Departure AS departure_date, Departure_Time AS departure_time, section, from_station,"
                + " movement_purpose, movement_authority, trainno AS train_no, typeofservice AS type_of_service,"
                + " Arrival_Date AS arrival_date, Arrival_Time AS arrival_time, Arrival_Station AS arrival_station"
                + " FROM trip WHERE CLI_CMS_ID = ? AND Serial = ? AND Departure = ?", "CLI_CMS_ID", "ref", "departure_date");
        lookup("rep2_1.php", "SELECT t.Serial, t.Departure AS departure_date FROM trip t JOIN basic b ON b.ref = t.Serial"
                + " WHERE t.CLI_CMS_ID = ? ORDER BY t.Serial", "CLI_CMS_ID");
        lookup("rep2_2.php", "SELECT b.* FROM basic b JOIN trip t ON b.ref = t.Serial"
                + " WHERE b.CLI_CMS_ID = ? AND b.ref = ? AND t.Departure = ?", "CLI_CMS_ID", "ref", "departure_date");
        lookup("rep3_1.php", "SELECT ref AS Serial, lead_loco_number FROM basic WHERE CLI_CMS_ID = ? ORDER BY ref", "CLI_CMS_ID");
        lookup("rep3_2.php", "SELECT ref AS Serial, lead_loco_number, type_lead_loco, base_shed, railway, trail_loco_number,"
                + " type_trail_loco, last_lead_loco_no, last_lead_loco_type, speedometer, vcd, hrns AS horns, sander"
                + " FROM basic WHERE CLI_CMS_ID = ? AND ref = ? AND lead_loco_number = ?", "CLI_CMS_ID", "ref", "lead_loco_number");
        lookup("rep4_1.php", "SELECT t.Serial, t.Departure AS departure_date FROM trip t JOIN lpgrade g ON g.ref = t.Serial"
                + " WHERE t.CLI_CMS_ID = ? ORDER BY t.Serial", "CLI_CMS_ID");
        lookup("rep4_2.php", "SELECT g.* FROM lpgrade g JOIN trip t ON g.ref = t.Serial"
                + " WHERE g.CLI_CMS_ID = ? AND g.ref = ? AND t.Departure = ?", "CLI_CMS_ID", "ref", "departure_date");
        lookup("rep5_1.php", "SELECT ref AS Serial, type_train FROM basic WHERE CLI_CMS_ID = ? ORDER BY ref", "CLI_CMS_ID");
        lookup("rep5_2.php", "SELECT ref AS Serial, train_number, type_train, working_cab, bpc_number, bpc_percentage,"
                + " issuing_station, valid_invalid, guard_name FROM basic WHERE CLI_CMS_ID = ? AND ref = ? AND type_train = ?",
                "CLI_CMS_ID", "ref", "type_train");
        lookup("rep6_1.php", "SELECT ref AS Serial, type_wagon FROM basic WHERE CLI_CMS_ID = ? ORDER BY ref", "CLI_CMS_ID");
        lookup("rep6_2.php", "SELECT ref AS Serial, type_wagon, no_wagon, ld, commodity FROM basic"
                + " WHERE CLI_CMS_ID = ? AND ref = ? AND type_wagon = ?", "CLI_CMS_ID", "ref", "type_wagon");
        lookup("rep7_1.php", "SELECT t.Serial, t.Departure AS departure_date FROM trip t JOIN alpgrade g ON g.ref = t.Serial"
                + " WHERE t.CLI_CMS_ID = ? ORDER BY t.Serial", "CLI_CMS_ID");
        lookup("rep7_2.php", "SELECT g.* FROM alpgrade g JOIN trip t ON g.ref = t.Serial"
                + " WHERE g.CLI_CMS_ID = ? AND g.ref = ? AND t.Departure = ?", "CLI_CMS_ID", "ref", "departure_date");
        lookup("rep15_1.php", "SELECT ID, edate FROM abnormality WHERE CLI_CMS_ID = ? ORDER BY ID", "CLI_CMS_ID");
        // The request value "ID" fills ID and the value "ref" fills edate, so the date arrives
        // under the name ref.
        lookup("rep15_2.php", "SELECT * FROM abnormality WHERE ID = ? AND edate = ?", "ID", "ref");
        lookup("rep10_1.php", "SELECT serial, Departure AS dep_date FROM nonrun WHERE CLI_CMS_ID = ? ORDER BY serial", "CLI_CMS_ID");
        lookup("rep10_2.php", "SELECT * FROM nonrun WHERE serial = ? AND CLI_CMS_ID = ? AND Departure = ?",
                "ref", "CLI_CMS_ID", "dep_date");
        // Filters on the request value lp_id rather than CLI_CMS_ID, and keeps only rows whose
        // weakareagiven equals the text '1'.
        lookup("dispweakarea.php", "SELECT ref AS Serial, lp_cms_id, lp_name, weakareagiventext AS weak_area FROM basic"
                + " WHERE lp_cms_id = ? AND weakareagiven = '1' ORDER BY ref", "lp_id");
        lookup("rep11_1.php", "SELECT ID, edate FROM drive WHERE CLI_CMS_ID = ? ORDER BY ID", "CLI_CMS_ID");
        lookup("rep11_2.php", "SELECT * FROM drive WHERE ID = ? AND CLI_CMS_ID = ? AND edate = ?", "ID", "CLI_CMS_ID", "edate");
        // Groups by the first seven characters of Departure. With the yyyy/MM/dd text that
        // displastthreem.php compares against, those characters are the year and month. ORDER BY 1
        // sorts by that month column.
        lookup("rep8.php", "SELECT LEFT(Departure, 7) AS \"Month\", COUNT(*) AS footplates FROM trip WHERE CLI_CMS_ID = ?"
                + " GROUP BY LEFT(Departure, 7) ORDER BY 1", "CLI_CMS_ID");
        lookup("rep9.php", "SELECT lp_cms_id, lp_name, COUNT(*) AS footplates FROM basic WHERE CLI_CMS_ID = ?"
                + " GROUP BY lp_cms_id, lp_name ORDER BY lp_cms_id", "CLI_CMS_ID");
        // Compares Departure as text against the date three months before today, formatted as
        // yyyy/MM/dd. Text order matches date order here because the format puts the year first
        // and pads each field to a fixed width. The inspector is bound from the request value
        // CMS_ID.
        lookup("displastthreem.php", "SELECT Serial, Departure AS departure_date, from_station, Arrival_Station AS arrival_station"
                + " FROM trip WHERE CLI_CMS_ID = ? AND Departure >= FORMATDATETIME(DATEADD(MONTH, -3, CURRENT_DATE), 'yyyy/MM/dd')"
                + " ORDER BY Serial", "CMS_ID");
        // The quoted aliases, spaces included, become the JSON keys exactly as written.
        lookup("download1_page2.php", "SELECT title AS \"Report of\", link AS \"Press to Open\" FROM download WHERE ID = ?", "ID");
    }

    private final HttpServer http;
    private final Connection db;

    /**
     * The database is opened and seeded before the server starts, so no request can arrive before
     * the data is loaded. DATABASE_TO_UPPER=FALSE keeps identifiers in the case data.sql uses,
     * which matters because insert matches posted names against column names exactly and quotes
     * them.
     */
    private ApiServer(int port) throws IOException, SQLException {
        db = DriverManager.getConnection("jdbc:h2:mem:standin" + DATABASES.incrementAndGet() + ";DATABASE_TO_UPPER=FALSE");
        try (Statement statement = db.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/standin/data.sql'");
        }
        // Binds to loopback only, with backlog 0 meaning the system default. The "/api/" context
        // receives every path below it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::serve);
        http.start();
    }

    /** Starts a stand-in on this port of 127.0.0.1 (0: a free one). */
    public static ApiServer start(int port) throws IOException, SQLException {
        return new ApiServer(port);
    }

    /**
     * When start was given port 0, this reports the port the socket actually bound.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Stops the server without a grace delay, then closes the only connection, which discards the
     * in-memory database.
     */
    public void stop() throws SQLException {
        http.stop(0);
        db.close();
    }

    /**
     * The HTTP server keeps running after main returns. The optional argument must parse as an
     * int, otherwise NumberFormatException ends startup.
     */
    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    /**
     * Query-string values are parsed first and POST body values second, into one map, so a name
     * present in both keeps the body's value. Only the last path segment is used, so
     * /api/a/readstation.php and /api/readstation.php are answered alike.
     */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parseForm(readBody(exchange.getRequestBody()), params);
        }
        JSONObject reply;
        int code = 200;
        try {
            // Serializes all use of the shared connection. This also keeps saveMultiAbnormality's
            // auto-commit switch from overlapping another request's statements.
            synchronized (db) {
                reply = handle(name, params);
            }
        } catch (SQLException e) {
            reply = message(false, "Error: " + e.getMessage());
        } catch (Exception e) {
            reply = message(false, "Bad request: " + e.getMessage());
        }
        if (reply == null) {
            code = 404;
            reply = message(false, "Unknown path " + path);
        }
        // The content length is the UTF-8 byte count, not the character count, so non-ASCII text
        // is framed correctly.
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Lookup names are checked first and never reach the switch. A request value missing from the
     * map binds as null. Because an = comparison with NULL matches no row, the reply is then
     * {"status":true,"data":[]} rather than an error.
     */
    private JSONObject handle(String name, Map<String, String> p) throws Exception {
        String[] lookup = LOOKUPS.get(name);
        if (lookup != null) {
            Object[] values = new Object[lookup.length - 1];
            for (int i = 1; i < lookup.length; i++) {
                values[i - 1] = p.get(lookup[i]);
            }
            return new JSONObject().put("status", true).put("data", query(lookup[0], values));
        }
        String id = p.get("CLI_CMS_ID");
        String ref = p.get("ref");
        switch (name) {
            case "savedep.php":
                // The reference number is the generated key that insert returns, or empty text
                // when the table generated none.
                return message(true, "Departure Details Successfully Saved. Reference No. " + insert("trip", p));
            case "savearri.php":
                // Updates only a trip of this inspector whose arrival is still unset. A second
                // arrival for the same trip therefore changes zero rows, and saved answers
                // "Unknown ref".
                return saved(update("UPDATE trip SET Arrival_Date = ?, Arrival_Time = ?, Arrival_Station = ?"
                                + " WHERE Serial = ? AND CLI_CMS_ID = ? AND Arrival_Date IS NULL",
                        p.get("Arrival_Date"), p.get("Arrival_Time"), p.get("Arrival_Station"), ref, id),
                        "Arrival Details Successfully Saved.");
            case "savebasicdetails.php":
                // The trip must belong to the inspector, have arrived and have no basic row yet,
                // so a repeated post is refused.
                return insertIf("basic", p, "SELECT Serial FROM trip WHERE Serial = ? AND CLI_CMS_ID = ?"
                        + " AND Arrival_Date IS NOT NULL AND Serial NOT IN (SELECT ref FROM basic)", ref, id);
            case "savegradedetails.php.php":
                return insertIf("lpgrade", p, "SELECT ref FROM basic WHERE ref = ? AND CLI_CMS_ID = ?"
                        + " AND ref NOT IN (SELECT ref FROM lpgrade)", ref, id);
            case "savealpgrade.php":
                return insertIf("alpgrade", p, "SELECT ref FROM basic WHERE ref = ? AND CLI_CMS_ID = ?"
                        + " AND ref NOT IN (SELECT ref FROM alpgrade)", ref, id);
            case "snrd.php":
                return message(true, "Non-Run Departure Successfully Saved. Reference No. " + insert("nonrun", p));
            case "saverunrunarrival.php":
                return saveNonRunArrival(p);
            case "saveabnormality.php":
                return message(true, "Abnormality Successfully Saved. ID " + insert("abnormality", p));
            case "save_multi_abnormality.php":
                return saveMultiAbnormality(p);
            case "savesafetydrive.php":
                return message(true, "Safety Drive Successfully Saved. ID " + insert("drive", p));
            default:
                return null;
        }
    }

    /**
     * Runs the check as a query and refuses when it returns no rows, echoing the posted ref.
     * Because serve holds the connection lock around the whole call, no other request can insert
     * between the check and the insert.
     */
    private JSONObject insertIf(String table, Map<String, String> p, String check, Object... values) throws SQLException {
        if (query(check, values).length() == 0) {
            return message(false, "Unknown ref " + p.get("ref"));
        }
        insert(table, p);
        return message(true, "Details Successfully Saved.");
    }

    /**
     * Sets every posted value whose name is a nonrun column, in table order. CLI_CMS_ID is
     * excluded because it only selects the row. If no posted name is a column, the SET list is
     * empty, the statement fails, and serve returns it as an Error message.
     */
    private JSONObject saveNonRunArrival(Map<String, String> p) throws Exception {
        List<String> columns = new ArrayList<>(columns("nonrun"));
        columns.retainAll(p.keySet());
        columns.remove("CLI_CMS_ID");
        StringBuilder sql = new StringBuilder("UPDATE nonrun SET ");
        List<Object> values = new ArrayList<>();
        for (String column : columns) {
            // Quoting keeps each column's exact case and stops names from being read as keywords.
            // The empty values list marks the first assignment, which takes no comma.
            sql.append(values.isEmpty() ? "" : ", ").append('"').append(column).append("\" = ?");
            values.add(p.get(column));
        }
        sql.append(" WHERE serial = ? AND CLI_CMS_ID = ? AND arrival_date IS NULL");
        values.add(p.get("ref"));
        values.add(p.get("CLI_CMS_ID"));
        return saved(update(sql.toString(), values.toArray()), "Non-Run Arrival Successfully Saved.");
    }

    /**
     * multi_data must be a JSON array of objects. Each object becomes one abnormality row: a copy
     * of all posted values with five fields replaced (type to atype, remark to rem, department to
     * dept, plus both stations). optString gives "" for a missing key. An empty array is refused
     * before any database work.
     */
    private JSONObject saveMultiAbnormality(Map<String, String> p) throws Exception {
        JSONArray entries = new JSONArray(p.get("multi_data"));
        if (entries.length() == 0) {
            return message(false, "No abnormality given");
        }
        // Auto-commit is off during the loop, so the rows are committed together after it. The
        // finally block turns auto-commit back on so later requests on the shared connection
        // commit per statement again.
        db.setAutoCommit(false);
        try {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                Map<String, String> row = new HashMap<>(p);
                row.put("from_station", entry.optString("from_station"));
                row.put("to_station", entry.optString("to_station"));
                row.put("atype", entry.optString("type"));
                row.put("rem", entry.optString("remark"));
                row.put("dept", entry.optString("department"));
                insert("abnormality", row);
            }
            db.commit();
        } finally {
            db.setAutoCommit(true);
        }
        return message(true, entries.length() + " Abnormalities Successfully Saved.");
    }

    /**
     * The count is the number of rows the update changed; zero means no row met the WHERE clause.
     */
    private static JSONObject saved(int count, String text) throws Exception {
        return count > 0 ? message(true, text) : message(false, "Unknown ref");
    }

    /**
     * The catch means callers need not handle any checked exception that put may declare.
     */
    private static JSONObject message(boolean status, String text) {
        try {
            return new JSONObject().put("status", status).put("message", text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inserts the posted values whose names are columns of the table; returns the new row's key. */
    private String insert(String table, Map<String, String> p) throws SQLException {
        // Only posted names equal to a column name are inserted; others are ignored. For example,
        // posting CLI_CMS_ID, edate and foo to drive, where the first two are columns, builds
        // INSERT INTO drive ("CLI_CMS_ID", "edate") VALUES (?, ?).
        List<String> columns = new ArrayList<>(columns(table));
        columns.retainAll(p.keySet());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : columns) {
            names.append(names.length() == 0 ? "" : ", ").append('"').append(column).append('"');
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        String sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")";
        try (PreparedStatement statement = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < columns.size(); i++) {
                // Every value is bound as a string, leaving conversion to the column type to the
                // database.
                statement.setString(i + 1, p.get(columns.get(i)));
            }
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                // Returns the first generated-key column as text, or "" when the insert produced
                // no key.
                return keys.next() ? keys.getString(1) : "";
            }
        }
    }

    /**
     * The WHERE 1 = 0 condition returns no rows but full metadata, giving the column names in
     * table order without reading data. The table name is concatenated into the SQL, and every
     * caller passes a literal.
     */
    private List<String> columns(String table) throws SQLException {
        List<String> columns = new ArrayList<>();
        try (Statement statement = db.createStatement();
             ResultSet rs = statement.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(meta.getColumnName(i));
            }
        }
        return columns;
    }

    /**
     * Returns the number of rows the statement changed, which saved turns into the reply.
     */
    private int update(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values)) {
            return statement.executeUpdate();
        }
    }

    /**
     * Each row becomes an object keyed by column label, so aliases win over column names. Every
     * value is sent as a string, with SQL NULL as "". A query with no matches yields an empty
     * array, and insertIf relies on that as its refusal test.
     */
    private JSONArray query(String sql, Object... values) throws SQLException {
        JSONArray rows = new JSONArray();
        try (PreparedStatement statement = prepare(sql, values); ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    try {
                        row.put(meta.getColumnLabel(i), value == null ? "" : value);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                rows.put(row);
            }
        }
        return rows;
    }

    /**
     * Binds the values in order to placeholders 1..n. The statement is returned open, and callers
     * close it with try-with-resources.
     */
    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    /**
     * Each &-separated pair is decoded separately, with + becoming a space. A pair without '='
     * gets "", empty keys are dropped, and a repeated key keeps its last value. For example,
     * "a=1&b&=x&a=2" gives {a:"2", b:""}.
     */
    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty()) {
                into.put(key, URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * Reads until the stream ends. Since the buffer is never empty, read returns at least 1 or -1.
     * The text is decoded as UTF-8, and any percent-escapes in it are decoded later by parseForm.
     */
    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
