package ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Volumes;
import testsupport.Volumes.Block;

public class ARBlocksWriterTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File mr;

    @BeforeClass
    public static void makeTheLevels() throws Exception {
        mr = tmp.newFolder("mr");
        Volumes.multiresolution(mr);
    }

    static String mrdl(String name) {
        return new File(mr, name).getPath();
    }

    private static List<Block> run(String... args) throws Exception {
        File dir = tmp.newFolder();
        Volumes.Run run = Volumes.run(dir, "ar.ARBlocksWriter", args);
        assertEquals(run.output, 0, run.exitCode);
        return Volumes.readBlocks(dir);
    }

    /** The base step between a block's points, 2^(level+1); 0 for a block of one point. */
    static int step(Block b) {
        for (int[] c : b.coords) {
            if (c.length > 1) {
                return c[1] - c[0];
            }
        }
        return 0;
    }

    /**
     * Checks that each block holds the volume at its points: a point at base c of a block with
     * step s is level-0 point (c - offset) / s * s / 2, where offset is s/2 - 1 in wavelet
     * coordinates and 0 in uniform ones. A block of one point tells no level and is passed over.
     */
    static void assertBlocksHoldTheVolume(List<Block> blocks, boolean wavelet) {
        assertTrue(blocks.size() > 0);
        for (Block b : blocks) {
            int s = step(b);
            if (s == 0) {
                continue;
            }
            int offset = wavelet ? s / 2 - 1 : 0;
            int k = 0;
            for (int z : b.coords[0])
                for (int y : b.coords[1])
                    for (int x : b.coords[2])
                        assertEquals(Volumes.bump((z - offset) / s * s / 2, (y - offset) / s * s / 2, (x - offset) / s * s / 2),
                                b.data[k++], 0);
            assertEquals(k, b.data.length);
        }
    }

    @Test
    public void withoutAToleranceEveryBlockIsAtLevelZero() throws Exception {
        List<Block> blocks = run("-m", "none", mrdl("uniform0.mrdl"));
        assertEquals(8 * 8 * 8, blocks.size());
        for (Block b : blocks) {
            assertEquals(2, step(b));
        }
        assertBlocksHoldTheVolume(blocks, false);

        List<Block> merged = run(mrdl("uniform0.mrdl"));
        assertEquals(1, merged.size());
        assertEquals(Volumes.N, merged.get(0).coords[0].length);
        assertBlocksHoldTheVolume(merged, false);
    }

    @Test
    public void aToleranceRaisesTheBlocksWhoseErrorIsWithinIt() throws Exception {
        for (String method : new String[] {"basic", "none", "raise", "lower"}) {
            List<Block> blocks = run("-e", "0.01", "-m", method, mrdl("uniform0.mrdl"));
            assertBlocksHoldTheVolume(blocks, false);
            boolean coarse = false;
            for (Block b : blocks) {
                coarse |= step(b) > 2;
                // The bump's centre, base 16, errs by more than 0.01 at every coarser level.
                if (b.coords[0][0] <= 16 && 16 <= b.coords[0][b.coords[0].length - 1]
                        && b.coords[1][0] <= 16 && 16 <= b.coords[1][b.coords[1].length - 1]
                        && b.coords[2][0] <= 16 && 16 <= b.coords[2][b.coords[2].length - 1]) {
                    assertEquals(method, 2, step(b));
                }
            }
            assertTrue(method, coarse);
        }
        List<Block> one = run("-e", "1", mrdl("uniform0.mrdl"));
        assertEquals(1, one.size());
        assertEquals(8, step(one.get(0)));

        List<Block> offset = run("-e", "0.05", mrdl("uniform1.mrdl"));
        assertBlocksHoldTheVolume(offset, false);
        assertTrue(offset.size() > 1);
    }

    @Test
    public void bordersAndGapFilling() throws Exception {
        assertBlocksHoldTheVolume(run("-e", "0.01", "-b", mrdl("uniform0.mrdl")), false);

        List<Block> plain = run("-e", "0.01", mrdl("wavelet0.mrdl"));
        List<Block> filled = run("-e", "0.01", "-g", mrdl("wavelet0.mrdl"));
        assertBlocksHoldTheVolume(plain, true);
        assertBlocksHoldTheVolume(filled, true);
        assertEquals(plain.size(), filled.size());
        int grown = 0;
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
        Volumes.Run method = Volumes.run(tmp.getRoot(), "ar.ARBlocksWriter", "-m", "best", mrdl("uniform0.mrdl"));
        assertEquals(1, method.exitCode);
        assertTrue(method.output.contains("Bad arg for -m option."));
        Volumes.Run tolerance = Volumes.run(tmp.getRoot(), "ar.ARBlocksWriter", mrdl("uniform0.mrdl"), "-e");
        assertEquals(1, tolerance.exitCode);
        assertTrue(tolerance.output.contains("Missing arg for -e option."));
    }
}
