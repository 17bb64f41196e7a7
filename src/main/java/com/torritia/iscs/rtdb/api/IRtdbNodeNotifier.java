/*
 * Node callback set by RtdbProxy.SetSubNotifiers, given a node path and its values.
 */
package com.torritia.iscs.rtdb.api;

import java.util.List;

public interface IRtdbNodeNotifier {
  public int rtdb_node_notifier(RtdbProxy proxy, String path,
                                String ob_type,List<RtdbVariant> values,Object user);
}
