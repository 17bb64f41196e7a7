import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		System.out.println("SetAttrValue: " + proxy.SetAttrValue("/station1/ai001", "13.75"));
		proxy.GetNodeUniqAttr("/station1/ai001", value);
		System.out.println("read back: " + value.toDouble());

		RtdbProxyEnv.DeleteRtdbProxy(proxy);
		System.out.println("UninitEnv: " + RtdbProxyEnv.UninitEnv());
	}
}
