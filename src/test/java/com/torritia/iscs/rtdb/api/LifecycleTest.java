/*
 * Checks client lifetime: each initialised client has its own non-negative handle, and a client
 * that is deleted, never got a handle, or outlived UninitEnv is refused.
 */
package com.torritia.iscs.rtdb.api;

import static com.torritia.iscs.rtdb.api.RtdbProxy.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LifecycleTest extends TwoClients {
	@Test
	void clientsHaveTheirOwnHandlesUntilDeleted() {
		RtdbProxy c = RtdbProxyEnv.CreateRtdbProxy();
		int h = c.InitRtdbClient(RTDBCLI_TYPE_SCTRL);
		assertTrue(h >= 0);
		assertEquals(h, c.GetProxyHandle());
		assertNotEquals(a.GetProxyHandle(), b.GetProxyHandle());
		assertNotEquals(h, a.GetProxyHandle());

		assertEquals(0, c.RegisterService("svc"));
		RtdbProxyEnv.DeleteRtdbProxy(c);
		// Once deleted, calls on c are refused, while a, which has its own handle, still works.
		assertEquals(RTDBCLI_EC_INVALIDPARAM, c.RegisterService("svc2"));
		assertEquals(0, a.RegisterService("svc"));

		assertEquals(0, RtdbProxyEnv.UninitEnv());
		assertEquals(RTDBCLI_EC_ERROR, a.RegisterService("svc3"));
	}

	@Test
	void undefinedClientTypeIsRefused() {
		RtdbProxy c = RtdbProxyEnv.CreateRtdbProxy();
		// RTDBCLI_TYPE_UNDEF is not an accepted client type, so c gets no handle, and its later
		// calls fail the same way.
		assertEquals(RTDBCLI_EC_INVALIDPARAM, c.InitRtdbClient(RTDBCLI_TYPE_UNDEF));
		assertEquals(RTDBCLI_EC_INVALIDPARAM, c.RegisterService("svc"));
	}

	@Test
	void servicesRegisterOncePerClient() {
		assertEquals(0, a.RegisterService("svcA"));
		assertEquals(RTDBCLI_EC_EXIST, a.RegisterService("svcA"));
		// Service names are kept per client, so b can take the name a already holds.
		assertEquals(0, b.RegisterService("svcA"));
		assertEquals(0, a.UnregisterService("svcA"));
		assertEquals(RTDBCLI_EC_NOTEXIST, a.UnregisterService("svcA"));
	}
}
