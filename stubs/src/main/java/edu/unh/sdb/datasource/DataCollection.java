// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.common.RecordSpec;

import java.nio.ByteOrder;

/**
 * What DataSource and DataBlock share: records of float fields over bounds, held in memory
 * row-major (last axis fastest), the fields of a record side by side. Reading a point outside the
 * bounds gives 0.
 */
public abstract class DataCollection {
    protected ISBounds bounds;
    protected RecordDescriptor rd;
    protected float[] values;
    protected ByteOrder order = ByteOrder.BIG_ENDIAN;

    /** A copy of the bounds. */
    public ISBounds getBounds() {
        return bounds.copy();
    }

    public ISBounds copyBounds() {
        return bounds.copy();
    }

    public int dim() {
        return bounds.dim();
    }

    public int[] getDimensionsArray() {
        return bounds.getDimensionsArray();
    }

    public int volume() {
        return bounds.volume();
    }

    public RecordDescriptor getRecordDescriptor() {
        return rd;
    }

    public int getNumAttributes() {
        return rd.getNumFields();
    }

    /** The record index of point p, or -1 outside the bounds. */
    protected int offset(int[] p) {
        if (!bounds.contains(p)) {
            return -1;
        }
        int off = 0;
        for (int i = 0; i < p.length; i++) {
            off = off * bounds.getDimension(i) + p[i] - bounds.lower[i];
        }
        return off;
    }

    protected float value(int[] p, int field) {
        int off = offset(p);
        return off < 0 ? 0 : values[off * rd.getNumFields() + field];
    }

    public Datum createDatum() {
        return new Datum(rd.getNumFields(), order);
    }

    public void datum(Datum d, IndexSpaceID p) {
        for (int f = 0; f < d.getNumFields(); f++) {
            d.setFloat(f, value(p.coords, f));
        }
    }

    public DataBlock createDataBlock(ISBounds b) {
        return new BasicBlock(b, rd, order);
    }

    public DataBlock createDataBlock(ISBounds b, RecordSpec spec) {
        return new BasicBlock(b, rd.select(spec), order);
    }

    /** A block of region's shape at the origin holding this collection's values in region. */
    public DataBlock subblock(ISBounds region) {
        DataBlock b = createDataBlock(new ISBounds(region.getDimensionsArray()));
        subblock(b, region);
        return b;
    }

    /** A block of the same bounds holding only the fields that spec selects. */
    public DataBlock subblock(RecordSpec spec) {
        DataBlock b = createDataBlock(bounds, spec);
        subblock(b, bounds, spec);
        return b;
    }

    public DataBlock subblock(DataBlock dest, ISBounds region) {
        return copyInto(dest, region, allFields());
    }

    public DataBlock subblock(DataBlock dest, ISBounds region, RecordSpec spec) {
        return copyInto(dest, region, spec.getFields());
    }

    /**
     * Fills dest point by point from region, the lower corners matched up; dest points that fall
     * outside region or outside this collection get 0.
     */
    private DataBlock copyInto(DataBlock dest, ISBounds region, int[] fields) {
        int[] src = new int[dim()];
        for (ISIterator it = new ISIterator(dest.bounds); it.valid(); it.next()) {
            for (int i = 0; i < src.length; i++) {
                src[i] = region.lower[i] + it.coords[i] - dest.bounds.lower[i];
            }
            int base = dest.offset(it.coords) * fields.length;
            for (int f = 0; f < fields.length; f++) {
                dest.values[base + f] = region.contains(src) ? value(src, fields[f]) : 0;
            }
        }
        return dest;
    }

    private int[] allFields() {
        int[] fields = new int[rd.getNumFields()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = i;
        }
        return fields;
    }

    /** All values, record after record. */
    public float[] getFloats() {
        return values.clone();
    }

    /** The values of one field, point after point. */
    public float[] getFloats(int field) {
        int n = rd.getNumFields();
        float[] r = new float[values.length / n];
        for (int i = 0; i < r.length; i++) {
            r[i] = values[i * n + field];
        }
        return r;
    }
}
