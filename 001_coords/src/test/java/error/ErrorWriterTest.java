/*
 * Writes the MAXABS error between a 5x5x5 ramp and a copy with two changed points through
 * ErrorWriter, then reads back the error file named after the data file, the two levels and the
 * function. The file must be a 3x3x3 grid in which only the cells holding a changed point are
 * nonzero.
 */
package error;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.BasicBlock;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataSource;
import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;

import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Volumes;

public class ErrorWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheLargestDifferenceOfEachCellAndItsDescriptor() throws Exception {
        int[] dims = {5, 5, 5};
        float[] values = Volumes.indexRamp(dims);
        FDLDescriptor orig = FDLDescriptor.create(
                Volumes.write(tmp.getRoot(), "vol", dims, values, ByteOrder.LITTLE_ENDIAN));
        RecordDescriptor rd = new RecordDescriptor('f', 1);
        DataBlock actual = new BasicBlock(new ISBounds(dims), rd);
        actual.setFloats(0, values);
        DataBlock recon = new BasicBlock(new ISBounds(dims), rd);
        // Index (z*5 + y)*5 + x: point (1,1,1) gains 3 and point (3,1,3) loses 2.
        values[(1 * 5 + 1) * 5 + 1] += 3;
        values[(3 * 5 + 1) * 5 + 3] -= 2;
        recon.setFloats(0, values);

        // Cells of 2 steps over slabs of 2^2 + 1 planes that share their last plane.
        ErrorWriter ew = new ErrorWriter(ErrorFunction.MAXABS, 0, 1, 2, orig);
        ew.write(actual, recon);
        // The plane at index 4 of axis 0 is passed as a second, one-plane write before close.
        ISBounds last = new ISBounds(new int[] {4, 0, 0}, new int[] {4, 4, 4});
        ew.write(actual.subblock(last), recon.subblock(last));
        ew.close();

        DataSource errors = DataSource.create("errors", orig.getDataFileURL() + ".d0.e1.MAXABS.fdl");
        errors.activate();
        assertArrayEquals(new int[] {3, 3, 3}, errors.getDimensionsArray());
        float[] e = errors.getFloats();
        // With cells of 2, point (1,1,1) falls in cell (0,0,0), flat index 0, with error 3, and
        // point (3,1,3) in cell (1,0,1), flat index 10, with error 2; all other cells must be 0.
        for (int i = 0; i < e.length; i++) {
            assertEquals(i == 0 ? 3 : i == (1 * 3 + 0) * 3 + 1 ? 2 : 0, e[i], 0);
        }
    }
}
