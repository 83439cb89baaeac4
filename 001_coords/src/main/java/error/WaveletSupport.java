package error;

import coords.Coords;
import coords.WaveletCoords;

import edu.unh.sdb.datasource.ISBounds;

/**
 * The support in wavelet coordinates: the resolution res points whose base positions lie nearest
 * below and above the base position of a resolution-0 point, on each axis.
 */
public class WaveletSupport implements Support
{
	private Coords coords = new WaveletCoords();

	@Override
	public ISBounds supportForOrigPoint(int res, int[] point)
	{
		int[] lower = new int[point.length];
		int[] upper = new int[point.length];
		int factor = 1 << (res + 1);
		for (int i = 0; i < point.length; i++) {
			// Position p of resolution res lies at p * factor + coords.lowResToBase1d(res, i, 0).
			int base = coords.lowResToBase1d(0, i, point[i]) - coords.lowResToBase1d(res, i, 0);
			lower[i] = Math.floorDiv(base, factor);
			upper[i] = lower[i] + 1;
		}
		return new ISBounds(lower, upper);
	}
}
