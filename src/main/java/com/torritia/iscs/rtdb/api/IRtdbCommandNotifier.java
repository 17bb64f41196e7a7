/*
 * Callback type that RtdbProxy.RegisterCmdNotifier stores alongside its user object.
 */
package com.torritia.iscs.rtdb.api;

public interface IRtdbCommandNotifier {
  public int rtdb_command_notifier(RtdbProxy proxy, int type, int target,
      String id, String dest, String command,Object user);
}
