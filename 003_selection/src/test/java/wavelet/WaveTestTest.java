/*
 * Tests the wavelet summaries and the WaveTest command line on small volumes. open writes a
 * big-endian volume into the temporary folder and activates it as a DataSource. The first two
 * tests call doSummary on HaarWavelet and D4Wavelet directly; the last runs WaveTest as its own
 * process and checks its printed output and exit code.
 */
package wavelet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataSource;

import java.io.File;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Volumes;

public class WaveTestTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DataSource open(int[] dims, float[] values) throws Exception {
        DataSource ds = DataSource.create("in", Volumes.write(tmp.getRoot(), "vol", dims, values, ByteOrder.BIG_ENDIAN));
        ds.activate();
        return ds;
    }

    @Test
    public void haarGivesTheMeanOfEachPairOnEveryAxis() throws Exception {
        // The odd last point on an axis is left out.
        int[] dims = {5, 4, 7};
        // Each output point is the mean of a 2x2x2 block, which on the linear ramp equals the ramp
        // at the block's centre; output (0,0,0) is 5050.5.
        DataBlock out = new HaarWavelet(3).doSummary(open(dims, Volumes.indexRamp(dims)), 0);

        // floor(n/2) per axis: 5, 4 and 7 give 2, 2 and 3.
        assertArrayEquals(new int[] {2, 2, 3}, out.getDimensionsArray());
        float[] v = out.getFloats();
        for (int i = 0; i < v.length; i++) {
            // On the 2x2x3 output, z = i/6, y = i/3%2 and x = i%3, each mapped to input 2k+0.5.
            assertEquals((i / 6 * 2 + 0.5f) * 10000 + (i / 3 % 2 * 2 + 0.5f) * 100 + i % 3 * 2 + 0.5f, v[i], 0.01);
        }
    }

    @Test
    public void d4KeepsAConstantWhereItsWindowLiesInTheData() throws Exception {
        float[] three = new float[8 * 8 * 8];
        Arrays.fill(three, 3);
        // A constant 3 on an 8^3 volume gives a 4^3 summary.
        DataBlock out = new D4Wavelet(3).doSummary(open(new int[] {8, 8, 8}, three), 0);

        assertArrayEquals(new int[] {4, 4, 4}, out.getDimensionsArray());
        float[] v = out.getFloats();
        for (int i = 0; i < v.length; i++) {
            // Index 3 on any axis is the output's last, where the window is cut by the data's
            // edge, so those points are not checked.
            boolean clipped = i / 16 == 3 || i / 4 % 4 == 3 || i % 4 == 3;
            if (!clipped) {
                assertEquals(3, v[i], 1e-4);
            }
        }
        // The corner (3,3,3), cut on all three axes, must differ clearly from 3.
        assertTrue(Math.abs(v[63] - 3) > 0.1);
    }

    @Test
    public void theCommandLineTakesAWaveletBoundsAndVerbose() throws Exception {
        int[] dims = {4, 4, 4};
        String fdl = Volumes.write(tmp.getRoot(), "vol", dims, Volumes.indexRamp(dims), ByteOrder.BIG_ENDIAN);
        File dir = tmp.getRoot();

        // The six numbers are the bounds from (1,1,1) to (2,2,2); -t picks the wavelet and -v
        // turns on the input dump.
        Volumes.Run d4 = Volumes.run(dir, "wavelet.WaveTest", fdl, "-t", "d4", "-v", "1", "1", "1", "2", "2", "2");
        assertEquals(d4.output, 0, d4.exitCode);
        assertTrue(d4.output.contains("D4: "));
        assertTrue(d4.output.contains("Input data"));
        // The dump at z 1 shows rows y 1 and 2 with x 1 and 2 of the ramp.
        assertTrue(d4.output, d4.output.contains("[0,0]:  10101.0   10102.0   \n[1,0]:  10201.0   10202.0"));
        Volumes.Run haar = Volumes.run(dir, "wavelet.WaveTest", fdl, "2", "2", "2");
        // 5050.x is the mean of the ramp's first 2x2x2 block, as in the first test.
        assertTrue(haar.output, haar.output.contains("[0,0]:  5050."));

        // Two bound values are reported with their count, and the whole DataSource is used
        // instead.
        Volumes.Run count = Volumes.run(dir, "wavelet.WaveTest", fdl, "1", "2");
        assertTrue(count.output.contains("or 2 times that. bounds length is: 2"));
        assertTrue(count.output.contains("Using entire DataSource."));
        // An unsupported wavelet name is reported and the process ends with status 255.
        Volumes.Run unknown = Volumes.run(dir, "wavelet.WaveTest", fdl, "-t", "d6");
        assertTrue(unknown.output.contains("Wave option not (yet) supported: d6"));
        assertEquals(255, unknown.exitCode);
    }
}
