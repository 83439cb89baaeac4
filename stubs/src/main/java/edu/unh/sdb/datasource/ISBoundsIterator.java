// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

/**
 * Walks windows of a shape over bounds, last axis fastest. The iterator is itself the current
 * window. Windows start at lower + k * (shape + gap) on each axis while the start lies within the
 * bounds, and are clipped at the upper bounds.
 */
public class ISBoundsIterator extends ISBounds {
    private ISBounds bounds;
    private int[] shape;
    private int[] step;
    private int[] start;
    private boolean valid;

    public ISBoundsIterator(ISBounds bounds, int[] shape) {
        this(bounds, shape, new int[shape.length]);
    }

    public ISBoundsIterator(ISBounds bounds, ISBounds shapeOf) {
        this(bounds, shapeOf.getDimensionsArray());
    }

    public ISBoundsIterator(ISBounds bounds, int[] shape, int[] gaps) {
        super(bounds.lower, bounds.upper);
        this.bounds = bounds.copy();
        this.shape = shape.clone();
        step = new int[shape.length];
        for (int i = 0; i < shape.length; i++) {
            step[i] = shape[i] + gaps[i];
        }
        start = bounds.copyLowerArray();
        valid = bounds.volume() > 0;
        setWindow();
    }

    private void setWindow() {
        for (int i = 0; i < start.length; i++) {
            lower[i] = start[i];
            upper[i] = Math.min(start[i] + shape[i] - 1, bounds.upper[i]);
        }
    }

    public boolean valid() {
        return valid;
    }

    /** Whether the current window was not clipped. */
    public boolean isFullShape() {
        for (int i = 0; i < shape.length; i++) {
            if (getDimension(i) != shape[i]) {
                return false;
            }
        }
        return true;
    }

    public void next() {
        for (int i = start.length - 1; i >= 0; i--) {
            start[i] += step[i];
            if (start[i] <= bounds.upper[i]) {
                setWindow();
                return;
            }
            start[i] = bounds.lower[i];
        }
        valid = false;
        setWindow();
    }

    public ISBounds copyBounds() {
        return copy();
    }
}
