/*
 * Tests share setup by extending this class: start needs InitEnv to return 0, so the previous
 * test's environment must be gone, which stop's UninitEnv ensures; client() also serves tests
 * needing a third client.
 */
package com.torritia.iscs.rtdb.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * A fresh stand-in server per test, with two clients a and b.
 */
abstract class TwoClients {
	RtdbProxy a, b;

	@BeforeEach
	void start() {
		assertEquals(0, RtdbProxyEnv.InitEnv());
		a = client();
		b = client();
	}

	@AfterEach
	void stop() {
		RtdbProxyEnv.UninitEnv();
	}

	static RtdbProxy client() {
		RtdbProxy p = RtdbProxyEnv.CreateRtdbProxy();
		assertTrue(p.InitRtdbClient(RtdbProxy.RTDBCLI_TYPE_RTDB) >= 0);
		return p;
	}
}
