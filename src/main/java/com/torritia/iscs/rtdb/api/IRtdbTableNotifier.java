/*
 * Table callback set by RtdbProxy.SetSubNotifiers, given a path, object type and name, and field
 * values.
 */
package com.torritia.iscs.rtdb.api;

import java.util.List;

public interface IRtdbTableNotifier {
  public int rtdb_table_notifier(RtdbProxy proxy, String path,
                                 int ob_type,String ob_name, List<RtdbVariant> fieldsdata,
                                 Object user);
}
