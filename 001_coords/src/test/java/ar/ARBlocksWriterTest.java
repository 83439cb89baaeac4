/*
 * Runs ar.ARBlocksWriter as a separate program on MR description files from a class-wide folder
 * and checks the blocks it writes: how many there are, the step Volumes.step reports for each, and
 * whether together they hold or cover the volume. Each run writes into a fresh folder from
 * tmp.newFolder, so the blocks read back come from that run alone. The cases vary the tolerance
 * (-e), the method (-m), -b and -g, and check that bad options end the program with exit code 1
 * and a message.
 */
package ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import testsupport.Volumes;
import testsupport.Volumes.Block;

public class ARBlocksWriterTest {
    @ClassRule
    public static Volumes.MultiresolutionFolder tmp = new Volumes.MultiresolutionFolder();

    static String mrdl(String name) {
        return new File(tmp.mr(), name).getPath();
    }

    /**
     * A nonzero exit fails the test and shows the program's output as the message; only then are
     * the blocks read from the run's own folder.
     */
    private static List<Block> run(String... args) throws Exception {
        File dir = tmp.newFolder();
        Volumes.Run run = Volumes.run(dir, "ar.ARBlocksWriter", args);
        assertEquals(run.output, 0, run.exitCode);
        return Volumes.readBlocks(dir);
    }

    @Test
    public void withoutAToleranceEveryBlockIsAtLevelZero() throws Exception {
        // No -e means a missing tolerance, and ARNodeBlock.withinTolerance never accepts a missing
        // one, so with -m none nothing is raised: 512 blocks, 8 per axis, all at the finest step
        // of 2.
        List<Block> blocks = run("-m", "none", mrdl("uniform0.mrdl"));
        assertEquals(8 * 8 * 8, blocks.size());
        for (Block b : blocks) {
            assertEquals(2, Volumes.step(b));
        }
        Volumes.assertBlocksHoldTheVolume(blocks, false);

        // With the default method and still no tolerance, the same leaves merge into a single
        // block spanning Volumes.N points on axis 0.
        List<Block> merged = run(mrdl("uniform0.mrdl"));
        assertEquals(1, merged.size());
        assertEquals(Volumes.N, merged.get(0).coords[0].length);
        Volumes.assertBlocksHoldTheVolume(merged, false);
    }

    @Test
    public void aToleranceRaisesTheBlocksWhoseErrorIsWithinIt() throws Exception {
        // For each method the blocks must still hold the volume, at least one must lie above step
        // 2, and any block containing base point 16 on all three axes must stay at step 2.
        for (String method : new String[] {"basic", "none", "raise", "lower"}) {
            List<Block> blocks = run("-e", "0.01", "-m", method, mrdl("uniform0.mrdl"));
            Volumes.assertBlocksHoldTheVolume(blocks, false);
            boolean coarse = false;
            for (Block b : blocks) {
                coarse |= Volumes.step(b) > 2;
                // The bump's centre, base 16, errs by more than 0.01 at every coarser level.
                if (b.coords[0][0] <= 16 && 16 <= b.coords[0][b.coords[0].length - 1]
                        && b.coords[1][0] <= 16 && 16 <= b.coords[1][b.coords[1].length - 1]
                        && b.coords[2][0] <= 16 && 16 <= b.coords[2][b.coords[2].length - 1]) {
                    assertEquals(method, 2, Volumes.step(b));
                }
            }
            assertTrue(method, coarse);
        }
        // Here raise and lower merge children of different levels.
        Volumes.assertBlocksCoverTheVolume(run("-e", "0.02", "-m", "raise", mrdl("uniform0.mrdl")));
        Volumes.assertBlocksCoverTheVolume(run("-e", "0.1", "-m", "lower", mrdl("uniform0.mrdl")));
        // A tolerance of 1 lets the whole volume become one block at step 8.
        List<Block> one = run("-e", "1", mrdl("uniform0.mrdl"));
        assertEquals(1, one.size());
        assertEquals(8, Volumes.step(one.get(0)));

        // The offset set uniform1.mrdl must split into more than one block at 0.05 and still hold
        // the volume.
        List<Block> offset = run("-e", "0.05", mrdl("uniform1.mrdl"));
        Volumes.assertBlocksHoldTheVolume(offset, false);
        assertTrue(offset.size() > 1);
    }

    @Test
    public void bordersAndGapFilling() throws Exception {
        Volumes.assertBlocksHoldTheVolume(run("-e", "0.01", "-b", mrdl("uniform0.mrdl")), false);

        // The wavelet set is written at the same tolerance with and without -g; the two lists are
        // compared block by block in order, so both runs must produce the same count and order.
        List<Block> plain = run("-e", "0.01", mrdl("wavelet0.mrdl"));
        List<Block> filled = run("-e", "0.01", "-g", mrdl("wavelet0.mrdl"));
        Volumes.assertBlocksHoldTheVolume(plain, true);
        Volumes.assertBlocksHoldTheVolume(filled, true);
        assertEquals(plain.size(), filled.size());
        int grown = 0;
        // Each filled block may be 0 to 2 points longer per axis than its plain twin, and at least
        // one axis of one block must grow.
        for (int i = 0; i < plain.size(); i++) {
            for (int axis = 0; axis < 3; axis++) {
                int more = filled.get(i).coords[axis].length - plain.get(i).coords[axis].length;
                assertTrue(more >= 0 && more <= 2);
                grown += more;
            }
        }
        assertTrue(grown > 0);
    }

    @Test
    public void badOptionsAreRefused() throws Exception {
        // An unknown -m value ends the run with exit code 1; these runs use the root folder
        // because no blocks are read back.
        Volumes.Run method = Volumes.run(tmp.getRoot(), "ar.ARBlocksWriter", "-m", "best", mrdl("uniform0.mrdl"));
        assertEquals(1, method.exitCode);
        assertTrue(method.output.contains("Bad arg for -m option."));
        // With -e as the last argument there is no value left to read for it.
        Volumes.Run tolerance = Volumes.run(tmp.getRoot(), "ar.ARBlocksWriter", mrdl("uniform0.mrdl"), "-e");
        assertEquals(1, tolerance.exitCode);
        assertTrue(tolerance.output.contains("Missing arg for -e option."));
    }
}
