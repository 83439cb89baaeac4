/*
 * An ErrorWriter whose error is the mean absolute difference between a ground-truth and a
 * reconstructed cube of samples, written under the given name with _avgabs added.
 */
package selection;

import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;

import java.io.FileNotFoundException;

public class AvgAbsErrorWriter extends ErrorWriter {

	public AvgAbsErrorWriter(String name, int dataLevel, int errorLevel, int max, ISBounds size, FDLDescriptor base) throws FileNotFoundException {
		super(name+"_avgabs", dataLevel, errorLevel, max, size, base);
	}

	/**
	 * Mean absolute error over the same (n-1)^3 points as the other error writers.
	 */
	@Override
	public float calculate(float[][][] gtInput, float[][][] recInput) {
		// gtInput's first length n sets the range on all three axes of both arrays, and only
		// indices 0..n-2 are summed: for n = 3 the 8 points from 0 to 1; for n = 1 this is 0 over
		// 0 points, which gives NaN.
		int cellDim = gtInput.length - 1;
		float total = 0;
		for(int z = 0; z < cellDim; z++) {
		    for(int y = 0; y < cellDim; y++) {
			for(int x = 0; x < cellDim; x++) {
			    total += Math.abs(gtInput[z][y][x]-recInput[z][y][x]);
			}
		    }
		}
		return total/(float)Math.pow(cellDim,3);
	}

}
