/*
 * Checks that UniformDecimation(2) keeps every fourth point on each axis of an in-memory 5x6x9
 * ramp block, row-major.
 */
package selection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.BasicBlock;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.ISBounds;

import org.junit.Test;

import testsupport.Volumes;

public class UniformDecimationTest {

    @Test
    public void keepsEveryNthPointAndAPartialIntervalStillGivesOne() {
        int[] dims = {5, 6, 9};
        DataBlock block = new BasicBlock(new ISBounds(dims), new RecordDescriptor('f', 1));
        block.setFloats(0, Volumes.indexRamp(dims));

        DataBlock out = new UniformDecimation(2).decimate(block);

        // ceil(5/4), ceil(6/4) and ceil(9/4): a partial last interval still contributes its first
        // point.
        assertArrayEquals(new int[] {2, 2, 3}, out.getDimensionsArray());
        float[] v = out.getFloats();
        for (int i = 0; i < v.length; i++) {
            // On the 2x2x3 output, i splits into z = i/6, y = i/3%2 and x = i%3; for example i =
            // 11 is (1,1,2), which must hold 40408.
            assertEquals(4 * (i / 6 * 10000 + i / 3 % 2 * 100 + i % 3), v[i], 0);
        }
    }
}
