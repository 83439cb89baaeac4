package coords;

import edu.unh.sdb.datasource.ISBounds;

/**
 * A coordinate system is required for converting indices into the multi-resolution
 * space (called IHS from now on) to indices into the original space, and vice versa.
 *
 */
public abstract class Coords {

	/**
	 * This method returns the base coordinates of a given location in multi-resolution
	 * space.  Given a resolution and location of a point in multi-resolution space, the
	 * location of this point in base space (original data set) can be calculated.
	 * 
	 * All values that might be different depending on the particular multi-resolution
	 * system are computed from the resolution (a low resolution value means higher 
	 * detail) and used separately.
	 * 
	 * From now on, index space W is this multi-resolution space including wavelet
	 * coefficients
	 * 
	 * @param res		depth in the wavelet tree
	 * @param point		index to convert
	 * @return			the converted index (the given array, modified in place)
	 */
	public abstract int[] lowResToBase(int res, int[] point);
	
	
	/**
	 * Converts low resolution index coordinates to base coordinates, only for a
	 * single given dimension.
	 * 
	 * @param res		depth in the wavelet tree
	 * @param dim		which dim, 0 is the z-axis, 1 the y-axis and 2 the x-axis
	 * @param p			index to convert
	 * @return			the converted index
	 */
	public abstract int lowResToBase1d(int res, int dim, int p);
	
	
	/**
	 * Converts both corners of the given low resolution bounds to base space.
	 */
	public ISBounds lowResToBase(int res, ISBounds b) {
		// Works on copies of both corners, because the array form of lowResToBase changes its
		// argument in place and would otherwise alter b.
		int[] lower = b.copyLowerArray();
		int[] upper = b.copyUpperArray();
		// Each corner is converted on its own, so an offset or border snap in the subclass applies
		// to the lower and the upper corner alike.
		lower = lowResToBase(res, lower);
		upper = lowResToBase(res, upper);
		return new ISBounds(lower, upper);
	}
	
	
	/**
	 * This method returns the bounds in the multi-resolution space that correspond
	 * to the given bounds in the base space (original data set).
	 * 
	 * @param res		depth in the wavelet tree
	 * @param b			bounds to convert
	 * @return			a new bounds object containing the converted bounds, or null
	 * 					if no low resolution point lies within the given bounds
	 */
	public abstract ISBounds baseToLowRes(int res, ISBounds b);
	
	
	/**
	 * @return a textual representation of this object
	 */
	public abstract String toString();
}
