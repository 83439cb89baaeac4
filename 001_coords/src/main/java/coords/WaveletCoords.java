package coords;

import edu.unh.sdb.datasource.ISBounds;

/**
 * A wavelet coordinate system that places each low resolution point
 * (2^res - 1) positions after the start of the base region it covers.
 * 
 *
 */
public class WaveletCoords extends Coords {
	
	/**
	 * @see coords.Coords#lowResToBase(int, int[])
	 */
	@Override
	public int[] lowResToBase(int res, int[] point) {
		int factor = 1 << (res + 1);
		// offset equals factor/2 - 1, which baseToLowRes inverts: res 1 maps point 3 to 3*4 + 1 =
		// 13.
		int offset = (1 << res) - 1;
		for (int i = 0; i < point.length; i++) {
			point[i] *= factor;
			point[i] += offset;
		}
		return point;
	}

	
	/**
	 * @see coords.Coords#lowResToBase1d(int, int, int)
	 */
	@Override
	public int lowResToBase1d(int res, int dim, int p) {
		int factor = 1 << (res + 1);
		int offset = (1 << res) - 1;
		return p * factor + offset;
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
			// Selects p with p*factor + factor/2 - 1 inside b when the numerators are
			// non-negative. Factor 4 and b [0,9] give [0,2], at positions 1, 5 and 9.
			lower[i] = (lower[i] + factor / 2) / factor;
			upper[i] = (upper[i] - factor / 2 + 1) / factor;
			// Null when an axis has no such position: factor 4 and b [2,4] give lower 1, upper 0.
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
		return "wavelet";
	}
}
