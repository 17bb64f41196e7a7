/*
 * Checks table writes and queries: rows inserted, updated or deleted by a are seen by queries from
 * either client. Field names and values pair up by position, and query results come back flat, one
 * variant per field per row, each keyed by its field name. The row count limits and reports the
 * rows returned, count reports every match, and the offset skips that many matches in insertion
 * order. An empty field list is filled with the table's columns.
 */
package com.torritia.iscs.rtdb.api;

import static com.torritia.iscs.rtdb.api.RtdbProxy.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableTest extends TwoClients {
	static final List<String> FIELDS = List.of("node_name", "event_time", "level", "text");

	int insertEvent(RtdbProxy p, String node, long time, int level, String text) {
		return p.InsertTblRecord(0, "events", node, FIELDS, List.of(new RtdbVariant(node),
				new RtdbVariant(time), new RtdbVariant(level), new RtdbVariant(text)));
	}

	// all rows matching where, fields given
	List<RtdbVariant> select(String table, String where, String... fields) {
		List<RtdbVariant> values = new ArrayList<>();
		RtdbVariant rows = new RtdbVariant(0), count = new RtdbVariant();
		// The field list is copied into a mutable list because the query may fill an empty list
		// with every column.
		assertEquals(0, b.GetTblRecord(0, table, where, new ArrayList<>(List.of(fields)), values, rows, count, 0));
		return values;
	}

	@Test
	void queryReadsInPassesAndWindows() {
		for (int i = 0; i < 250; i++) {
			assertEquals(0, insertEvent(a, "/station1/ai001", i, 1, "e" + i));
		}
		// This event has level 2, so the level = 1 queries below count 250 rows, not 251.
		assertEquals(0, insertEvent(a, "/station2/ai001", 999, 2, "other"));

		List<RtdbVariant> values = new ArrayList<>();
		RtdbVariant rows = new RtdbVariant(0), count = new RtdbVariant();
		// A row count of 0 asks for every match: all 250 come back in one call, though the server
		// returns at most 100 per query.
		assertEquals(0, a.GetTblRecord(0, "events", "level = 1", List.of("event_time"), values, rows, count, 0));
		assertEquals(250, rows.toInt());
		assertEquals(250, count.toInt());
		assertEquals(250, values.size());
		for (int i = 0; i < 250; i++) {
			assertEquals(i, values.get(i).toLong());
		}

		values.clear();
		rows.setValue(20);
		// With rows 20 and offset 100 the window holds matches 100 to 119, so event_time runs from
		// 100 to 119, while count still gives all 250.
		assertEquals(0, a.GetTblRecord(0, "events", "level = 1", List.of("event_time"), values, rows, count, 100));
		assertEquals(20, rows.toInt());
		assertEquals(250, count.toInt());
		assertEquals(100L, values.get(0).toLong());
		assertEquals(119L, values.get(19).toLong());

		values.clear();
		List<String> fields = new ArrayList<>();
		// The empty list is filled with every column in order, so index 3 of the row is text.
		assertEquals(0, a.GetTblRecord(0, "events", "event_time = 7", fields, values, rows, count, 0));
		assertEquals(FIELDS, fields);
		assertEquals("text", values.get(3).getKey());
		assertEquals("e7", values.get(3).toStr());

		// no field list and no rows: every field of every matching row
		values.clear();
		assertEquals(0, a.GetTblRecord(0, "events", "event_time = 7", null, values, null, count, 0));
		assertEquals("e7", values.get(3).toStr());
	}

	@Test
	void insertUpdateDeleteAreSeenByQueries() {
		assertEquals(0, insertEvent(a, "/a", 1, 1, "one"));
		assertEquals(0, insertEvent(a, "/b", 2, 2, "two"));
		assertEquals(0, a.UpdateTblRecord(0, "events", "node_name = '/a'", List.of("level", "text"),
				List.of(new RtdbVariant(5), new RtdbVariant("five"))));
		List<RtdbVariant> five = select("events", "level = 5", "node_name", "text");
		assertEquals(2, five.size());
		assertEquals("/a", five.get(0).toStr());
		assertEquals("five", five.get(1).toStr());

		assertEquals(0, a.DelTblRecord(0, "events", "node_name = '/b'"));
		assertEquals(1, select("events", "", "node_name").size());
	}

	@Test
	void proxyInsertIsSeenByQuery() {
		// The tag columns and the field columns end up in one row, which a plain query reads back.
		assertEquals(0, a.InsertProxyRecord(0, "point_history", "/station1/ai001",
				List.of("station", "point"), List.of(new RtdbVariant("station1"), new RtdbVariant("ai001")),
				List.of("val", "quality"), List.of(new RtdbVariant(12.5), new RtdbVariant(0))));
		List<RtdbVariant> row = select("point_history", "", "station", "point", "val", "quality");
		assertEquals("station1", row.get(0).toStr());
		assertEquals("ai001", row.get(1).toStr());
		assertEquals(12.5, row.get(2).toDouble());
		assertEquals(0, row.get(3).toInt());
	}

	@Test
	void badWritesAndQueriesFail() {
		// Two field names with one value is refused.
		assertEquals(-1, a.InsertTblRecord(0, "events", "/a", List.of("node_name", "level"),
				List.of(new RtdbVariant("/a"))));
		// "not a number" does not parse for the integer level column; the select below shows
		// neither insert left a row.
		assertEquals(RTDBCLI_EC_INVALIDPARAM, a.InsertTblRecord(0, "events", "/a", List.of("level"),
				List.of(new RtdbVariant("not a number"))));
		assertEquals(0, select("events", "", "node_name").size());

		List<RtdbVariant> values = new ArrayList<>(List.of(new RtdbVariant(1)));
		List<String> fields = new ArrayList<>();
		RtdbVariant rows = new RtdbVariant(0), count = new RtdbVariant();
		// The test expects the values list emptied even though the table is unknown.
		assertEquals(RTDBCLI_EC_NOTEXIST, a.GetTblRecord(0, "nowhere", "", fields, values, rows, count, 0));
		assertTrue(values.isEmpty());
		// the server fills the empty field list before the condition fails
		assertTrue(a.GetTblRecord(0, "events", "no_such_column = 1", fields, values, rows, count, 0) < 0);
		assertTrue(fields.isEmpty());
	}
}
