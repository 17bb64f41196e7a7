/*
 * Runs one client through the library's main calls and prints each return code, with 0 for
 * success. The environment is initialised before a proxy is created and the proxy is initialised
 * as a client before it is used; the proxy is deleted before the environment is uninitialised.
 * Between those steps it writes and reads a point, inserts and queries table rows, sends a message
 * to its own service and subscribes to the point, so a later write comes back through its
 * notifier.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.torritia.iscs.rtdb.api.IRtdbMessageNotifier;
import com.torritia.iscs.rtdb.api.IRtdbNodeNotifier;
import com.torritia.iscs.rtdb.api.RtdbProxy;
import com.torritia.iscs.rtdb.api.RtdbProxyEnv;
import com.torritia.iscs.rtdb.api.RtdbVariant;

/**
 * Example: the library's calls as a user makes them, against the stand-in in stubs/.
 * Run with: mvn -q test-compile exec:exec@example
 */
public class RtdbExample {
	public static void main(String[] args) {
		System.out.println("InitEnv: " + RtdbProxyEnv.InitEnv());
		RtdbProxy proxy = RtdbProxyEnv.CreateRtdbProxy();
		System.out.println("InitRtdbClient: " + proxy.InitRtdbClient(RtdbProxy.RTDBCLI_TYPE_RTDB));
		System.out.println("RegisterService: " + proxy.RegisterService("example"));

		// a point's value, set from text and read back
		RtdbVariant value = new RtdbVariant();
		System.out.println("GetNodeUniqAttr: " + proxy.GetNodeUniqAttr("/station1/ai001", value)
				+ ", value " + value.toDouble());
		// The value is given as text and parsed to the attribute's own type, so "13.75" becomes a
		// double; text that does not parse is refused and the value is left unchanged.
		System.out.println("SetAttrValue: " + proxy.SetAttrValue("/station1/ai001", "13.75"));
		proxy.GetNodeUniqAttr("/station1/ai001", value);
		System.out.println("read back: " + value.toDouble());

		// two records inserted, then queried back
		List<String> fields = Arrays.asList("node_name", "level", "text");
		System.out.println("InsertTblRecord: " + proxy.InsertTblRecord(0, "events", "/station1/ai001", fields,
				Arrays.asList(new RtdbVariant("/station1/ai001"), new RtdbVariant(2), new RtdbVariant("high"))));
		System.out.println("InsertTblRecord: " + proxy.InsertTblRecord(0, "events", "/station1/di001", fields,
				Arrays.asList(new RtdbVariant("/station1/di001"), new RtdbVariant(1), new RtdbVariant("open"))));
		List<RtdbVariant> records = new ArrayList<RtdbVariant>();
		// rows set to 0 asks for every matching row; on return rows holds how many came back and
		// count how many match in all.
		RtdbVariant rows = new RtdbVariant(0), count = new RtdbVariant();
		System.out.println("GetTblRecord: " + proxy.GetTblRecord(0, "events", "", fields, records, rows, count, 0)
				+ ", rows " + rows.toInt());
		// records is flat, one variant per field per row in the order of fields, so each row
		// starts at a multiple of fields.size(): entries 0 to 2 are the first event and 3 to 5 the
		// second.
		for (int i = 0; i < records.size(); i += fields.size()) {
			System.out.println("  " + records.get(i).toStr() + " level " + records.get(i + 1).toInt() + " "
					+ records.get(i + 2).toStr());
		}

		// a message to the service registered above comes back to this client's notifier
		System.out.println("RegisterMsgNotifier: " + proxy.RegisterMsgNotifier(new IRtdbMessageNotifier() {
			public int rtdb_message_notifier(RtdbProxy p, int msgid, int type, String dest, byte[] data, Object user) {
				System.out.println("  message " + msgid + " type " + type + " to " + dest + ": " + new String(data));
				return 0;
			}
		}, null));
		byte[] text = "pump 2 started".getBytes();
		System.out.println("SendMsg: " + proxy.SendMsg(0, 1, "example", text, text.length));

		// a node subscription, then a change of that node
		System.out.println("CreateSubscribe: " + proxy.CreateSubscribe("watch"));
		// After the name come the node notifier and its user data, then the table notifier and its
		// user data; no table is watched here, so those two are null.
		System.out.println("SetSubNotifiers: " + proxy.SetSubNotifiers("watch", new IRtdbNodeNotifier() {
			public int rtdb_node_notifier(RtdbProxy p, String path, String type, List<RtdbVariant> values, Object user) {
				System.out.println("  node " + path + " (" + type + ") value " + values.get(0).toDouble());
				return 0;
			}
		}, null, null, null));
		System.out.println("SubscribeNode: " + proxy.SubscribeNode("watch", 0, "/station1/ai001", Arrays.asList("value")));
		// The write goes to the point subscribed above, so the node notifier prints 14.5.
		System.out.println("SetAttrValue: " + proxy.SetAttrValue("/station1/ai001", "14.5"));
		proxy.DestorySubscribe("watch");

		RtdbProxyEnv.DeleteRtdbProxy(proxy);
		System.out.println("UninitEnv: " + RtdbProxyEnv.UninitEnv());
	}
}
