/*
 * Declares the Java side of a native client API: a static initializer loads the JNI library when
 * the class initializes, and every other member is a static native method without a Java body.
 * Every method except init, uninit and create_client takes an int client_id first, and the
 * subscription methods also take an int subscriber_id. Data crosses the boundary as Strings, Lists
 * of Strings or RtdbVariant, byte arrays and RtdbVariant objects, and most methods return an int.
 */
package jni.api;

import com.torritia.iscs.rtdb.api.RtdbVariant;

import java.util.List;

public class rtdbcli
{
    static
    {
        try
        {
            String os_name = System.getProperty("os.name");
            // The os.name value on Windows begins with "Windows", so lowercasing lets the "win"
            // prefix match.
            if (os_name.toLowerCase().startsWith("win")) {
                // System.loadLibrary adds the platform prefix and suffix itself: on Windows this
                // name becomes librtdb_api_jni.dll, while elsewhere the other name gains a lib
                // prefix, such as librtdb_api_jni.so, so both branches look for the same base file
                // name.
                System.loadLibrary("librtdb_api_jni");
            }
            else {
                System.loadLibrary("rtdb_api_jni");
            }
        }
        catch (UnsatisfiedLinkError e)
        {
            // The error is only printed, so the class still initializes and the first native call
            // made afterwards throws UnsatisfiedLinkError instead.
            System.out.printf("loadLibrary rtdb_api_jni library fail\n");
        }
    }

    public static native int init();
    public static native int uninit();
    /**
     * Notifiers are typed as plain Object here and in every register_*_notifier and
     * set_subscriber_notifiers method, so the Java compiler checks nothing about them.
     */
    public static native int create_client(int type, Object notifier);
    /**
     * free_client and free_subscriber are the only methods returning void, so callers get no
     * status from them.
     */
    public static native void free_client(int client_id);
    public static native int register_service(int client_id, String service_name);
    public static native int unregister_service(int client_id, String service_name);
    public static native int register_exception_notifier(int client_id, Object notifier);
    public static native int unregister_exception_notifier(int client_id);
    public static native int get_attribute(int client_id, String name, RtdbVariant value);
    public static native int get_attributes(int client_id, String node_name,
                                            List<String> attrs, List<RtdbVariant> values);
    public static native int mget_attributes(int client_id, List<String> names,
                                             List<String> attrs, List<RtdbVariant> values);
    public static native int get_nodetype(int client_id, String node_name, RtdbVariant value);
    /**
     * get_attrkeys and get_children are the only methods returning a List instead of an int.
     */
    public static native List<String> get_attrkeys(int client_id, String node_name, RtdbVariant node_type);
    public static native List<String> get_children(int client_id, String node_name, RtdbVariant node_type);
    /**
     * The value goes in as a String, while set_svtc takes an RtdbVariant that carries its own type
     * tag.
     */
    public static native int set_attribute(int client_id, String name, String value);
    public static native int bitset_status(int client_id, String ctrl_name, int bit, int set);
    public static native int get_svtc(int client_id, String name, RtdbVariant value);
    public static native int set_svtc(int client_id, String name, RtdbVariant value);
    public static native int query_records(int client_id, int target, String table,
                                           String condition, List<String> orders, int limit,
                                           RtdbVariant start_time, RtdbVariant end_time,
                                           List<RtdbVariant> records);
    public static native int insert_record(int client_id, int target, String table,
                                           String node_name, List<RtdbVariant> values);
    public static native int update_records(int client_id, int target, String table,
                                            String condition, List<RtdbVariant> values);
    public static native int delete_records(int client_id, int target, String table, String condition);
    public static native int proxy_insert_record(int client_id, int type, String node_name,
                                                 String table_name, List<RtdbVariant> values,
                                                 List<RtdbVariant> ids);
    public static native int register_message_notifier(int client_id, Object notifier);   
    public static native int unregister_message_notifier(int client_id);
    /**
     * The byte array and msg_length are passed separately, and nothing on the Java side checks
     * that the length fits the array.
     */
    public static native int send_message(int client_id, int target, int type, String tag, byte[] msg_data, int msg_length);
    public static native int register_command_notifier(int client_id, Object notifier);
    public static native int unregister_command_notifier(int client_id);
    public static native int generate_command_id(int client_id, RtdbVariant command_id);
    public static native int send_command(int client_id, int type, int level, String node_name,
                                           String command_id, String command_param);
    public static native int register_command_result_notifier(int client_id, Object notifier);
    public static native int unregister_command_result_notifier(int client_id);
    public static native int send_command_result(int client_id, int type, int level, String node_name,
                                                 String command_id, int result_code, String result_value);
    public static native int create_subscriber(int client_id, String sub_name, RtdbVariant subscriber_id);
    public static native void free_subscriber(int client_id, int subscriber_id);
    public static native int get_subscriber_name(int client_id, RtdbVariant sub_name);
    public static native int set_subscriber_notifiers(int client_id, Object notifier);
    public static native int subscribe_table(int client_id, int subscriber_id, String table);
    public static native int subscribe_tables(int client_id, int subscriber_id, List<String> tables);
    public static native int unsubscribe_table(int client_id, int subscriber_id, String table);
    public static native int unsubscribe_tables(int client_id, int subscriber_id, List<String> tables);
    public static native int subscribe_node(int client_id, int subscriber_id, String node_name, List<String> node_attrs);
    public static native int subscribe_nodes(int client_id, int subscriber_id,
                                             List<String> node_names, List<String> node_attrs);
    public static native int unsubscribe_node(int client_id, int subscriber_id, String node_names);
    public static native int unsubscribe_nodes(int client_id, int subscriber_id, List<String> node_names);    
}
