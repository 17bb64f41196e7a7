/*
 * Checks node browsing, reads and writes through two clients, where a write made by a is read back
 * by b. A name is a node path with an optional '.attribute' part; a bare path reads the attribute
 * "value". Results come back in variants that carry the value, its type tag, key, status,
 * timestamp and CRC32. Failed calls return a negative code and leave the caller's values as they
 * were.
 */
package com.torritia.iscs.rtdb.api;

import static com.torritia.iscs.rtdb.api.RtdbProxy.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NodeTest extends TwoClients {
	@Test
	void browseStation() {
		RtdbVariant type = new RtdbVariant();
		assertEquals(0, a.GetNodeType("/station1", type));
		assertEquals("station", type.toStr());

		List<String> keys = new ArrayList<>();
		assertEquals(0, a.GetNodeALLKeys("/station1/ai001", keys));
		assertEquals(List.of("value", "unit", "high_limit"), keys);

		List<String> children = new ArrayList<>();
		assertEquals(0, a.GetNodeALLChildren("/station1", children));
		assertEquals(List.of("/station1/ai001", "/station1/di001"), children);
	}

	@Test
	void readOneSeveralAndSeveralNodes() {
		RtdbVariant v = new RtdbVariant();
		assertEquals(0, a.GetNodeUniqAttr("/station1/ai001", v));
		assertEquals(RtdbVariant.RTDB_ATTR_DOUBLE, v.getType());
		assertEquals(12.5, v.toDouble());
		// The dot after the last '/' splits the name, so "/station1.name" is node "/station1",
		// attribute "name".
		assertEquals(0, a.GetNodeUniqAttr("/station1.name", v));
		assertEquals("North Depot", v.toStr());

		List<RtdbVariant> values = new ArrayList<>();
		assertEquals(0, a.GetNodeMultiAttrs("/station1/ai001", List.of("unit", "high_limit"), values));
		assertEquals("unit", values.get(0).getKey());
		assertEquals("kV", values.get(0).toStr());
		assertEquals(35.0, values.get(1).toDouble());

		values.clear();
		// Results are flat, node by node and attribute by attribute: entries 0 and 1 are value and
		// alarm of /station1/di001, and 2 and 3 those of /station2/di001.
		assertEquals(0, a.GetMultiNodeMultiAttrs(List.of("/station1/di001", "/station2/di001"),
				List.of("value", "alarm"), values));
		assertEquals(4, values.size());
		assertEquals(0, values.get(0).toInt());
		assertFalse(values.get(1).toBool());
		assertEquals(1, values.get(2).toInt());
		assertTrue(values.get(3).toBool());
	}

	@Test
	void writesAreSeenByAnotherClient() {
		assertEquals(0, a.SetAttrValue("/station1/ai001", "13.25"));
		RtdbVariant v = new RtdbVariant();
		assertEquals(0, b.GetNodeUniqAttr("/station1/ai001", v));
		assertEquals(13.25, v.toDouble());
		assertTrue(v.getTimestamp() > 0);

		// Setting bit 3 of the status gives 1 << 3 = 8; clearing it brings the status back to 0.
		assertEquals(0, a.SetNodeBitVal("/station1/di001", 3, 1));
		assertEquals(0, b.GetNodeUniqAttr("/station1/di001", v));
		assertEquals(8, v.getStatus());
		assertEquals(0, a.SetNodeBitVal("/station1/di001", 3, 0));
		assertEquals(0, b.GetNodeUniqAttr("/station1/di001", v));
		assertEquals(0, v.getStatus());
	}

	@Test
	void svtcRoundTrip() {
		RtdbVariant svtc = new RtdbVariant();
		assertEquals(0, a.GetNodeSVTC("/station2/ai001", svtc));
		assertEquals(220.0, svtc.toDouble());

		svtc.setValue(230.5);
		svtc.setStatus(5);
		svtc.setTimestamp(1234L);
		svtc.setCrc32(0xCAFEL);
		assertEquals(0, a.SetNodeSVTC("/station2/ai001", svtc));
		RtdbVariant back = new RtdbVariant();
		assertEquals(0, b.GetNodeSVTC("/station2/ai001", back));
		assertEquals(230.5, back.toDouble());
		assertEquals(5, back.getStatus());
		assertEquals(1234L, back.getTimestamp());
		assertEquals(0xCAFEL, back.getCrc32());

		// SetNodeSVTC needs the variant's type to match the attribute's, so a string written to a
		// double attribute is refused.
		assertEquals(RTDBCLI_EC_INVALIDPARAM, a.SetNodeSVTC("/station2/ai001", new RtdbVariant("x")));
	}

	@Test
	void unknownNodesAndBadValuesAreRefused() {
		RtdbVariant v = new RtdbVariant();
		assertEquals(RTDBCLI_EC_NOTEXIST, a.GetNodeType("/nowhere", v));
		assertEquals(RTDBCLI_EC_NOTEXIST, a.GetNodeUniqAttr("/station1/ai001.nothing", v));
		List<String> keys = new ArrayList<>(List.of("kept"));
		// A failed call leaves the list with only the entry it already held.
		assertTrue(a.GetNodeALLKeys("/nowhere", keys) < 0);
		assertEquals(List.of("kept"), keys);

		// "high" does not parse as a double, "maybe" is neither true, false, 1 nor 0, and bit 32
		// is outside 0 to 31; the reads below show nothing was written.
		assertEquals(RTDBCLI_EC_INVALIDPARAM, a.SetAttrValue("/station1/ai001", "high"));
		assertEquals(RTDBCLI_EC_INVALIDPARAM, a.SetAttrValue("/station1/di001.alarm", "maybe"));
		assertEquals(RTDBCLI_EC_INVALIDPARAM, a.SetNodeBitVal("/station1/di001", 32, 1));
		assertEquals(0, a.GetNodeUniqAttr("/station1/ai001", v));
		assertEquals(12.5, v.toDouble());
	}
}
