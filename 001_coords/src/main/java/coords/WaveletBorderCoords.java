package coords;

import edu.unh.sdb.datasource.ISBounds;

/**
 * A wavelet coordinate system that snaps points onto the border of the volume:
 * the first point along an axis is mapped to 0, and a point that lies less than
 * one step before the upper border is mapped onto that border.
 * 
 *
 */
public class WaveletBorderCoords extends Coords {
	
	private int[] border;	// The coordinates of the border in base space
	
	
	public WaveletBorderCoords(ISBounds domain) {
		this.border = domain.copyUpperArray();
		for (int i = 0; i < border.length; i++) {
			this.border[i] *= 2;
		}
	}
	
	
	/**
	 * @see coords.Coords#lowResToBase(int, int[])
	 */
	@Override
	public int[] lowResToBase(int res, int[] point) {
		int factor = 1 << (res + 1);
		// offset = 2^res - 1, that is factor/2 - 1: with res 2, factor 8 and offset 3, point 2
		// maps to 19.
		int offset = (1 << res) - 1;
		for (int i = 0; i < point.length; i++) {
			point[i] *= factor;
			point[i] += offset;
		}
		for (int i = 0; i < point.length; i++) {
			// Compares the shifted value, so only point 0 is moved to 0. At res 0 the offset is 0
			// and nothing changes.
			if (point[i] == offset) {	// first point maps onto the lower border
				point[i] = 0;
			} else if (point[i] + factor > border[i]) {
				point[i] = border[i];
			}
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
		p = p * factor + offset;
		if (p == offset) {
			p = 0;
		} else if (p + factor > border[dim]) {
			p = border[dim];
		}
		return p;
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
			// Picks points whose unsnapped position p*factor + factor/2 - 1 lies in b
			// (non-negative numerators). Factor 4 and b [0,9] give [0,2].
			lower[i] = (lower[i] + factor / 2) / factor;
			upper[i] = (upper[i] - factor / 2 + 1) / factor;
			// A b that reaches the border holds the points lowResToBase snaps onto it, up to the last.
			if (b.getUpper(i) >= border[i]) {
				lower[i] = Math.min(lower[i], (border[i] - factor / 2 + 1) / factor);
				upper[i] = border[i] / factor;
			}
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
