/*
 * Maps point coordinates between a resolution level and base-grid indices: level index p at
 * resolution r becomes p * 2^(r+1) + 2^r - 1. At r = 1, p = 2 gives 9.
 */
package error;

import edu.unh.sdb.datasource.ISBounds;

public class WaveletCoords extends Coords {

    /**
     * Changes the given array in place and returns that same array.
     */
    public int[] lowResToBase(int res, int[] point) {
        int factor = 1 << (res + 1);
        int offset = (1 << res) - 1;
        for (int i = 0; i < point.length; i++) {
            point[i] *= factor;
            point[i] += offset;
        }
        return point;
    }

    public int lowResToBase1d(int res, int p) {
        int factor = 1 << (res + 1);
        int offset = (1 << res) - 1;
        return p * factor + offset;
    }

    public ISBounds baseToLowRes(int res, ISBounds b) {
        int lower[] = b.copyLowerArray();
        int upper[] = b.copyUpperArray();
        int factor = 1 << (res + 1);
        for (int i = 0; i < lower.length; i++) {
            lower[i] = (lower[i] + (factor / 2)) / factor;
            // Rounds the bounds inward: at r = 0, lower 1 and upper 4 give 1 and 2. Null means no
            // level point falls inside the bounds.
            upper[i] = (upper[i] - (factor / 2) + 1) / factor;
            if (lower[i] > upper[i]) {
                return null;
            }
        }
        return new ISBounds(lower, upper);
    }
}
