/*
 * Holds one typed value as a tagged union: an int type code from the RTDB_ATTR_* constants decides
 * which storage slot holds the value. BOOL uses the boolean slot, all four integer widths share
 * one long slot, FLOAT and DOUBLE share one double slot, and STRING uses the String slot.
 * Constructors and setValue overloads set a slot and the tag together, while the to* converters
 * check the tag first and return a fixed fallback when it does not match. Key, status, timestamp
 * and CRC travel alongside the value and change only through their own setters, clear or the copy
 * constructor.
 */
package com.torritia.iscs.rtdb.api;

public class RtdbVariant
{
    // -- variant types --
    public static final int RTDB_ATTR_UNDEF   = 0;
    /**
     * Constructors and setValue write only type codes 1 to 8; with code 0 every converter returns
     * its fallback.
     */
    public static final int RTDB_ATTR_BOOL    = 1;
    public static final int RTDB_ATTR_INT8    = 2;
    public static final int RTDB_ATTR_INT16   = 3;
    public static final int RTDB_ATTR_INT32   = 4;
    public static final int RTDB_ATTR_INT64   = 5;
    public static final int RTDB_ATTR_FLOAT   = 6;
    public static final int RTDB_ATTR_DOUBLE  = 7;
    public static final int RTDB_ATTR_STRING  = 8;

    // -- init variant --
    public RtdbVariant()
    {
        // Status, CRC and timestamp are not assigned here, so they keep Java's default of 0, the
        // same values clear sets.
        this.variant_type = RTDB_ATTR_UNDEF;

        this.variant_b    = false;
        this.variant_l    = 0;
        this.variant_d    = 0.0d;
        this.variant_key  = "";
        this.variant_str  = "";
    }

    // -- copy constructor --
    public RtdbVariant(final RtdbVariant obj)
    {
        // Strings are immutable, so sharing the key and string references still leaves the two
        // variants independent.
        this.variant_type = obj.variant_type;
        this.variant_status = obj.variant_status;
        this.variant_crc32 = obj.variant_crc32;
        this.variant_timestamp = obj.variant_timestamp;

        this.variant_b    = obj.variant_b;
        this.variant_l    = obj.variant_l;
        this.variant_d    = obj.variant_d;
        this.variant_key  = obj.variant_key;
        this.variant_str  = obj.variant_str;
    }

    public RtdbVariant(final boolean b)
    {
        this.variant_type = RTDB_ATTR_BOOL;

        this.variant_b = b;
        this.variant_l = 0;
        this.variant_d = 0.0d;
        this.variant_key  = "";
        this.variant_str = "";
    }

    /**
     * Byte, short and int arguments all widen into the same long slot, so only the tag keeps the
     * original width; for example new RtdbVariant((byte)-5) stores -5L tagged INT8.
     */
    public RtdbVariant(final byte i)
    {
        this.variant_type = RTDB_ATTR_INT8;

        this.variant_b = false;
        this.variant_l = i;
        this.variant_d = 0.0d;
        this.variant_key  = "";
        this.variant_str = "";
    }

    public RtdbVariant(final short i)
    {
        this.variant_type = RTDB_ATTR_INT16;

        this.variant_b = false;
        this.variant_l = i;
        this.variant_d = 0.0d;
        this.variant_key  = "";
        this.variant_str = "";
    }

    public RtdbVariant(final int i)
    {
        this.variant_type = RTDB_ATTR_INT32;

        this.variant_b = false;
        this.variant_l = i;
        this.variant_d = 0.0d;
        this.variant_key  = "";
        this.variant_str = "";
    }

    public RtdbVariant(final long i)
    {
        this.variant_type = RTDB_ATTR_INT64;

        this.variant_b = false;
        this.variant_l = i;
        this.variant_d = 0.0d;
        this.variant_key  = "";
        this.variant_str = "";
    }

    public RtdbVariant(final float f)
    {
        this.variant_type = RTDB_ATTR_FLOAT;

        this.variant_b = false;
        this.variant_l = 0;
        this.variant_d = f;
        this.variant_key  = "";
        this.variant_str = "";
    }

    public RtdbVariant(final double d)
    {
        this.variant_type = RTDB_ATTR_DOUBLE;

        this.variant_b = false;
        this.variant_l = 0;
        this.variant_d = d;
        this.variant_key  = "";
        this.variant_str = "";
    }

    public RtdbVariant(final String s)
    {
        this.variant_type = RTDB_ATTR_STRING;

        this.variant_b = false;
        this.variant_l = 0;
        this.variant_d = 0.0d;
        this.variant_key  = "";
        this.variant_str = s;
    }

    public void clear()
    {
        this.variant_type = RTDB_ATTR_UNDEF;

        this.variant_status = 0;
        this.variant_crc32 = 0;
        this.variant_timestamp = 0;

        this.variant_b = false;
        this.variant_l = 0;
        this.variant_d = 0.0d;
        this.variant_key  = "";
        this.variant_str = "";
    }

    public int getType()
    {
        return this.variant_type;
    }

    public String getKey()
    {
        return this.variant_key;
    }

    public int getStatus()
    {
        return this.variant_status;
    }

    public long getTimestamp()
    {
        return this.variant_timestamp;
    }

    public long getCrc32()
    {
        return this.variant_crc32;
    }

    public int setType(final int type)
    {
        this.variant_type = type;

        return 0;
    }

    public int setKey(final String key)
    {
        this.variant_key = key;

        return 0;
    }

    /**
     * Each setValue overload writes only its own slot and leaves the others as they were; after
     * setValue(5) then setValue(true) the long slot still holds 5, but toInt returns 1 because the
     * tag says BOOL. Every setter here returns 0.
     */
    public int setValue(final boolean b)
    {
        this.variant_type = RTDB_ATTR_BOOL;
        this.variant_b = b;

        return 0;
    }

    public int setValue(final byte b)
    {
        this.variant_type = RTDB_ATTR_INT8;
        this.variant_l = b;

        return 0;
    }

    public int setValue(final short s)
    {
        this.variant_type = RTDB_ATTR_INT16;
        this.variant_l = s;

        return 0;
    }

    public int setValue(final int i)
    {
        this.variant_type = RTDB_ATTR_INT32;
        this.variant_l = i;

        return 0;
    }

    public int setValue(final long l)
    {
        this.variant_type = RTDB_ATTR_INT64;
        this.variant_l = l;
        
        return 0;
    }

    public int setValue(final float f)
    {
        this.variant_type = RTDB_ATTR_FLOAT;
        this.variant_d = f;

        return 0;
    }

    public int setValue(final double d)
    {
        this.variant_type = RTDB_ATTR_DOUBLE;
        this.variant_d = d;

        return 0;
    }

    public int setValue(final String s)
    {
        this.variant_type = RTDB_ATTR_STRING;
        this.variant_str = s;

        return 0;
    }

    /**
     * Status, timestamp and CRC are stored unchecked and survive later setValue calls; apart from
     * their setters only clear resets them.
     */
    public int setStatus(final int s)
    {
        this.variant_status = s;

        return 0;
    }

    public int setTimestamp(final long t)
    {
        this.variant_timestamp = t;

        return 0;
    }

    public int setCrc32(final long c)
    {
        this.variant_crc32 = c;

        return 0;
    }

    /**
     * Returns the stored string only when the tag is STRING and an empty string otherwise, so
     * numbers are never formatted as text; toString below behaves the same.
     */
    public String toStr()
    {
        if (RTDB_ATTR_STRING == this.variant_type) {
            return this.variant_str;
        }
        else {
            return "";
        }
    }

    @Override
    public String toString()
    {
        if (RTDB_ATTR_STRING == variant_type) {
            return this.variant_str;
        }
        else {
            return "";
        }
    }

    /**
     * Integer tags narrow the long slot to int by dropping high bits, so an INT64 holding
     * 4294967297 (2^32 + 1) returns 1; FLOAT, DOUBLE, STRING and UNDEF return -1, the same as a
     * stored -1.
     */
    public int toInt()
    {
        if (RTDB_ATTR_BOOL == this.variant_type) {
            return this.variant_b ? 1 : 0;
        }
        else if ((RTDB_ATTR_INT8 == this.variant_type)
            || (RTDB_ATTR_INT16 == this.variant_type)
            || (RTDB_ATTR_INT32 == this.variant_type)
            || (RTDB_ATTR_INT64 == this.variant_type)) {
            return (int)this.variant_l;
        }
        else {
            return -1;
        }
    }

    /**
     * Checks the same tags as toInt in the opposite order but returns the long slot without
     * narrowing.
     */
    public long toLong()
    {
        if ((RTDB_ATTR_INT8 == this.variant_type)
            || (RTDB_ATTR_INT16 == this.variant_type)
            || (RTDB_ATTR_INT32 == this.variant_type)
            || (RTDB_ATTR_INT64 == this.variant_type)) {
            return this.variant_l;
        }
        else if (RTDB_ATTR_BOOL == this.variant_type) {
            return this.variant_b ? 1 : 0;
        }
        else {
            return -1;
        }
    }

    /**
     * Reads only FLOAT and DOUBLE tags; integer and boolean variants give 0.0f rather than a
     * converted number, and a DOUBLE such as 0.1 is rounded to the nearest float.
     */
    public float toFloat()
    {
        if ((RTDB_ATTR_FLOAT == this.variant_type)
            || (RTDB_ATTR_DOUBLE == this.variant_type)) {
            return (float)(this.variant_d);
        }
        else {
            return 0.0f;
        }
    }

    public double toDouble()
    {
        if ((RTDB_ATTR_FLOAT == this.variant_type)
            || (RTDB_ATTR_DOUBLE == this.variant_type)) {
            return this.variant_d;
        }
        else {
            return 0.0;
        }
    }

    /**
     * Integer tags give true for any nonzero long slot, e.g. -3; FLOAT, DOUBLE, STRING and UNDEF
     * give false even for 1.0 or "true".
     */
    public boolean toBool()
    {
        if (RTDB_ATTR_BOOL == this.variant_type) {
            return this.variant_b;
        }
        else if ((RTDB_ATTR_INT8 == this.variant_type)
            || (RTDB_ATTR_INT16 == this.variant_type)
            || (RTDB_ATTR_INT32 == this.variant_type)
            || (RTDB_ATTR_INT64 == this.variant_type)) {
            return (0 == this.variant_l) ? false : true;
        }
        else {
            return false;
        }
    }

    // -- private members --
    private int         variant_type;
    /**
     * These three metadata fields sit apart from the value slots, so changing the type or value
     * never alters them.
     */
    private int         variant_status;
    private long        variant_crc32;
    private long        variant_timestamp;
    private boolean     variant_b;
    private long        variant_l;
    private double      variant_d;
    private String      variant_key;
    private String      variant_str;
}
