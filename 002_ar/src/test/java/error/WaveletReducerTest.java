/*
 * Checks WaveletReducer at levels 1 and 2: main prints a 17^3 ramp and then a single mean, and
 * reduce puts each whole cube's mean on a spaced grid inside wider result bounds.
 */
package error;

import static org.junit.Assert.assertEquals;

import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.BasicBlock;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.ISBounds;


import org.junit.Test;

import testsupport.Volumes;

public class WaveletReducerTest {

    @Test
    public void mainPrintsItsInputsThenTheMeanOfTheFirstCube() {
        String[] lines = Volumes.stderrOf(new Runnable() {
            public void run() {
                WaveletReducer.main(new String[0]);
            }
        }).trim().split("\\s+");
        // Entries 0..4912 are the inputs, the last being 17^3 - 1 = 4912; entry 4913 is the single
        // mean.
        assertEquals(17 * 17 * 17 + 1, lines.length);
        assertEquals(4912, Float.parseFloat(lines[4912]), 0);
        // The mean of z * 289 + y * 17 + x over 0..15 on each axis.
        assertEquals(7.5 * (289 + 17 + 1), Float.parseFloat(lines[4913]), 1e-3);
    }

    @Test
    public void eachCubesMeanSitsWhereResultBoundsPlacesIt() {
        int[] dims = {8, 8, 8};
        DataBlock in = new BasicBlock(new ISBounds(dims), new RecordDescriptor('f', 1));
        in.setFloats(0, Volumes.indexRamp(dims));
        WaveletReducer reducer = new WaveletReducer(1);

        // At level 1 an 8^3 ramp gives result bounds 1..13, so 13 points per axis.
        DataBlock out = reducer.reduce(in);

        ISBounds b = out.getBounds();
        assertEquals(new ISBounds(new int[] {1, 1, 1}, new int[] {13, 13, 13}), b);
        float[] r = out.getFloats();
        int placed = 0;
        // Means sit every 2^(1+1) = 4 points from the lower corner, at 0, 4, 8 and 12, so 64 cubes
        // of side 2; point z holds cube z/4, whose mean lies at ramp position z/2 + 0.5, and every
        // other point must stay 0.
        for (int i = 0; i < r.length; i++) {
            int z = i / 169, y = i / 13 % 13, x = i % 13;
            if (z % 4 == 0 && y % 4 == 0 && x % 4 == 0) {
                assertEquals((z / 2 + 0.5f) * 10000 + (y / 2 + 0.5f) * 100 + x / 2 + 0.5f, r[i], 1e-2);
                placed++;
            } else {
                assertEquals(0, r[i], 0);
            }
        }
        assertEquals(64, placed);
        // At level 2, base bounds 5..11 map to 1..2 in the reduced data.
        assertEquals(new ISBounds(new int[] {1, 1, 1}, new int[] {2, 2, 2}),
                new WaveletReducer(2).resultInData(new ISBounds(new int[] {5, 5, 5}, new int[] {11, 11, 11})));
    }
}
