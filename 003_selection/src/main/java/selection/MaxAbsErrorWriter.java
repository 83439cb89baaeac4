/*
 * Computes each cell's error as the largest absolute difference between its ground-truth and
 * reconstructed windows, and writes it through ErrorWriter to name + "_maxabs.e" + errorLevel.
 */
package selection;

import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;

import java.io.FileNotFoundException;

public class MaxAbsErrorWriter extends ErrorWriter {

	public MaxAbsErrorWriter(String name, int dataLevel, int errorLevel, int max, ISBounds size, FDLDescriptor base) throws FileNotFoundException {
		super(name+"_maxabs", dataLevel, errorLevel, max, size, base);
	}

	/**
	 * Largest absolute error over the same (n-1)^3 points as the other error writers.
	 */
	@Override
	public float calculate(float[][][] gtInput, float[][][] recInput) {
		// Windows are 2^errorLevel+1 wide, so the loops cover 2^errorLevel points per axis from
		// the cell's lower corner; the upper faces belong to the next cell's window.
		int cellDim = gtInput.length - 1;
		// Starting from 0 means a window with no error yields exactly 0.
		float max = 0;
		for(int z = 0; z < cellDim; z++) {
		    for(int y = 0; y < cellDim; y++) {
			for(int x = 0; x < cellDim; x++) {
			    max = Math.max(max, Math.abs(gtInput[z][y][x]-recInput[z][y][x]));
			}
		    }
		}
		return max;
	}

}
