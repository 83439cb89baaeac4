package coords;

import edu.unh.sdb.datasource.ISBounds;

/**
 * A uniform coordinate system is the most simple kind of subsampling, namely
 * using just every second value and throwing away the rest.
 * 
 *
 */
public class UniformCoords extends Coords {
	
	/**
	 * @see coords.Coords#lowResToBase(int, int[])
	 */
	@Override
	public int[] lowResToBase(int res, int[] point) {
		// Plain scaling with no offset: res 1 maps 3 to 12. The array is changed in place.
		int factor = 1 << (res + 1);
		for (int i = 0; i < point.length; i++) {
			point[i] *= factor;
		}
		return point;
	}

	
	/**
	 * @see coords.Coords#lowResToBase1d(int, int, int)
	 */
	@Override
	public int lowResToBase1d(int res, int dim, int p) {
		int factor = 1 << (res + 1);
		return p * factor;
	}

	/**
	 * @see coords.Coords#baseToLowRes(int, ISBounds)
	 */
	@Override
	public ISBounds baseToLowRes(int res, ISBounds b) {
		int[] lower = b.copyLowerArray();
		int[] upper = b.copyUpperArray();
		int factor = 1 << (res + 1);
		for (int i = 0; i < lower.length; i++) {
			int base = lower[i];
			// Rounding lower up and upper down keeps the multiples of factor inside b: factor 4
			// and b [5,13] give [2,3].
			lower[i] = base / factor;
			if (base % factor != 0){
				lower[i]++;
			}
			upper[i] = upper[i] / factor;
			// Null as soon as any axis has no multiple, e.g. factor 4 with b [5,7].
			if(lower[i] > upper[i]){
				return null;
			}
		}
		return new ISBounds(lower,upper);
	}
	
	
	/**
	 * @see coords.Coords#toString()
	 */
	@Override
	public String toString() {
		return "uniform";
	}
	
}
