/*
 * Checks that messages, commands and command results reach only a client that registered the
 * destination service and the matching notifier, and that UninitEnv reports to exception
 * notifiers. Each notifier appends its arguments, in order, to got, so a whole call can be
 * compared with one list. The user object passed at registration is expected back unchanged.
 */
package com.torritia.iscs.rtdb.api;

import static com.torritia.iscs.rtdb.api.RtdbProxy.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NotifierTest extends TwoClients {
	final List<Object> got = new ArrayList<>();
	final Object user = new Object();

	final IRtdbMessageNotifier messages = (p, id, type, dest, data, u) -> {
		got.addAll(List.of(p, id, type, dest, new String(data), u));
		return 0;
	};

	@Test
	void messageReachesTheServiceOwner() {
		assertEquals(0, a.RegisterService("svcA"));
		assertEquals(0, a.RegisterMsgNotifier(messages, user));
		// Only the first 5 bytes are sent, so "hello" arrives; its id is 1 because it is the first
		// message since the environment was initialised.
		assertEquals(0, b.SendMsg(0, 7, "svcA", "hello, world".getBytes(), 5));
		assertEquals(List.of(a, 1, 7, "svcA", "hello", user), got);
	}

	@Test
	void commandAndResultReachTheServiceOwner() {
		assertEquals(0, a.RegisterService("svcA"));
		assertEquals(0, a.RegisterCmdNotifier((p, type, domain, id, dest, command, u) -> {
			got.addAll(List.of(p, type, domain, id, dest, command, u));
			return 0;
		}, user));
		assertEquals(0, a.RegisterCmdResultNotifier((p, type, domain, id, dest, code, value, u) -> {
			got.addAll(List.of(p, type, domain, id, dest, code, value, u));
			return 0;
		}, user));

		RtdbVariant id = new RtdbVariant(), other = new RtdbVariant();
		assertEquals(0, b.GenCmdId(id));
		assertEquals(0, b.GenCmdId(other));
		assertEquals(RtdbVariant.RTDB_ATTR_STRING, id.getType());
		assertNotEquals(id.toStr(), other.toStr());

		assertEquals(0, b.SendCommand(3, 4, "svcA", id.toStr(), "open"));
		// SendCommand takes domain 3 then type 4, but the notifier receives type first, so the
		// list reads 4, 3.
		assertEquals(List.of(a, 4, 3, id.toStr(), "svcA", "open", user), got);
		got.clear();
		assertEquals(0, b.SendCmdResult(3, 4, "svcA", id.toStr(), 0, "done"));
		assertEquals(List.of(a, 4, 3, id.toStr(), "svcA", 0, "done", user), got);
	}

	@Test
	void uninitTellsTheExceptionNotifier() {
		int h = a.GetProxyHandle();
		assertEquals(0, a.RegisterExceptionNotifier((p, handle, op, u) -> {
			got.addAll(List.of(p, handle, op, u));
			return 0;
		}, user));
		assertEquals(0, RtdbProxyEnv.UninitEnv());
		// The notifier gets a's handle and RTDBCLI_EC_NETFAULT.
		assertEquals(List.of(a, h, RTDBCLI_EC_NETFAULT, user), got);
	}

	@Test
	void nothingArrivesWithoutRegistration() {
		assertEquals(0, a.RegisterService("svcA"));
		assertEquals(0, a.RegisterMsgNotifier(messages, user));
		assertEquals(0, a.RemoveMsgNotifier());
		assertEquals(0, b.SendMsg(0, 1, "svcA", new byte[] { 1 }, 1));
		// The service still exists, so sending succeeds but nothing is delivered; a service that
		// nobody registered gives RTDBCLI_EC_NOTEXIST.
		assertTrue(got.isEmpty());
		assertEquals(RTDBCLI_EC_NOTEXIST, b.SendMsg(0, 1, "nobody", new byte[] { 1 }, 1));

		RtdbProxy c = client();
		assertEquals(0, c.RegisterMsgNotifier(messages, user));
		RtdbProxyEnv.DeleteRtdbProxy(c);
		// Registering on a deleted client fails and keeps the notifier and user data set before
		// the deletion.
		assertTrue(c.RegisterMsgNotifier((p, id, type, dest, data, u) -> 0, null) < 0);
		assertSame(messages, c.message_notifier);
		assertSame(user, c.message_userdata);
	}
}
