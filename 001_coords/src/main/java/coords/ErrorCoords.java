/*
 * Implements all four Coords operations, toString included, by throwing
 * UnsupportedOperationException, so converting points or bounds through this object fails at once.
 */
package coords;

import edu.unh.sdb.datasource.ISBounds;

/**
 * Placeholder implementation whose methods are all unsupported.
 *
 */
public class ErrorCoords extends Coords {

	@Override
	public int[] lowResToBase(int res, int[] point) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	@Override
	public int lowResToBase1d(int res, int dim, int p) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public ISBounds baseToLowRes(int res, ISBounds b) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Even printing or string-concatenating this object throws, not only coordinate conversion.
	 */
	@Override
	public String toString() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
