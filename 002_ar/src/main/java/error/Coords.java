package error;

import edu.unh.sdb.datasource.ISBounds;

/**
 * Converts between the indices of a resolution and the indices of the base space.
 */
public abstract class Coords {

    /** The base coordinates of point at resolution res; point is changed in place. */
    public abstract int[] lowResToBase(int res, int[] point);

    /** The base coordinate of index p at resolution res. */
    public abstract int lowResToBase1d(int res, int p);

    /** The bounds at resolution res of the points within base bounds b, or null if none. */
    public abstract ISBounds baseToLowRes(int res, ISBounds b);
}
