// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.common.RecordDescriptor;

import java.nio.ByteOrder;

/**
 * Records held in memory over bounds, all 0 when made. Writing a point outside the bounds is an
 * error.
 */
public abstract class DataBlock extends DataCollection {

    protected DataBlock(ISBounds bounds, RecordDescriptor rd, ByteOrder order) {
        this.bounds = bounds.copy();
        this.rd = rd;
        this.order = order;
        this.values = new float[bounds.volume() * rd.getNumFields()];
    }

    private int recordStart(IndexSpaceID p) {
        int off = offset(p.coords);
        if (off < 0) {
            throw new IndexOutOfBoundsException("Point " + p + " lies outside the block " + bounds);
        }
        return off * rd.getNumFields();
    }

    public void setDatum(IndexSpaceID p, Datum d) {
        setFloats(p, d.getFloats());
    }

    public void setFloat(IndexSpaceID p, int field, float v) {
        values[recordStart(p) + field] = v;
    }

    /** Sets the values of one record. */
    public void setFloats(IndexSpaceID p, float[] v) {
        System.arraycopy(v, 0, values, recordStart(p), rd.getNumFields());
    }

    /** Sets values, record after record, from record offset on. */
    public void setFloats(int offset, float[] v) {
        System.arraycopy(v, 0, values, offset * rd.getNumFields(), v.length);
    }

    /** Fills into with all values and returns it; allocates it when null. */
    public float[] getFloats(float[] into) {
        if (into == null) {
            into = new float[values.length];
        }
        System.arraycopy(values, 0, into, 0, values.length);
        return into;
    }
}
