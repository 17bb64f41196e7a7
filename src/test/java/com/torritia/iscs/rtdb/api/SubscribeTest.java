/*
 * Checks that client a's subscriptions pass changes made by client b to a's node and table
 * notifiers until they are removed or the subscription is destroyed. listen records each event as
 * one line of text, so a test compares whole event lists. A node event carries the node's type and
 * the subscribed attributes; a table event carries the operation number (1 insert, 3 delete, in
 * the asserts below), the node of an insert or the condition of a delete, and the values written.
 */
package com.torritia.iscs.rtdb.api;

import static com.torritia.iscs.rtdb.api.RtdbProxy.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SubscribeTest extends TwoClients {
	final List<String> nodes = new ArrayList<>();
	final List<String> tables = new ArrayList<>();

	// a's notifiers record each event as text
	void listen(String subname) {
		assertEquals(0, a.SetSubNotifiers(subname, (p, path, type, values, u) -> {
			String text = path + " " + type;
			for (RtdbVariant v : values) {
				// Each value prints as key=double/int/status; a value of another type prints the
				// conversion default, so a double shows -1 as its int, as in "value=14.5/-1/0".
				text += " " + v.getKey() + "=" + v.toDouble() + "/" + v.toInt() + "/" + v.getStatus();
			}
			nodes.add(text);
			return 0;
		}, null, (p, table, op, name, values, u) -> {
			String text = table + " " + op + " " + name;
			for (RtdbVariant v : values) {
				// toStr and toInt are joined directly: the string node_name shows its text then
				// -1, and the int level shows "" then its number, as in "level=3".
				text += " " + v.getKey() + "=" + v.toStr() + v.toInt();
			}
			tables.add(text);
			return 0;
		}, null));
	}

	int bInsertsEvent(int level) {
		return b.InsertTblRecord(0, "events", "/station1/ai001", List.of("node_name", "level"),
				List.of(new RtdbVariant("/station1/ai001"), new RtdbVariant(level)));
	}

	@Test
	void changesReachTheSubscriberUntilUnsubscribed() {
		assertEquals(0, a.CreateSubscribe("s1"));
		listen("s1");
		assertEquals(0, a.SubscribeNode("s1", 0, "/station1/ai001", List.of("value")));
		assertEquals(0, a.SubscribeTable("s1", 0, "events"));

		assertEquals(0, b.SetAttrValue("/station1/ai001", "14.5"));
		assertEquals(0, bInsertsEvent(3));
		assertEquals(List.of("/station1/ai001 analog value=14.5/-1/0"), nodes);
		assertEquals(List.of("events 1 /station1/ai001 node_name=/station1/ai001-1 level=3"), tables);

		assertEquals(0, a.UnSubscribeNode("s1", 0, "/station1/ai001"));
		assertEquals(0, a.UnSubscribeTable("s1", 0, "events"));
		assertEquals(0, b.SetAttrValue("/station1/ai001", "15"));
		assertEquals(0, bInsertsEvent(4));
		assertEquals(1, nodes.size());
		assertEquals(1, tables.size());

		assertEquals(0, a.SubscribeNode("s1", 0, "/station1/ai001", List.of("value")));
		// After destruction no further events arrive, and the name is refused with -1.
		a.DestorySubscribe("s1");
		assertEquals(0, b.SetAttrValue("/station1/ai001", "16"));
		assertEquals(1, nodes.size());
		assertEquals(-1, a.SubscribeNode("s1", 0, "/station1/ai001", List.of("value")));
	}

	@Test
	void severalNodesAndTablesAtOnce() {
		assertEquals(0, a.CreateSubscribe("s"));
		listen("s");
		// An empty attribute list subscribes to every attribute, so each di001 event reports both
		// value and alarm.
		assertEquals(0, a.SubscribeNodes("s", 0, List.of("/station1/di001", "/station2/di001"), List.of()));
		assertEquals(0, a.SubscribeTables("s", 0, List.of("events", "point_history")));

		assertEquals(0, b.SetNodeBitVal("/station2/di001", 0, 1));
		assertEquals(0, b.DelTblRecord(0, "point_history", "quality > 0"));
		// The bit write touches only the status of the default attribute: value shows status 1,
		// alarm keeps 0.
		assertEquals(List.of("/station2/di001 digital value=0.0/1/1 alarm=0.0/1/0"), nodes);
		// A delete reports operation 3 with its condition in place of a node name.
		assertEquals(List.of("point_history 3 quality > 0"), tables);

		assertEquals(0, a.UnSubscribeNodes("s", 0, List.of("/station1/di001", "/station2/di001")));
		assertEquals(0, a.UnSubscribeTables("s", 0, List.of("events", "point_history")));
		assertEquals(0, b.SetNodeBitVal("/station1/di001", 0, 1));
		assertEquals(0, bInsertsEvent(1));
		assertEquals(1, nodes.size());
		assertEquals(1, tables.size());
	}

	@Test
	void badSubscriptionsFail() {
		assertEquals(0, a.CreateSubscribe("s"));
		assertTrue(a.CreateSubscribe("s") < 0);
		// A subscription name never created gives -1, unlike an unknown node or table under a
		// valid name, which gives RTDBCLI_EC_NOTEXIST.
		assertEquals(-1, a.SubscribeNode("never", 0, "/station1/ai001", List.of()));
		assertEquals(-1, a.SubscribeTable("never", 0, "events"));
		assertEquals(RTDBCLI_EC_NOTEXIST, a.SubscribeNode("s", 0, "/nowhere", List.of()));
		assertEquals(RTDBCLI_EC_NOTEXIST, a.SubscribeTable("s", 0, "nowhere"));
	}
}
