package coords;

import edu.unh.sdb.datasource.ISBounds;

/**
 * A uniform coordinate system in which a point that lands less than one step
 * before the border of the volume is moved onto the border.
 * 
 *
 */
public class UniformBorderCoords extends Coords {

	private int[] border;	// The coordinates of the border in base space
	
	
	public UniformBorderCoords(ISBounds domain) {
		// Stored doubled, in the units lowResToBase produces: upper corner 10 gives border 20, the
		// base index of level point 10 at res 0.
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
		// factor is 2^(res+1): res 0 gives 2 and res 2 gives 8. Points are scaled in place.
		int factor = 1 << (res + 1);
		for (int i = 0; i < point.length; i++) {
			point[i] *= factor;
		}
		for (int i = 0; i < point.length; i++) {
			int diff = border[i] - point[i];
			// Snaps only when 0 < border - point < factor: with border 20 and factor 8, point 16
			// becomes 20. Point 24 stays because its remainder is negative.
			if (diff / factor == 0 && diff % factor > 0) {	// point is less than one step before the border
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
		p *= factor;
		int diff = border[dim] - p;
		// Same snap rule, applied to one axis only.
		if (diff / factor == 0 && diff % factor > 0) {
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
			int base = lower[i];
			// Lower is rounded up here and upper rounded down below, so only base multiples of
			// factor inside b are kept.
			lower[i] = base / factor;
			if (base % factor != 0){
				lower[i]++;
			}
			upper[i] = upper[i] / factor;
			// A b that reaches the border holds the last point, which lowResToBase snaps onto it.
			if (b.getUpper(i) >= border[i]) {
				lower[i] = Math.min(lower[i], border[i] / factor);
				upper[i] = border[i] / factor;
			}
			// This axis holds no multiple of factor, so the whole result is null.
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
		return "uniform_border";
	}
}
