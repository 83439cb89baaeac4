/*
 * Sets up a two-tap filter with equal sum coefficients and opposite-signed detail coefficients,
 * then builds the inherited factor tables.
 */
package wavelet;

public class HaarWavelet extends Wavelet {
    public HaarWavelet(int dim) {
        super(dim);


        support = 2;
        sumCoeff = new float[support];
        sumCoeff[0] = (float) 0.70710677;
        sumCoeff[1] = (float) 0.70710677;
        System.out.println("Haar: " + sumCoeff[0] + " " + divisor);

        detCoeff = new float[support];
        detCoeff[0] = (float) 0.70710677;
        detCoeff[1] = (float) -0.70710677;

        // Must run after support and both coefficient arrays are set, because computeFactors sizes
        // and fills its tables from them.
        computeFactors();
    }

}
