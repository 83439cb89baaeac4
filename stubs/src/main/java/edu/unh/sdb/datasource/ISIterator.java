// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

/**
 * Walks the points of bounds, every skip-th point on each axis, last axis fastest. The iterator
 * is itself the current point.
 */
public class ISIterator extends IndexSpaceID {
    private ISBounds bounds;
    private int[] skip;
    private boolean valid;

    public ISIterator(ISBounds bounds) {
        this(bounds, null);
    }

    public ISIterator(ISBounds bounds, int[] skip) {
        super(bounds.lower);
        this.bounds = bounds.copy();
        this.skip = new int[bounds.dim()];
        for (int i = 0; i < this.skip.length; i++) {
            this.skip[i] = skip == null ? 1 : skip[i];
        }
        init();
    }

    public void init() {
        coords = bounds.copyLowerArray();
        valid = bounds.volume() > 0;
    }

    public boolean valid() {
        return valid;
    }

    public void next() {
        for (int i = coords.length - 1; i >= 0; i--) {
            coords[i] += skip[i];
            if (coords[i] <= bounds.upper[i]) {
                return;
            }
            coords[i] = bounds.lower[i];
        }
        valid = false;
    }

    public void getCoords(int[] into) {
        System.arraycopy(coords, 0, into, 0, coords.length);
    }
}
