/*
 * Checks UniformDecimation at level 1: its main prints 125 values that are every second point of a
 * ramp, and reduce on a block whose region starts at 2 keeps the points at even offsets from that
 * corner. The same region's resultSize, resultBounds and resultInData are checked too.
 */
package error;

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
    public void mainPrintsEverySecondPointOfItsRamp() {
        String[] lines = Volumes.stderrOf(new Runnable() {
            public void run() {
                UniformDecimation.main(new String[0]);
            }
        }).trim().split("\\s+");
        assertEquals(125, lines.length);
        for (int i = 0; i < 125; i++) {
            // Value i, with z, y, x its base-5 digits, must be 200z + 20y + 2x: a ramp of 100z +
            // 10y + x read at even indices.
            assertEquals(200 * (i / 25) + 20 * (i / 5 % 5) + 2 * (i % 5), Float.parseFloat(lines[i]), 0);
        }
    }

    @Test
    public void reducesARegionAwayFromTheOrigin() {
        ISBounds region = new ISBounds(new int[] {2, 2, 2}, new int[] {6, 6, 6});
        DataBlock in = new BasicBlock(region, new RecordDescriptor('f', 1));
        float[] v = new float[125];
        for (int i = 0; i < v.length; i++) {
            // Each value encodes its own position as 100z + 10y + x, with the lower corner 2 added
            // on each axis.
            v[i] = 100 * (i / 25 + 2) + 10 * (i / 5 % 5 + 2) + i % 5 + 2;
        }
        in.setFloats(0, v);
        UniformDecimation ud = new UniformDecimation(1);

        float[] r = ud.reduce(in).getFloats();

        // Positions 2, 4 and 6 are kept per axis, so 27 values; value i must encode position 2d +
        // 2 for each of its base-3 digits d.
        assertEquals(27, r.length);
        for (int i = 0; i < r.length; i++) {
            assertEquals(100 * (2 * (i / 9) + 2) + 10 * (2 * (i / 3 % 3) + 2) + 2 * (i % 3) + 2, r[i], 0);
        }
        assertArrayEquals(new int[] {3, 3, 3}, ud.resultSize(region).getDimensionsArray());
        // The result bounds are the region doubled, 4..12, and its indices in the reduced data are
        // the region halved, 1..3.
        assertEquals(new ISBounds(new int[] {4, 4, 4}, new int[] {12, 12, 12}), ud.resultBounds(region));
        assertEquals(new ISBounds(new int[] {1, 1, 1}, new int[] {3, 3, 3}), ud.resultInData(region));
    }
}
