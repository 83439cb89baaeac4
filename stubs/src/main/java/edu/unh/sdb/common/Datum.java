// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The values of one record. getBytes gives them in the byte order of the source that made the
 * datum, big-endian otherwise.
 */
public class Datum {
    private float[] values;
    private ByteOrder order;

    public Datum(int numFields, ByteOrder order) {
        this.values = new float[numFields];
        this.order = order;
    }

    public static Datum create(RecordDescriptor rd) {
        return new Datum(rd.getNumFields(), ByteOrder.BIG_ENDIAN);
    }

    public int getNumFields() {
        return values.length;
    }

    public float getFloat(int field) {
        return values[field];
    }

    public void setFloat(int field, float v) {
        values[field] = v;
    }

    public float[] getFloats() {
        return values.clone();
    }

    public byte[] getBytes() {
        ByteBuffer buf = ByteBuffer.allocate(4 * values.length).order(order);
        for (float v : values) {
            buf.putFloat(v);
        }
        return buf.array();
    }
}
