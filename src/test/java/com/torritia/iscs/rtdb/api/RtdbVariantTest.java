/*
 * Checks how RtdbVariant converts between value types and how its setters, copy constructor and
 * clear affect the type tag, status, timestamp and CRC32.
 */
package com.torritia.iscs.rtdb.api;

import static com.torritia.iscs.rtdb.api.RtdbVariant.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RtdbVariantTest {
	@Test
	void conversionsFollowTheTag() {
		assertEquals(-1, new RtdbVariant((byte)-1).toInt());
		// 4294967297 is 2^32 + 1, so converting it to int keeps the low 32 bits, giving 1.
		assertEquals(1, new RtdbVariant(4294967297L).toInt());
		assertEquals(1.1f, new RtdbVariant(1.1f).toFloat());
		assertEquals(0.0f, new RtdbVariant(5).toFloat());
		assertEquals(1L, new RtdbVariant(true).toLong());
		// Conversions across kinds give a fixed default: a double read as int gives -1, and an int
		// read as float gives 0.0.
		assertEquals(-1, new RtdbVariant(2.5).toInt());
		assertEquals(-1L, new RtdbVariant("7").toLong());
		assertTrue(new RtdbVariant((short)-3).toBool());
		assertFalse(new RtdbVariant(1.0).toBool());
		assertEquals("", new RtdbVariant(42).toStr());
		assertEquals("", new RtdbVariant(42).toString());
		assertEquals("x", new RtdbVariant("x").toString());

		// setters write only their own field; setType only retags
		RtdbVariant v = new RtdbVariant(5);
		v.setValue(2.5);
		assertEquals(RTDB_ATTR_DOUBLE, v.getType());
		v.setType(RTDB_ATTR_INT32);
		// Retagging does not convert, so toInt reads the 5 set by the constructor rather than 2.5.
		assertEquals(5, v.toInt());

		v.setStatus(3);
		v.setTimestamp(9L);
		v.setCrc32(7L);
		RtdbVariant copy = new RtdbVariant(v);
		assertEquals(3, copy.getStatus());
		assertEquals(9L, copy.getTimestamp());
		assertEquals(7L, copy.getCrc32());
		v.clear();
		assertEquals(RTDB_ATTR_UNDEF, v.getType());
		assertEquals(0, v.getStatus());
		assertEquals(0L, v.getTimestamp());
	}
}
