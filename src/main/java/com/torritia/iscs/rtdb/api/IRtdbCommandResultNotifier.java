/*
 * Callback kept by RtdbProxy.RegisterCmdResultNotifier, given a command id, retcode and retdata.
 */
package com.torritia.iscs.rtdb.api;

public interface IRtdbCommandResultNotifier {
	public int rtdb_command_result_notifier(RtdbProxy proxy, int type, int operator,
      String id, String dest,int retcode, String retdata,Object user);
}
