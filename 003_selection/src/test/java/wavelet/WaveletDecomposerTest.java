/*
 * Runs WaveletDecomposer on 17^3 volumes and checks its files by name and content. Level files
 * name_j must hold every 2^j-th point. The error files name_i_measure.ej hold one float per cell
 * for each data level i and each error level j from i up. A linear volume must give zero maximum
 * error; a central bump gives error only where it is. Raw binary input is checked by running the
 * program as its own process.
 */
package wavelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Volumes;

public class WaveletDecomposerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 17 = 2^4 + 1, so at every step tested the last kept point is the last point.
     */
    private static final int N = 17;

    /**
     * Trilinear interpolation reproduces a linear function exactly, so each cell's maximum error
     * must be 0.
     */
    private static float linear(int z, int y, int x) {
        return 1 + 2 * z + 3 * y + 0.5f * x;
    }

    @Test
    public void levelsHoldEveryNthPointAndALinearVolumeHasNoError() throws Exception {
        File dir = tmp.getRoot();
        float[] lin = new float[N * N * N];
        for (int i = 0; i < lin.length; i++) {
            lin[i] = linear(i / (N * N), i / N % N, i % N);
        }
        String fdl = Volumes.write(dir, "lin", new int[] {N, N, N}, lin, ByteOrder.LITTLE_ENDIAN);

        // -n 2 asks for levels 1 and 2; the outputs land beside the input, named from it.
        WaveletDecomposer.main(new String[] {"-n", "2", fdl});

        for (int j = 1; j <= 2; j++) {
            int step = 1 << j;
            // (17-1)/step + 1 gives 9 points at step 2 and 5 at step 4.
            int n = (N - 1) / step + 1;
            float[] level = Volumes.readFloats(new File(dir, "lin_" + j), ByteOrder.LITTLE_ENDIAN);
            assertEquals(n * n * n, level.length);
            for (int i = 0; i < level.length; i++) {
                assertEquals(linear(i / (n * n) * step, i / n % n * step, i % n * step), level[i], 0);
            }
        }
        for (int i = 1; i <= 2; i++) {
            for (int j = i; j <= 2; j++) {
                // 16 >> j gives 8 cells per axis at level 1 and 4 at level 2, as ErrorWriter's
                // ceil(16/2^j).
                int cells = (N - 1) >> j;
                for (String measure : new String[] {"snr", "avgabs", "stddev"}) {
                    // Only the size of the other measures is checked: 4 bytes per cell.
                    assertEquals(4L * cells * cells * cells, new File(dir, "lin_" + i + "_" + measure + ".e" + j).length());
                }
                float[] err = Volumes.readFloats(new File(dir, "lin_" + i + "_maxabs.e" + j), ByteOrder.LITTLE_ENDIAN);
                assertEquals(cells * cells * cells, err.length);
                for (float e : err) {
                    assertEquals(0, e, 1e-4);
                }
            }
        }
    }

    @Test
    public void aBumpGivesErrorWhereItIs() throws Exception {
        File dir = tmp.getRoot();
        float[] bump = new float[N * N * N];
        for (int i = 0; i < bump.length; i++) {
            int z = i / (N * N) - 8, y = i / N % N - 8, x = i % N - 8;
            bump[i] = (float) Math.exp(-(z * z + y * y + x * x) / 4.0);
        }
        String fdl = Volumes.write(dir, "bump", new int[] {N, N, N}, bump, ByteOrder.BIG_ENDIAN);

        WaveletDecomposer.main(new String[] {"-n", "1", fdl});

        float[] err = Volumes.readFloats(new File(dir, "bump_1_maxabs.e1"), ByteOrder.BIG_ENDIAN);
        // 8^3 cells; cell (4,4,4) spans points 8 to 10 on each axis. Interpolating point 9 between
        // the peak 1 at 8 and exp(-1) at 10 gives about 0.684 against exp(-1/4), about 0.779, so
        // the error exceeds 0.05.
        assertEquals(8 * 8 * 8, err.length);
        assertTrue(err[(4 * 8 + 4) * 8 + 4] > 0.05);
        // Cell 0 lies in the far corner, where the bump is practically 0.
        assertEquals(0, err[0], 1e-4);
        float[] avg = Volumes.readFloats(new File(dir, "bump_1_avgabs.e1"), ByteOrder.BIG_ENDIAN);
        // The kept points in a cell have no error, so the average falls strictly between 0 and the
        // maximum.
        assertTrue(avg[(4 * 8 + 4) * 8 + 4] > 0 && avg[(4 * 8 + 4) * 8 + 4] < err[(4 * 8 + 4) * 8 + 4]);
    }

    @Test
    public void aBinaryFileIsReadAsLittleEndianWidthHeightDepthAndTheLastKeptPointIsHeld() throws Exception {
        File dir = tmp.getRoot();
        int[] dims = {8, 12, 16};
        Volumes.writeFloats(new File(dir, "raw.bin"), Volumes.indexRamp(dims), ByteOrder.LITTLE_ENDIAN);

        // --binary takes width 16, height 12 and depth 8 for a little-endian raw file, and the
        // outputs are named tmp.
        Volumes.Run run = Volumes.run(dir, "wavelet.WaveletDecomposer", "-n", "1", "--binary", "16", "12", "8", "raw.bin");

        assertEquals(run.output, 0, run.exitCode);
        assertFalse(new File(dir, "tmp.fdl").exists());
        float[] level = Volumes.readFloats(new File(dir, "tmp_1"), ByteOrder.LITTLE_ENDIAN);
        assertEquals(4 * 6 * 8, level.length);
        // Level point (1,2,3) of the 4x6x8 level is source point (2,4,6), so 20406.
        assertEquals(10000 * 2 + 100 * 4 + 6, level[(1 * 6 + 2) * 8 + 3], 0);
        // The last point on each axis (z 7, y 11, x 15) has no kept point after it and takes the
        // value of the one before: the last cell on an axis errs by that axis' step, none else.
        float[] err = Volumes.readFloats(new File(dir, "tmp_1_maxabs.e1"), ByteOrder.LITTLE_ENDIAN);
        assertEquals(4 * 6 * 8, err.length);
        for (int i = 0; i < err.length; i++) {
            // Cells are 4x6x8; the last on z (i/48 == 3), y (i/8%6 == 5) or x (i%8 == 7) adds that
            // axis' ramp step 10000, 100 or 1, and a corner cell sums them.
            float expected = (i / 48 == 3 ? 10000 : 0) + (i / 8 % 6 == 5 ? 100 : 0) + (i % 8 == 7 ? 1 : 0);
            assertEquals(expected, err[i], 1e-2);
        }
    }
}
