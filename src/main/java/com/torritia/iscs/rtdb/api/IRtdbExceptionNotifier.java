/*
 * Callback kept by RtdbProxy.RegisterExceptionNotifier, given a handle, operation and user object.
 */
package com.torritia.iscs.rtdb.api;

public interface IRtdbExceptionNotifier {
public int rtdb_exception_notifier(RtdbProxy proxy,int handle,
                                   int operation,Object user);	
}
