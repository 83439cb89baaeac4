package error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import coords.WaveletCoords;

import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.BasicBlock;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.ISBounds;


import org.junit.Test;

import testsupport.Volumes;

public class BasicReconstructorTest {

    @Test
    public void mainPrintsItsInputsThenItsReconstruction() throws Exception {
        String[] lines = Volumes.stderrOf(new Runnable() {
            public void run() {
                BasicReconstructor.main(new String[0]);
            }
        }).trim().split("\\s+");
        assertEquals(12 + 1 + 64, lines.length);
        for (int i = 0; i < 12; i++) {
            assertEquals(Math.max(0, 2 * i - 8), Float.parseFloat(lines[i]), 0);
        }
        for (int i = 13; i < lines.length; i++) {
            float v = Float.parseFloat(lines[i]);
            assertTrue(v >= 0 && v <= 14);
        }
        // Point (3,3,3), base 6 on each axis, lies a quarter of the way from level-1 point 1
        // (base 5, value 6) to point 2 (base 9, value 14) along axis 0; axes 1 and 2 hold point 1.
        assertEquals(8, Float.parseFloat(lines[lines.length - 1]), 1e-5);
        assertEquals(0, Float.parseFloat(lines[13]), 0);
    }

    @Test
    public void aLinearFieldIsRebuiltExactlyBetweenItsSupportPoints() {
        RecordDescriptor rd = new RecordDescriptor('f', 1);
        DataBlock in = new BasicBlock(new ISBounds(new int[] {4, 4, 4}), rd);
        float[] v = new float[64];
        for (int i = 0; i < 64; i++) {
            // The base position of level-1 point p is 4p + 1.
            v[i] = 100 * (4 * (i / 16) + 1) + 10 * (4 * (i / 4 % 4) + 1) + 4 * (i % 4) + 1;
        }
        in.setFloats(0, v);
        DataBlock out = new BasicBlock(new ISBounds(new int[] {6, 6, 6}), rd);
        ISBounds base = new ISBounds(new int[] {13, 13, 13});

        new BasicReconstructor(new WaveletSupport(), new WaveletCoords(), rd).reconstruct(in, base, 1, out, base);

        float[] r = out.getFloats();
        for (int i = 0; i < r.length; i++) {
            int z = i / 36, y = i / 6 % 6, x = i % 6;
            // Level-0 point q lies at base 2q; below base 1 the first support point is held.
            assertEquals(100 * Math.max(1, 2 * z) + 10 * Math.max(1, 2 * y) + Math.max(1, 2 * x), r[i], 1e-3);
        }
    }
}
