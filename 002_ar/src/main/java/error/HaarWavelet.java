package error;

import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataCollection;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISBoundsIterator;
import edu.unh.sdb.datasource.IndexSpaceID;

/**
 * The Haar summary over several levels: the mean of each whole 2^resolution cube.
 */
public class HaarWavelet {

    private int dim;
    private int resolution;

    public HaarWavelet(int dim, int resolution) {
        this.dim = dim;
        this.resolution = resolution;
    }

    /**
     * Puts the mean of each whole 2^resolution cube of inBounds into outBlock: cube k (counted
     * per axis from the lower corner) at outBlock's lower corner + k * 2^(resolution+1), where
     * WaveletReducer.resultBounds places it. Cubes that fall outside outBlock are left out, so a
     * one-point block takes the first cube.
     */
    public void doSummary(DataCollection inData, ISBounds inBounds, DataBlock outBlock) {
        int side = 1 << resolution;
        int[] cube = new int[dim];
        for (int i = 0; i < dim; i++) {
            cube[i] = side;
        }
        ISBounds outBounds = outBlock.getBounds();
        int fields = inData.getNumAttributes();
        int[] at = new int[dim];
        for (ISBoundsIterator it = new ISBoundsIterator(inBounds, cube); it.valid(); it.next()) {
            for (int i = 0; i < dim; i++) {
                at[i] = outBounds.getLower(i) + (it.getLower(i) - inBounds.getLower(i)) / side * 2 * side;
            }
            if (!it.isFullShape() || !outBounds.contains(at)) {
                continue;
            }
            float[] vals = inData.subblock(it).getFloats();
            float[] mean = new float[fields];
            for (int v = 0; v < vals.length; v++) {
                mean[v % fields] += vals[v];
            }
            for (int f = 0; f < fields; f++) {
                mean[f] /= vals.length / fields;
            }
            outBlock.setFloats(new IndexSpaceID(at), mean);
        }
    }
}
