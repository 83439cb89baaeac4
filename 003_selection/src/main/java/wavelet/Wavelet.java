package wavelet;

import edu.unh.sdb.common.RecordSpec;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataCollection;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISBoundsIterator;
import edu.unh.sdb.datasource.ISIterator;

/**
 * Base for separable filters: subclasses set support, sumCoeff and detCoeff, then call
 * computeFactors before doSummary is used.
 */
public class Wavelet {

    protected float[] sumCoeff;        // filter coeffs to get output value
    protected float[] detCoeff;        // generic filter coeffs
    protected float[] sumFactors;      // n-dim coeffs to get output value
    protected float[] detFactors;      // n-dim coeffs to generic filter
    protected float   divisor;         // Normalization value. sqrt(2)^dim

    protected int  support;            // Number of coeffs in each 1D array
    protected int  dim;                // number of dimensions. 1, 2, or 3

    public Wavelet(int dimension) {
        dim = dimension;
        // sqrt(2)^dim: 1.414 for 1D, 2.0 for 2D, 2.828 for 3D.
        divisor = (float)Math.pow(Math.sqrt(2),dimension);
    }

    protected void computeFactors() {
        // One factor per cell of a support^dim window, e.g. 8 for Haar in 3D or 16 for a
        // 4-coefficient filter in 2D.
        sumFactors = new float[(int)Math.pow(support, dim)];
        detFactors = new float[(int)Math.pow(support, dim)];
        switch (dim) {
        case 1:
            computeFactors1D();
            break;
        case 2:
            computeFactors2D();
            break;
        case 3:
            computeFactors3D();
            break;
        // Any other dim leaves both factor arrays all zero, so doSummary then writes zeros.
        default:
            System.err.println("Can't do wavelet in " + dim + " dimensions.");
        }
    }

    private void computeFactors1D() {
        for (int i=0; i < support; i++) {
            sumFactors[i] = sumCoeff[i];
            detFactors[i] = detCoeff[i];
        }
    }


    private void computeFactors2D() {
        for (int r=0; r < support; r++) {
            for (int c=0; c < support; c++) {
                // Row-major with the last axis fastest; this order must match how
                // waveBlock.getFloats lays out the window.
                sumFactors[r*support+c] = sumCoeff[r] * sumCoeff[c];
                detFactors[r*support+c] = detCoeff[r] * detCoeff[c];
            }
        }
    }

  private void computeFactors3D() {
      int i=0;
      for (int s=0; s < support; s++) {
        for (int r=0; r < support; r++) {
            for (int c=0; c < support; c++) {
                // Only the 3D factors are divided by divisor. For Haar each is 0.3536 / 2.828 =
                // 0.125, so the output is the mean of the 8 inputs.
                sumFactors[i] = sumCoeff[s] * sumCoeff[r] * sumCoeff[c] / divisor;
                System.out.print(""+i+" "+sumFactors[i]+" ");
                detFactors[i++] = detCoeff[s] * detCoeff[r] * detCoeff[c] / divisor;
            }
            System.out.println();
        }
        System.out.println("--");
      }
  }

     // doSummary makes an output DataBlock and computes it.
  public DataBlock doSummary(DataCollection inData, int attr) {      // dim-D generic

      ISBounds inBounds = inData.getBounds();

      // Odd sizes truncate: 7 becomes 3.
      int[] outSizes    = inBounds.getDimensionsArray();        // output block will be size/2^dim.
      for (int i=0; i<inData.dim(); i++) {
         outSizes[i] = outSizes[i] / 2;
         inBounds.setUpper(i, inBounds.getLower(i) + 2 * outSizes[i] - 1);
      }

      // create output block
      ISBounds outBounds = new ISBounds(outSizes);
      RecordSpec rs      = new RecordSpec(new int[]{attr});
      DataBlock outBlock = inData.createDataBlock(outBounds, rs);

      doSummary(inData, inBounds, attr, outBlock);

      return outBlock;
  }

  public void doSummary(DataCollection inData, ISBounds bnds, int attr,
                DataBlock outBlock) {                  // Does a wavelet. writes to outBlock

     ISBounds outBounds = outBlock.getBounds();
     RecordSpec rs      = new RecordSpec(new int[]{attr});

     // set up to get input using wavelet bounds
     int[] waveBasis = new int[inData.dim()];
     int[] gaps      = new int[inData.dim()];

     for (int i = 0; i < waveBasis.length; i++) {
         waveBasis[i] = support;
         // With a negative gap, consecutive windows overlap, so each window starts 2 cells after
         // the previous one (support 4 gives gap -2). This keeps one window per output cell.
         gaps[i]      = 2 - support;     // moves the read window closer to move output to out point.
                                         // must not get too many points to fit in smaller resolution window.
     }

     ISBounds waveBounds = new ISBounds(waveBasis);
     DataBlock waveBlock = inData.createDataBlock(waveBounds, rs);

     // walk input and output with wavelet-sized box
     ISBoundsIterator inIter  = new ISBoundsIterator(bnds, waveBasis, gaps);
     ISIterator       outIter = new ISIterator(outBounds);

     float vals[] = new float[waveBlock.volume()];
     System.out.println("blocksize: " + vals.length);
     // inIter and outIter advance together, so the number of windows must equal the number of
     // output cells.
     while (inIter.valid()) {

         inData.subblock(waveBlock, inIter, rs); // get wavelet sized input values

         waveBlock.getFloats(vals);               // export them

         float value = 0;
         for (int i=0; i < vals.length; i++) {
             // vals holds support^dim values, the same count as sumFactors.
             value += sumFactors[i]*vals[i];      // apply the filtering coeffs to the block
         }

         outBlock.setFloat(outIter, 0, value);
         inIter.next();
         outIter.next();
     }
  }
}
