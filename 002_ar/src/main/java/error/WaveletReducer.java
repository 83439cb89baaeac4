/*
 * Reduces a three-dimensional region by a factor of support = 2^resolution per axis, handing the
 * work to a Haar wavelet summary. The reduce overloads fill in missing bounds or an output block,
 * then call the four-argument form, which runs doSummary and returns the output block. The size,
 * placement and in-data helpers match those of the decimating reducer, except that sizes use floor
 * division. main reduces a 17x17x17 block to one value.
 */
package error;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.BasicBlock;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataCollection;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISIterator;

/**
 * A wavelet reducer compresses a region of values to a single number, reducing
 * the size of a 3-D region by a factor of 2^resolution.
 *
 */
public class WaveletReducer implements Reducer {

    private int offset[];
    private int resolution;
    /**
     * Example: resolution 4 gives support 16.
     */
    private int support;
    private HaarWavelet wavelet;
    private coords.Coords coords;

    /**
     * Construct a WaveletReducer with a given resolution.
     * @param resolution each dimension is reduced by a factor of 2^resolution
     */
    public WaveletReducer(int resolution) {
        this.resolution = resolution;
        this.support = (int) Math.pow(2, resolution);
        offset = new int[3];
        for (int i = 0; i < offset.length; i++) {
            offset[i] = support - 1;
        }
        wavelet = new HaarWavelet(3, resolution);
        coords = new coords.WaveletCoords();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataBlock reduce(DataCollection inData) {
        return reduce(inData, inData.getBounds());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataBlock reduce(DataCollection inData, DataBlock outBlock) {
        return reduce(inData, inData.getBounds(), outBlock);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataBlock reduce(DataCollection inData, ISBounds inBounds) {
        ISBounds result = resultBounds(inBounds);
        // The output block is created with the mapped bounds from resultBounds, not with bounds
        // starting at the origin.
        DataBlock outBlock = inData.createDataBlock(result);
        return reduce(inData, inBounds, outBlock);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataBlock reduce(DataCollection inData, ISBounds inBounds, DataBlock outBlock) {
        // doSummary writes straight into outBlock, so a caller-supplied block must match what the
        // wavelet expects for inBounds.
        wavelet.doSummary(inData, inBounds, outBlock);
        return outBlock;
    }

    /**
     * Return bounds of result of reducing region of original.
     * @param original
     * @return Bounds
     */
    public ISBounds resultBounds(ISBounds original) {
        int[] lower = original.copyLowerArray();
        ISBounds result = resultSize(original);
        result = coords.lowResToBase(resolution, result);
        lower = coords.lowResToBase(0, lower);
        result.move(lower);
        return result;
    }

    /**
     *
     * @param original
     * @return the size of the result
     */
    public ISBounds resultSize(ISBounds original) {
        int dims[] = new int[3];
        original.getDimensions(dims);
        for (int i = 0; i < dims.length; i++) {
            // Floor division drops a partial region: a side of 17 with support 16 gives 1.
            dims[i] /= support;
        }
        return new ISBounds(dims);
    }

    /**
     *
     * @param original
     * @return the reduced bounds in the original data
     */
    public ISBounds resultInData(ISBounds original) {
        int[] low = original.copyLowerArray();
        int[] up = original.copyUpperArray();
        for (int i = 0; i < low.length; i++) {
            // Integer division truncates; for example, lower 20 and upper 47 with support 16
            // become 1 and 2.
            low[i] /= support;
            up[i] /= support;
        }
        return new ISBounds(low, up);
    }

    /**
     * Fills a 17x17x17 block with 0, 1, 2 and so on, reduces it at resolution 4 into a caller-made
     * 1x1x1 block, and prints every input value and then the result to standard error.
     */
    public static void main(String[] args) {
        int[] dims = {17, 17, 17};
        ISBounds bounds = new ISBounds(dims);
        RecordDescriptor rd = new RecordDescriptor('f', 1);
        DataBlock block = new BasicBlock(bounds, rd);
        ISIterator values = new ISIterator(bounds);
        float v = 0;
        while (values.valid()) {
            block.setFloat(values, 0, v);
            values.next();
            v++;
        }
        Reducer ud = new WaveletReducer(4);
        int[] resultDims = {1, 1, 1};
        ISBounds resultBounds = new ISBounds(resultDims);
        DataBlock result = new BasicBlock(resultBounds, rd);
        ud.reduce(block, result);
        ISIterator it = new ISIterator(bounds);
        Datum d = result.createDatum();
        float f;
        it.init();
        while (it.valid()) {
            block.datum(d, it);
            System.err.println(d.getFloat(0));
            it.next();
        }
        it = new ISIterator(resultBounds);
        it.init();
        while (it.valid()) {
            result.datum(d, it);
            f = d.getFloat(0);
            System.err.println(f);
            // This self-comparison is false only for NaN, and it runs only when assertions are
            // enabled.
            assert f == f;
            it.next();
        }
    }
}
