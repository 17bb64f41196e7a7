/*
 * Stand-in for the RTDB server behind the native client library, in process, for tests and the
 * example only. stubs/rtdb_api_jni.c forwards each rtdbcli native to the static method of the same
 * name here. Data is stubs/rtdbstub/rtdb.sql in an in-memory H2 database.
 */
package rtdbstub;

import static com.torritia.iscs.rtdb.api.RtdbProxy.*;
import static com.torritia.iscs.rtdb.api.RtdbVariant.*;

import com.torritia.iscs.rtdb.api.RtdbProxy;
import com.torritia.iscs.rtdb.api.RtdbVariant;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The stand-in server's work. Callbacks run in the caller's thread, after the server lock is
 * released.
 */
public class RtdbServer
{
    static class Client
    {
        final int handle;
        final RtdbProxy proxy;
        final Set<String> services = new HashSet<>();
        // registered notifier kinds: exception, message, command, result, events
        final Set<String> kinds = new HashSet<>();

        Client(int handle, RtdbProxy proxy)
        {
            this.handle = handle;
            this.proxy = proxy;
        }
    }

    static class Subscriber
    {
        final Client client;
        final String name;
        // node path -> attributes, empty for all
        final Map<String, List<String>> nodes = new LinkedHashMap<>();
        final Set<String> tables = new HashSet<>();

        Subscriber(Client client, String name)
        {
            this.client = client;
            this.name = name;
        }
    }

    interface Work
    {
        int run() throws SQLException;
    }

    // a write to one attribute, given its current value
    interface Edit
    {
        int apply(RtdbVariant current, String path, String attr) throws SQLException;
    }

    private static final Map<Class<?>, Integer> SQL_TYPES = Map.of(Boolean.class, RTDB_ATTR_BOOL,
        Byte.class, RTDB_ATTR_INT8, Short.class, RTDB_ATTR_INT16, Integer.class, RTDB_ATTR_INT32,
        Long.class, RTDB_ATTR_INT64, Float.class, RTDB_ATTR_FLOAT, Double.class, RTDB_ATTR_DOUBLE);
    private static final int MAX_ROWS = 100;

    private static Connection db;
    private static final Map<Integer, Client> clients = new HashMap<>();
    private static final Map<Integer, Subscriber> subscribers = new HashMap<>();
    private static List<Runnable> pending = new ArrayList<>();
    private static int nextHandle, nextSubscriber, nextMsg, nextCmd;

    // -- environment and clients --
    public static synchronized int init()
    {
        if (db != null) {
            return RTDBCLI_EC_EXIST;
        }
        try {
            db = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE;"
                + "INIT=RUNSCRIPT FROM 'classpath:rtdbstub/rtdb.sql'");
        }
        catch (SQLException e) {
            return RTDBCLI_EC_SERVFAULT;
        }
        return RTDBCLI_EC_OK;
    }

    public static int uninit()
    {
        int ret = serve(() -> {
            for (Client c : clients.values()) {
                if (c.kinds.contains("exception")) {
                    RtdbProxy p = c.proxy;
                    later(() -> call(p, q -> q.exception_notifier, q -> q.exception_userdata,
                        (n, u) -> n.rtdb_exception_notifier(p, c.handle, RTDBCLI_EC_NETFAULT, u)));
                }
            }
            return RTDBCLI_EC_OK;
        });
        if (ret < 0) {
            return ret;
        }
        return serve(() -> {
            clients.clear();
            subscribers.clear();
            nextMsg = 0;
            db.close();
            db = null;
            return RTDBCLI_EC_OK;
        });
    }

    public static int create_client(int type, Object proxy)
    {
        return serve(() -> {
            if (type < RTDBCLI_TYPE_RTDB || type > RTDBCLI_TYPE_SCTRL) {
                return RTDBCLI_EC_INVALIDPARAM;
            }
            clients.put(nextHandle, new Client(nextHandle, (RtdbProxy)proxy));
            return nextHandle++;
        });
    }

    public static void free_client(int h)
    {
        serve(h, () -> {
            subscribers.values().removeIf(s -> s.client.handle == h);
            clients.remove(h);
            return RTDBCLI_EC_OK;
        });
    }

    public static int register_service(int h, String name)
    {
        return serve(h, () -> clients.get(h).services.add(name) ? RTDBCLI_EC_OK : RTDBCLI_EC_EXIST);
    }

    public static int unregister_service(int h, String name)
    {
        return serve(h, () -> clients.get(h).services.remove(name) ? RTDBCLI_EC_OK : RTDBCLI_EC_NOTEXIST);
    }

    // -- notifier registration --
    public static int register_exception_notifier(int h, Object proxy)
    {
        return register(h, "exception");
    }

    public static int unregister_exception_notifier(int h)
    {
        return unregister(h, "exception");
    }

    public static int register_message_notifier(int h, Object proxy)
    {
        return register(h, "message");
    }

    public static int unregister_message_notifier(int h)
    {
        return unregister(h, "message");
    }

    public static int register_command_notifier(int h, Object proxy)
    {
        return register(h, "command");
    }

    public static int unregister_command_notifier(int h)
    {
        return unregister(h, "command");
    }

    public static int register_command_result_notifier(int h, Object proxy)
    {
        return register(h, "result");
    }

    public static int unregister_command_result_notifier(int h)
    {
        return unregister(h, "result");
    }

    public static int set_subscriber_notifiers(int h, Object proxy)
    {
        return register(h, "events");
    }

    // -- nodes --
    public static int get_nodetype(int h, String node, RtdbVariant type)
    {
        return serve(h, () -> {
            String t = nodeType(node);
            if (t == null) {
                return RTDBCLI_EC_NOTEXIST;
            }
            type.setValue(t);
            return RTDBCLI_EC_OK;
        });
    }

    public static List<String> get_attrkeys(int h, String node, RtdbVariant ret)
    {
        List<String> keys = new ArrayList<>();
        ret.setValue(serve(h, () -> {
            if (nodeType(node) == null) {
                return RTDBCLI_EC_NOTEXIST;
            }
            keys.addAll(attrNames(node));
            return RTDBCLI_EC_OK;
        }));
        return keys;
    }

    public static List<String> get_children(int h, String node, RtdbVariant ret)
    {
        List<String> children = new ArrayList<>();
        ret.setValue(serve(h, () -> {
            if (nodeType(node) == null) {
                return RTDBCLI_EC_NOTEXIST;
            }
            for (Object[] r : query("SELECT path FROM tree.node ORDER BY id")) {
                String path = (String)r[0];
                if (path.startsWith(node + "/") && path.indexOf('/', node.length() + 1) < 0) {
                    children.add(path);
                }
            }
            return RTDBCLI_EC_OK;
        }));
        return children;
    }

    public static int get_attribute(int h, String name, RtdbVariant value)
    {
        String[] pa = split(name);
        return serve(h, () -> read(pa[0], pa[1], value));
    }

    public static int get_attributes(int h, String node, List<String> attrs, List<RtdbVariant> values)
    {
        return mget_attributes(h, List.of(node), attrs, values);
    }

    public static int mget_attributes(int h, List<String> nodes, List<String> attrs,
                                      List<RtdbVariant> values)
    {
        return serve(h, () -> {
            List<RtdbVariant> found = new ArrayList<>();
            for (String node : nodes) {
                int ret = readAll(node, attrs, found);
                if (ret < 0) {
                    return ret;
                }
            }
            values.addAll(found);
            return RTDBCLI_EC_OK;
        });
    }

    public static int set_attribute(int h, String name, String text)
    {
        return change(h, name, (v, path, attr) -> {
            parse(v, v.getType(), text);
            return update("UPDATE tree.attr SET val = ?, ts = ? WHERE path = ? AND attr_name = ?",
                String.valueOf(value(v)), System.currentTimeMillis(), path, attr);
        });
    }

    public static int bitset_status(int h, String name, int bit, int set)
    {
        return change(h, name, (v, path, attr) -> {
            if (bit < 0 || bit > 31) {
                return RTDBCLI_EC_INVALIDPARAM;
            }
            int status = (0 != set) ? (v.getStatus() | (1 << bit)) : (v.getStatus() & ~(1 << bit));
            return update("UPDATE tree.attr SET status = ? WHERE path = ? AND attr_name = ?", status, path, attr);
        });
    }

    public static int get_svtc(int h, String name, RtdbVariant svtc)
    {
        return get_attribute(h, name, svtc);
    }

    public static int set_svtc(int h, String name, RtdbVariant svtc)
    {
        return change(h, name, (v, path, attr) -> {
            if (v.getType() != svtc.getType()) {
                return RTDBCLI_EC_INVALIDPARAM;
            }
            return update("UPDATE tree.attr SET val = ?, status = ?, ts = ?, crc = ? WHERE path = ? AND attr_name = ?",
                String.valueOf(value(svtc)), svtc.getStatus(), svtc.getTimestamp(), svtc.getCrc32(), path, attr);
        });
    }

    // -- tables --
    public static int query_records(int h, int domain, String table, String where, List<String> fields,
                                    int offset, RtdbVariant rows, RtdbVariant count,
                                    List<RtdbVariant> records)
    {
        return serve(h, () -> {
            List<String> columns = columns(table, fields);
            if (columns == null) {
                return RTDBCLI_EC_NOTEXIST;
            }
            if (fields.isEmpty()) {
                fields.addAll(columns);
            }
            int want = rows.toInt();
            String from = " FROM " + quote(table) + where(where);
            List<Object[]> found = query("SELECT " + names(fields) + from + " ORDER BY _ROWID_ LIMIT ? OFFSET ?",
                (want <= 0 || want > MAX_ROWS) ? MAX_ROWS : want, offset);
            for (Object[] r : found) {
                for (int i = 0; i < r.length; i++) {
                    RtdbVariant v = new RtdbVariant();
                    if (r[i] != null) {
                        parse(v, SQL_TYPES.getOrDefault(r[i].getClass(), RTDB_ATTR_STRING), r[i].toString());
                    }
                    v.setKey(fields.get(i));
                    records.add(v);
                }
            }
            rows.setValue(found.size());
            count.setValue(((Number)query("SELECT COUNT(*)" + from).get(0)[0]).intValue());
            return RTDBCLI_EC_OK;
        });
    }

    public static int insert_record(int h, int domain, String table, String node, List<RtdbVariant> values)
    {
        return serve(h, () -> insert(table, node, values));
    }

    public static int proxy_insert_record(int h, int domain, String table, String node,
                                          List<RtdbVariant> tags, List<RtdbVariant> fields)
    {
        List<RtdbVariant> values = new ArrayList<>(tags);
        values.addAll(fields);
        return serve(h, () -> insert(table, node, values));
    }

    public static int update_records(int h, int domain, String table, String where, List<RtdbVariant> values)
    {
        return serve(h, () -> {
            List<String> keys = keys(values);
            if (columns(table, keys) == null) {
                return RTDBCLI_EC_NOTEXIST;
            }
            String set = keys.stream().map(k -> quote(k) + " = ?").collect(Collectors.joining(", "));
            update("UPDATE " + quote(table) + " SET " + set + where(where), params(values));
            return tableChanged(table, 2, where, values);
        });
    }

    public static int delete_records(int h, int domain, String table, String where)
    {
        return serve(h, () -> {
            if (columns(table, List.of()) == null) {
                return RTDBCLI_EC_NOTEXIST;
            }
            update("DELETE FROM " + quote(table) + where(where));
            return tableChanged(table, 3, where, List.of());
        });
    }

    // -- messages, commands and command results --
    public static int send_message(int h, int domain, int type, String dest, byte[] data, int len)
    {
        return serve(h, () -> {
            if (data == null || len < 0 || len > data.length) {
                return RTDBCLI_EC_INVALIDPARAM;
            }
            int id = ++nextMsg;
            byte[] bytes = Arrays.copyOf(data, len);
            return send(dest, "message", p -> call(p, q -> q.message_notifier, q -> q.message_userdata,
                (n, u) -> n.rtdb_message_notifier(p, id, type, dest, bytes, u)));
        });
    }

    public static int generate_command_id(int h, RtdbVariant id)
    {
        return serve(h, () -> {
            id.setValue("cmd-" + (++nextCmd));
            return RTDBCLI_EC_OK;
        });
    }

    public static int send_command(int h, int domain, int type, String dest, String id, String command)
    {
        return serve(h, () -> send(dest, "command", p -> call(p, q -> q.command_notifier,
            q -> q.command_userdata, (n, u) -> n.rtdb_command_notifier(p, type, domain, id, dest, command, u))));
    }

    public static int send_command_result(int h, int domain, int type, String dest, String id, int code,
                                          String value)
    {
        return serve(h, () -> send(dest, "result", p -> call(p, q -> q.command_result_notifier,
            q -> q.command_result_userdata,
            (n, u) -> n.rtdb_command_result_notifier(p, type, domain, id, dest, code, value, u))));
    }

    // -- subscriptions --
    public static int create_subscriber(int h, String name, RtdbVariant id)
    {
        return serve(h, () -> {
            for (Subscriber s : subscribers.values()) {
                if (s.client.handle == h && s.name.equals(name)) {
                    return RTDBCLI_EC_EXIST;
                }
            }
            subscribers.put(nextSubscriber, new Subscriber(clients.get(h), name));
            id.setValue(nextSubscriber++);
            return RTDBCLI_EC_OK;
        });
    }

    public static void free_subscriber(int h, int sub)
    {
        serve(h, () -> (subscriber(h, sub) != null && subscribers.remove(sub) != null)
            ? RTDBCLI_EC_OK : RTDBCLI_EC_NOTEXIST);
    }

    public static int subscribe_node(int h, int sub, String path, List<String> attrs)
    {
        return subscribe_nodes(h, sub, List.of(path), attrs);
    }

    public static int subscribe_nodes(int h, int sub, List<String> paths, List<String> attrs)
    {
        return serve(h, () -> {
            Subscriber s = subscriber(h, sub);
            if (s == null) {
                return RTDBCLI_EC_NOTEXIST;
            }
            List<String> wanted = (attrs == null) ? List.of() : new ArrayList<>(attrs);
            for (String path : paths) {
                int ret = (nodeType(path) == null) ? RTDBCLI_EC_NOTEXIST : readAll(path, wanted, new ArrayList<>());
                if (ret < 0) {
                    return ret;
                }
                if (s.nodes.containsKey(path)) {
                    return RTDBCLI_EC_EXIST;
                }
            }
            for (String path : paths) {
                s.nodes.put(path, wanted);
            }
            return RTDBCLI_EC_OK;
        });
    }

    public static int unsubscribe_node(int h, int sub, String path)
    {
        return unsubscribe_nodes(h, sub, List.of(path));
    }

    public static int unsubscribe_nodes(int h, int sub, List<String> paths)
    {
        return serve(h, () -> {
            Subscriber s = subscriber(h, sub);
            if (s == null || !s.nodes.keySet().containsAll(paths)) {
                return RTDBCLI_EC_NOTEXIST;
            }
            s.nodes.keySet().removeAll(paths);
            return RTDBCLI_EC_OK;
        });
    }

    public static int subscribe_table(int h, int sub, String table)
    {
        return subscribe_tables(h, sub, List.of(table));
    }

    public static int subscribe_tables(int h, int sub, List<String> tables)
    {
        return serve(h, () -> {
            Subscriber s = subscriber(h, sub);
            if (s == null) {
                return RTDBCLI_EC_NOTEXIST;
            }
            for (String table : tables) {
                if (columns(table, List.of()) == null) {
                    return RTDBCLI_EC_NOTEXIST;
                }
                if (s.tables.contains(table)) {
                    return RTDBCLI_EC_EXIST;
                }
            }
            s.tables.addAll(tables);
            return RTDBCLI_EC_OK;
        });
    }

    public static int unsubscribe_table(int h, int sub, String table)
    {
        return unsubscribe_tables(h, sub, List.of(table));
    }

    public static int unsubscribe_tables(int h, int sub, List<String> tables)
    {
        return serve(h, () -> {
            Subscriber s = subscriber(h, sub);
            if (s == null || !s.tables.containsAll(tables)) {
                return RTDBCLI_EC_NOTEXIST;
            }
            s.tables.removeAll(tables);
            return RTDBCLI_EC_OK;
        });
    }

    // -- server internals --

    // Runs w for a known client; see serve(Work)
    private static int serve(int h, Work w)
    {
        return serve(() -> clients.containsKey(h) ? w.run() : RTDBCLI_EC_INVALIDPARAM);
    }

    // Runs w under the server lock, then the callbacks it queued, outside the lock
    private static int serve(Work w)
    {
        int ret;
        List<Runnable> calls;
        synchronized (RtdbServer.class) {
            try {
                ret = (db == null) ? RTDBCLI_EC_ERROR : w.run();
            }
            catch (SQLException | NumberFormatException e) {
                pending.clear();
                ret = RTDBCLI_EC_INVALIDPARAM;
            }
            calls = pending;
            pending = new ArrayList<>();
        }
        calls.forEach(Runnable::run);
        return ret;
    }

    private static void later(Runnable call)
    {
        pending.add(call);
    }

    // Reads a notifier and its user data under the proxy's read lock, then calls it if set
    private static <N> void call(RtdbProxy p, Function<RtdbProxy, N> notifier,
                                 Function<RtdbProxy, Object> user, BiConsumer<N, Object> call)
    {
        p.ReadLock();
        N n = notifier.apply(p);
        Object u = user.apply(p);
        p.ReadUnLock();
        if (n != null) {
            call.accept(n, u);
        }
    }

    private static int register(int h, String kind)
    {
        return serve(h, () -> {
            clients.get(h).kinds.add(kind);
            return RTDBCLI_EC_OK;
        });
    }

    private static int unregister(int h, String kind)
    {
        return serve(h, () -> clients.get(h).kinds.remove(kind) ? RTDBCLI_EC_OK : RTDBCLI_EC_NOTEXIST);
    }

    // Queues call for each client that registered the service and has the notifier kind
    private static int send(String service, String kind, Consumer<RtdbProxy> call)
    {
        boolean found = false;
        for (Client c : clients.values()) {
            if (c.services.contains(service)) {
                found = true;
                if (c.kinds.contains(kind)) {
                    later(() -> call.accept(c.proxy));
                }
            }
        }
        return found ? RTDBCLI_EC_OK : RTDBCLI_EC_NOTEXIST;
    }

    private static Subscriber subscriber(int h, int sub)
    {
        Subscriber s = subscribers.get(sub);
        return (s != null && s.client.handle == h) ? s : null;
    }

    // Runs edit on the named attribute, then tells the node's subscribers
    private static int change(int h, String name, Edit edit)
    {
        String[] pa = split(name);
        return serve(h, () -> {
            RtdbVariant v = new RtdbVariant();
            int ret = read(pa[0], pa[1], v);
            if (ret >= 0) {
                ret = edit.apply(v, pa[0], pa[1]);
            }
            return (ret < 0) ? ret : nodeChanged(pa[0]);
        });
    }

    // Queues the node notifier call of each subscriber of the node
    private static int nodeChanged(String path) throws SQLException
    {
        String type = nodeType(path);
        for (Subscriber s : subscribers.values()) {
            List<String> attrs = s.nodes.get(path);
            if (attrs != null && s.client.kinds.contains("events")) {
                List<RtdbVariant> values = new ArrayList<>();
                readAll(path, attrs.isEmpty() ? attrNames(path) : attrs, values);
                RtdbProxy p = s.client.proxy;
                later(() -> call(p, q -> q.node_notifier, q -> q.node_userdata,
                    (n, u) -> n.rtdb_node_notifier(p, path, type, values, u)));
            }
        }
        return RTDBCLI_EC_OK;
    }

    // Queues the table notifier call of each subscriber of the table
    private static int tableChanged(String table, int op, String name, List<RtdbVariant> values)
    {
        for (Subscriber s : subscribers.values()) {
            if (s.tables.contains(table) && s.client.kinds.contains("events")) {
                List<RtdbVariant> copy = new ArrayList<>(values);
                RtdbProxy p = s.client.proxy;
                later(() -> call(p, q -> q.table_notifier, q -> q.table_userdata,
                    (n, u) -> n.rtdb_table_notifier(p, table, op, name, copy, u)));
            }
        }
        return RTDBCLI_EC_OK;
    }

    // [path, attribute] of a name; a bare path names the default attribute "value"
    private static String[] split(String name)
    {
        int dot = name.indexOf('.', name.lastIndexOf('/') + 1);
        if (dot < 0) {
            return new String[] { name, "value" };
        }
        return new String[] { name.substring(0, dot), name.substring(dot + 1) };
    }

    private static String nodeType(String path) throws SQLException
    {
        List<Object[]> r = query("SELECT node_type FROM tree.node WHERE path = ?", path);
        return r.isEmpty() ? null : (String)r.get(0)[0];
    }

    private static List<String> attrNames(String path) throws SQLException
    {
        List<String> names = new ArrayList<>();
        for (Object[] r : query("SELECT attr_name FROM tree.attr WHERE path = ? ORDER BY id", path)) {
            names.add((String)r[0]);
        }
        return names;
    }

    // Sets v to the attribute's value, key, status, timestamp and CRC32
    private static int read(String path, String attr, RtdbVariant v) throws SQLException
    {
        List<Object[]> r = query("SELECT vtype, val, status, ts, crc FROM tree.attr WHERE path = ? AND attr_name = ?",
            path, attr);
        if (r.isEmpty()) {
            return RTDBCLI_EC_NOTEXIST;
        }
        Object[] a = r.get(0);
        parse(v, (Integer)a[0], (String)a[1]);
        v.setKey(attr);
        v.setStatus((Integer)a[2]);
        v.setTimestamp((Long)a[3]);
        v.setCrc32((Long)a[4]);
        return RTDBCLI_EC_OK;
    }

    private static int readAll(String path, List<String> attrs, List<RtdbVariant> values) throws SQLException
    {
        for (String attr : attrs) {
            RtdbVariant v = new RtdbVariant();
            int ret = read(path, attr, v);
            if (ret < 0) {
                return ret;
            }
            values.add(v);
        }
        return RTDBCLI_EC_OK;
    }

    // Sets v to the text as the given type; NumberFormatException when it does not parse
    private static void parse(RtdbVariant v, int type, String s)
    {
        switch (type) {
        case RTDB_ATTR_BOOL:
            if (!"true".equals(s) && !"false".equals(s) && !"1".equals(s) && !"0".equals(s)) {
                throw new NumberFormatException(s);
            }
            v.setValue("true".equals(s) || "1".equals(s));
            break;
        case RTDB_ATTR_INT8:
            v.setValue(Byte.parseByte(s));
            break;
        case RTDB_ATTR_INT16:
            v.setValue(Short.parseShort(s));
            break;
        case RTDB_ATTR_INT32:
            v.setValue(Integer.parseInt(s));
            break;
        case RTDB_ATTR_INT64:
            v.setValue(Long.parseLong(s));
            break;
        case RTDB_ATTR_FLOAT:
            v.setValue(Float.parseFloat(s));
            break;
        case RTDB_ATTR_DOUBLE:
            v.setValue(Double.parseDouble(s));
            break;
        default:
            v.setValue(s);
        }
    }

    // The value of v as a Java object, for text and SQL parameters
    private static Object value(RtdbVariant v)
    {
        switch (v.getType()) {
        case RTDB_ATTR_BOOL:
            return v.toBool();
        case RTDB_ATTR_INT8:
        case RTDB_ATTR_INT16:
        case RTDB_ATTR_INT32:
        case RTDB_ATTR_INT64:
            return v.toLong();
        case RTDB_ATTR_FLOAT:
            return v.toFloat();
        case RTDB_ATTR_DOUBLE:
            return v.toDouble();
        case RTDB_ATTR_STRING:
            return v.toStr();
        default:
            return null;
        }
    }

    private static int insert(String table, String node, List<RtdbVariant> values) throws SQLException
    {
        List<String> keys = keys(values);
        if (columns(table, keys) == null) {
            return RTDBCLI_EC_NOTEXIST;
        }
        String marks = String.join(", ", Collections.nCopies(keys.size(), "?"));
        update("INSERT INTO " + quote(table) + " (" + names(keys) + ") VALUES (" + marks + ")", params(values));
        return tableChanged(table, 1, node, values);
    }

    // Columns of a record table in order; null when there is no such table or a name is not a column
    private static List<String> columns(String table, List<String> names) throws SQLException
    {
        List<String> columns = new ArrayList<>();
        for (Object[] r : query("SELECT column_name FROM information_schema.columns"
                + " WHERE table_schema = 'public' AND table_name = ? ORDER BY ordinal_position", table)) {
            columns.add((String)r[0]);
        }
        return (columns.isEmpty() || !columns.containsAll(names)) ? null : columns;
    }

    private static List<String> keys(List<RtdbVariant> values)
    {
        return values.stream().map(RtdbVariant::getKey).collect(Collectors.toList());
    }

    private static Object[] params(List<RtdbVariant> values)
    {
        return values.stream().map(RtdbServer::value).toArray();
    }

    // Table and column names are checked against the table before they are quoted in
    private static String quote(String name)
    {
        return "\"" + name + "\"";
    }

    private static String names(List<String> names)
    {
        return names.stream().map(RtdbServer::quote).collect(Collectors.joining(", "));
    }

    // The caller's condition, as given
    private static String where(String condition)
    {
        return (condition == null || condition.isEmpty()) ? "" : " WHERE " + condition;
    }

    private static PreparedStatement prepare(String sql, Object... args) throws SQLException
    {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    private static List<Object[]> query(String sql, Object... args) throws SQLException
    {
        List<Object[]> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static int update(String sql, Object... args) throws SQLException
    {
        try (PreparedStatement ps = prepare(sql, args)) {
            return ps.executeUpdate();
        }
    }
}
