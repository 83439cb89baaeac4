package wavelet;

public class D4Wavelet extends Wavelet {
    public D4Wavelet(int dim) {
        super(dim);


        support = 4;
        sumCoeff = new float[support];
        // Daubechies-4: (1+sqrt3, 3+sqrt3, 3-sqrt3, 1-sqrt3) / (4 sqrt2); they sum to sqrt(2)
        // and their squares to 1.
        sumCoeff[0] = (float) 0.48296291;
        sumCoeff[1] = (float) 0.83651630;
        sumCoeff[2] = (float) 0.22414387;
        sumCoeff[3] = (float) -0.12940952;
        System.out.println("D4: " + sumCoeff[0] + " " + divisor);

        detCoeff = new float[support];
        detCoeff[0] = sumCoeff[3];
        detCoeff[1] = -sumCoeff[2];
        detCoeff[2] = sumCoeff[1];
        detCoeff[3] = -sumCoeff[0];

        // Must come after the coefficient setup, since it reads support, sumCoeff and detCoeff.
        computeFactors();
    }

}
