/*
 * Measures the spread of the absolute error between ground truth and reconstruction. It makes two
 * passes because the second needs the finished first: one for the mean absolute error, one for the
 * root of the mean squared deviation from it.
 */
package selection;

import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;

import java.io.FileNotFoundException;

public class StdDevErrorWriter extends ErrorWriter {

	public StdDevErrorWriter(String name, int dataLevel, int errorLevel, int max, ISBounds size, FDLDescriptor base) throws FileNotFoundException {
		super(name+"_stddev", dataLevel, errorLevel, max, size, base);
	}

	@Override
	public float calculate(float[][][] gtInput, float[][][] recInput) {
		int regionSize = gtInput.length;
		// Cells cover indices up to length-2 per axis, so a length of 3 gives 8 cells; a length of
		// 1 gives 0, making the result NaN.
		float count = (float)Math.pow(regionSize-1,3);
		float total = 0;
		for(int z = 0; z < regionSize - 1; z++) {
		    for(int y = 0; y < regionSize - 1; y++) {
			for(int x = 0; x < regionSize - 1; x++) {
			    float error = Math.abs(gtInput[z][y][x]-recInput[z][y][x]);
			    total += error;
			}
		    }
		}
		float mean = total/count;
		total = 0;
		for(int z = 0; z < regionSize - 1; z++) {
		    for(int y = 0; y < regionSize - 1; y++) {
			for(int x = 0; x < regionSize - 1; x++) {
			    float error = (float)Math.pow(Math.abs(gtInput[z][y][x]-recInput[z][y][x])-mean,2);
			    total += error;
			}
		    }
		}
		float result = (float)Math.sqrt(total/count);
		return result;
	}
	
	

}
