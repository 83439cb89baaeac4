// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

import java.util.Arrays;

/**
 * A box of an index space; lower and upper are both inclusive.
 */
public class ISBounds {
    protected int[] lower;
    protected int[] upper;

    /** Lower 0, upper dims - 1. */
    public ISBounds(int[] dims) {
        lower = new int[dims.length];
        upper = new int[dims.length];
        for (int i = 0; i < dims.length; i++) {
            upper[i] = dims[i] - 1;
        }
    }

    public ISBounds(int[] lower, int[] upper) {
        this.lower = lower.clone();
        this.upper = upper.clone();
    }

    public ISBounds(IndexSpaceID lower, IndexSpaceID upper) {
        this(lower.coords, upper.coords);
    }

    public ISBounds copy() {
        return new ISBounds(lower, upper);
    }

    public int dim() {
        return lower.length;
    }

    /** The number of points; 0 when the bounds are empty. */
    public int volume() {
        int v = 1;
        for (int i = 0; i < lower.length; i++) {
            v *= Math.max(0, getDimension(i));
        }
        return v;
    }

    public int getDimension(int i) {
        return upper[i] - lower[i] + 1;
    }

    public void getDimensions(int[] dims) {
        for (int i = 0; i < lower.length; i++) {
            dims[i] = getDimension(i);
        }
    }

    public int[] getDimensionsArray() {
        int[] dims = new int[lower.length];
        getDimensions(dims);
        return dims;
    }

    public IndexSpaceID getLower() {
        return new IndexSpaceID(lower);
    }

    public IndexSpaceID getUpper() {
        return new IndexSpaceID(upper);
    }

    public int getLower(int i) {
        return lower[i];
    }

    public int getUpper(int i) {
        return upper[i];
    }

    public IndexSpaceID copyLower() {
        return new IndexSpaceID(lower);
    }

    public IndexSpaceID copyUpper() {
        return new IndexSpaceID(upper);
    }

    /** The bounds' own array. */
    public int[] getLowerArray() {
        return lower;
    }

    /** The bounds' own array. */
    public int[] getUpperArray() {
        return upper;
    }

    public int[] copyLowerArray() {
        return lower.clone();
    }

    public int[] copyUpperArray() {
        return upper.clone();
    }

    public void setLower(int i, int v) {
        lower[i] = v;
    }

    public void setUpper(int i, int v) {
        upper[i] = v;
    }

    public void setLower(IndexSpaceID p) {
        lower = p.copyCoords();
    }

    public void setUpper(IndexSpaceID p) {
        upper = p.copyCoords();
    }

    public void setLower(int[] p) {
        lower = p.clone();
    }

    public void setUpper(int[] p) {
        upper = p.clone();
    }

    public boolean contains(int[] p) {
        for (int i = 0; i < lower.length; i++) {
            if (p[i] < lower[i] || p[i] > upper[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean intersects(ISBounds b) {
        for (int i = 0; i < lower.length; i++) {
            if (Math.max(lower[i], b.lower[i]) > Math.min(upper[i], b.upper[i])) {
                return false;
            }
        }
        return true;
    }

    /** The common part of both bounds, or null when they are disjoint. */
    public ISBounds intersection(ISBounds b) {
        if (!intersects(b)) {
            return null;
        }
        ISBounds r = copy();
        r.intersectWith(b);
        return r;
    }

    /** Shrinks these bounds to their common part with b; disjoint bounds leave them empty. */
    public void intersectWith(ISBounds b) {
        for (int i = 0; i < lower.length; i++) {
            lower[i] = Math.max(lower[i], b.lower[i]);
            upper[i] = Math.min(upper[i], b.upper[i]);
        }
    }

    public boolean equalShape(ISBounds b) {
        return Arrays.equals(getDimensionsArray(), b.getDimensionsArray());
    }

    /** A copy grown by n on every side. */
    public ISBounds copyExpandBy(int n) {
        ISBounds r = copy();
        for (int i = 0; i < lower.length; i++) {
            r.lower[i] -= n;
            r.upper[i] += n;
        }
        return r;
    }

    /** Translates the bounds by the vector v. */
    public void move(int[] v) {
        for (int i = 0; i < lower.length; i++) {
            lower[i] += v[i];
            upper[i] += v[i];
        }
    }

    public void move(IndexSpaceID v) {
        move(v.coords);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ISBounds)) {
            return false;
        }
        ISBounds b = (ISBounds) o;
        return Arrays.equals(lower, b.lower) && Arrays.equals(upper, b.upper);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(lower) + Arrays.hashCode(upper);
    }

    @Override
    public String toString() {
        return Arrays.toString(lower) + "-" + Arrays.toString(upper);
    }
}
