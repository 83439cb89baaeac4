/*
 * Scores how closely a reconstructed region matches the ground truth as a signal-to-noise ratio in
 * decibels. It takes the RMS of the ground-truth values, divides it by the RMS of their pointwise
 * difference with that noise floored at 0.001, and returns 20·log10 of the ratio.
 */
package selection;

import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;

import java.io.FileNotFoundException;

public class SignalToNoiseErrorWriter extends ErrorWriter {


	public SignalToNoiseErrorWriter(String name, int dataLevel, int errorLevel, int max, ISBounds size, FDLDescriptor base) throws FileNotFoundException {
		super(name+"_snr", dataLevel,errorLevel, max, size, base);
	}
	

	/**
	 * The first dimension's length minus one sets all three loop ranges, so the last plane on each
	 * axis is skipped; a length of 5 averages 64 cells.
	 */
	private float rms(float[][][] errorRegion) {
		int cellDim = errorRegion.length - 1;
		float sum = 0;
		float n = (float)(Math.pow(cellDim,3));
		for(int i = 0; i < cellDim; i ++) {
		    for(int j = 0; j < cellDim; j ++) {
			for(int k = 0; k < cellDim; k ++) {
			    sum += Math.pow(errorRegion[i][j][k],2);
			}
		    }
		}
		return (float)Math.sqrt(sum/n);
	}

	@Override
	public float calculate(float[][][] gtInput, float[][][] recInput) {
		int cellDim = recInput.length - 1;
		float noiseSum = 0;
		float n = (float)(Math.pow(cellDim,3));
		for(int i = 0; i < cellDim; i ++) {
		    for(int j = 0; j < cellDim; j ++) {
			for(int k = 0; k < cellDim; k ++) {
			    noiseSum += Math.pow(recInput[i][j][k]-gtInput[i][j][k],2);
			}
		    }
		}
		
		float ampSignal = rms(gtInput);
		float ampNoise = (float)Math.sqrt(noiseSum/n);
		
		// keep the noise amplitude away from zero to avoid dividing by it
		if (ampNoise < .001) {
			ampNoise = .001f;
		}
		
		// A signal ten times the noise amplitude gives 20 dB, and equal amplitudes give 0 dB.
		return 20.0f * (float)Math.log10(ampSignal/ampNoise);
	}

}
