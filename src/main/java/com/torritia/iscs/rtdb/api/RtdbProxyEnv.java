/*
 * Sets up the native rtdbcli library and keeps a static list of RtdbProxy objects. InitEnv must
 * run first to create the list that the synchronized create and delete methods change; UninitEnv
 * drops it.
 */
package com.torritia.iscs.rtdb.api;

import java.util.LinkedList;

import jni.api.rtdbcli;

public class RtdbProxyEnv {
	static LinkedList<RtdbProxy> listProxy;

	public static int InitEnv() {
		int ret = 0;

		ret = rtdbcli.init();
		if (ret < 0) {
			return RtdbProxy.RTDBCLI_EC_ERROR;
		}

		try {
			listProxy = new LinkedList<RtdbProxy>();
		} catch (Exception e) {
			e.printStackTrace();
			rtdbcli.uninit();
			ret = RtdbProxy.RTDBCLI_EC_ERROR;
		}

		return ret;
	}

	public static int UninitEnv() {
		int ret = 0;

		ret = rtdbcli.uninit();
		listProxy = null;

		return ret;
	}

	public synchronized static RtdbProxy CreateRtdbProxy() {
		try {
			RtdbProxy cli = new RtdbProxy();
			// Before InitEnv, or after UninitEnv, the list is null, so this throws, is caught, and
			// null is returned.
			listProxy.add(cli);
			return cli;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized static void DeleteRtdbProxy(RtdbProxy rtdb) {
		int handle = RtdbProxy.RTDBCLI_HANDLE_UNDEF;
		try {
			rtdb.WriteLock();
			handle = rtdb.m_handle;
			// Clearing the handle under the write lock makes the proxy's later calls see
			// RTDBCLI_HANDLE_UNDEF.
			rtdb.m_handle = RtdbProxy.RTDBCLI_HANDLE_UNDEF;
			rtdb.WriteUnLock();

			rtdbcli.free_client(handle);
			listProxy.remove(rtdb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rtdb = null;
	}

	RtdbProxyEnv() {

	}

	RtdbProxyEnv(RtdbProxyEnv r) {

	}
}
