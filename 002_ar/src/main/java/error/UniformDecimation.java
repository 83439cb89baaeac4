/*
 * Shrinks a data collection by keeping every interval-th sample along each axis, where interval is
 * 2 to the power of the resolution, or 2 for the no-argument constructor. The reduce overloads all
 * end in the four-argument one. The shorter ones fill in the input's own bounds or create an
 * output block whose size comes from ceiling division. The core loop then walks a strided input
 * iterator and a dense output iterator in lockstep, copying one datum per step. The remaining
 * methods derive output sizes, placed bounds through the coords mapper, and the scaled-down region
 * inside the data.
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
 * Reducer that creates the reduced sized volume using uniform decimation of the original volume.
 * 
 */
public class UniformDecimation implements Reducer {
    private int interval;
    private int resolution;
    /**
     * Stride per axis for the input iterator; always three entries, each equal to interval.
     */
    private int skip[];
    private coords.Coords coords;

    public UniformDecimation() {
        interval = 2;
        skip = new int[3];
        for (int i = 0; i < skip.length; i++) {
            skip[i] = interval;
        }
    }

    public UniformDecimation(int r) {
        resolution = r;
        // Example: r = 1 gives interval 2, and r = 3 gives interval 8.
        interval = (int) Math.pow(2, resolution);
        skip = new int[3];
        for (int i = 0; i < skip.length; i++) {
            skip[i] = interval;
        }
        coords = new coords.UniformCoords();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataBlock reduce(DataCollection inData) {
        ISBounds inBounds = inData.getBounds();
        return reduce(inData, inBounds);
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
        // Ceiling division keeps a trailing partial stride; a side of 10 with interval 2 gives 5,
        // and a side of 11 gives 6, since the strided iterator also visits index 10.
        int[] outSizes = inBounds.getDimensionsArray();
        for (int i = 0; i < inData.dim(); i++) {
            outSizes[i] = (outSizes[i] + (interval - 1)) / interval;
        }
        ISBounds outBounds = new ISBounds(outSizes);
        DataBlock outBlock = inData.createDataBlock(outBounds);

        return reduce(inData, inBounds, outBlock);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataBlock reduce(DataCollection inData, ISBounds inBounds, DataBlock outBlock) {
        // copy every interval-th input point into consecutive output points.
        ISBounds outBounds = outBlock.getBounds();
        // The two iterators advance together, so the output block must hold at least as many
        // points as the strided input visits, in the same axis order; otherwise points are
        // misplaced or writes run past the output.
        ISIterator inIter = new ISIterator(inBounds, skip);
        ISIterator outIter = new ISIterator(outBounds);
        // One Datum is reused for every point; it is overwritten by each read before it is written
        // out.
        Datum dat = inData.createDatum();
        while (inIter.valid()) {
            inData.datum(dat, inIter);
            outBlock.setDatum(outIter, dat);
            inIter.next();
            outIter.next();
        }
        return outBlock;
    }

    /**
     * 
     * @param original
     * @return the size of the result
     */
    public ISBounds resultSize(ISBounds original) {
        // Always three dimensions, whatever the rank of the original.
        int dims[] = new int[3];
        original.getDimensions(dims);
        for (int i = 0; i < dims.length; i++) {
            // Same ceiling rule as the block allocation: a side of 10 with interval 4 gives (10 +
            // 3) / 4 = 3.
            dims[i] = (dims[i] + interval - 1) / interval;
        }
        return new ISBounds(dims);
    }

    /**
     * Return bounds of result of reducing region of original.
     * @param original
     * @return Bounds 
     */
    public ISBounds resultBounds(ISBounds original) {
        int[] lower = original.copyLowerArray();
        ISBounds result = resultSize(original);
        // The size is mapped at this reducer's resolution, while the lower corner is mapped at
        // resolution 0, and the result is then shifted there.
        result = coords.lowResToBase(resolution, result);
        lower = coords.lowResToBase(0, lower);
        result.move(lower);
        return result;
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
            // Integer division truncates, so lower 5 and upper 9 with interval 2 become 2 and 4.
            low[i] /= interval;
            up[i] /= interval;
        }
        return new ISBounds(low, up);
    }

    /**
     * Fills a 10x10x10 float block with 0, 1, 2 and so on in iterator order, decimates it at
     * resolution 1 into a 5x5x5 block, and prints each kept value to standard error.
     */
    public static void main(String[] args) {
        int[] dims = {10, 10, 10};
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
        UniformDecimation ud = new UniformDecimation(1);
        int[] resultDims = {5, 5, 5};
        ISBounds resultBounds = new ISBounds(resultDims);
        DataBlock result = new BasicBlock(resultBounds, rd);
        ud.reduce(block, result);
        ISIterator it = new ISIterator(resultBounds);
        Datum d = result.createDatum();
        it.init();
        while (it.valid()) {
            result.datum(d, it);
            System.err.println(d.getFloat(0));
            it.next();
        }
    }
}
