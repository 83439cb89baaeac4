// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

import java.util.Arrays;

/**
 * A point of an index space.
 */
public class IndexSpaceID {
    protected int[] coords;

    public IndexSpaceID(int[] coords) {
        this.coords = coords.clone();
    }

    public int dim() {
        return coords.length;
    }

    public int getCoord(int i) {
        return coords[i];
    }

    public int[] copyCoords() {
        return coords.clone();
    }

    /** A new point with every coordinate multiplied by n. */
    public IndexSpaceID scale(int n) {
        int[] c = coords.clone();
        for (int i = 0; i < c.length; i++) {
            c[i] *= n;
        }
        return new IndexSpaceID(c);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IndexSpaceID && Arrays.equals(coords, ((IndexSpaceID) o).coords);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(coords);
    }

    @Override
    public String toString() {
        return Arrays.toString(coords);
    }
}
