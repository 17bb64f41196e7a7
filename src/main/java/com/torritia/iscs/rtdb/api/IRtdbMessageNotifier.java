/*
 * Callback kept by RtdbProxy.RegisterMsgNotifier, given a message id, type, dest and bytes.
 */
package com.torritia.iscs.rtdb.api;

public interface IRtdbMessageNotifier {
  public int rtdb_message_notifier(RtdbProxy proxy, int msgid, int type,
                                   String dest,byte[] data, Object user);
}
