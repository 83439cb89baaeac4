package error;

import edu.unh.sdb.datasource.ISBounds;

/**
 * Finds the points of a resolution that a resolution-0 point is reconstructed from.
 */
public interface Support
{
	/**
	 * @param res the resolution of the support
	 * @param point a resolution-0 point
	 * @return the bounds, in resolution res coordinates, of the points around point
	 */
	public ISBounds supportForOrigPoint(int res, int[] point);
}
