/*
 * Runs the 002 ar.ARBlocksWriter, which takes its MR description after -f, in a fresh folder per
 * run and checks the blocks it writes with and without a tolerance, with -b and with -g, and that
 * a run without -f fails with a message.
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

    /** Runs 002's ARBlocksWriter on an MR description of the MR set and reads the blocks it wrote. */
    private static List<Block> blocksOf(String mrdl, String... options) throws Exception {
        File dir = tmp.newFolder();
        // The arguments are -f, the description's path, then the given options, so every option
        // follows the file.
        String[] args = new String[options.length + 2];
        args[0] = "-f";
        args[1] = new File(tmp.mr(), mrdl).getPath();
        System.arraycopy(options, 0, args, 2, options.length);
        Volumes.Run run = Volumes.run(dir, "ar.ARBlocksWriter", args);
        assertEquals(run.output, 0, run.exitCode);
        return Volumes.readBlocks(dir);
    }

    @Test
    public void writesTheBlocksWithinTheToleranceOfTheFileAfterF() throws Exception {
        // Without -e the whole volume comes out as one block at step 2.
        List<Block> full = blocksOf("uniform0.mrdl");
        assertEquals(1, full.size());
        assertEquals(2, Volumes.step(full.get(0)));
        Volumes.assertBlocksHoldTheVolume(full, false);

        List<Block> blocks = blocksOf("uniform0.mrdl", "-e", "0.01");
        Volumes.assertBlocksHoldTheVolume(blocks, false);
        // At 0.01 some blocks, but not all, must lie above step 2.
        int coarse = 0;
        for (Block b : blocks) {
            coarse += Volumes.step(b) > 2 ? 1 : 0;
        }
        assertTrue(coarse > 0 && coarse < blocks.size());

        Volumes.assertBlocksHoldTheVolume(blocksOf("uniform1.mrdl", "-e", "0.05", "-b"), false);
        List<Block> filled = blocksOf("wavelet0.mrdl", "-e", "0.01", "-g");
        Volumes.assertBlocksHoldTheVolume(filled, true);
        // With -g, block 1 must be longer on axis 2 than the same block written without it; this
        // assumes both runs list their blocks in the same order.
        assertTrue(filled.get(1).coords[2].length > blocksOf("wavelet0.mrdl", "-e", "0.01").get(1).coords[2].length);
    }

    @Test
    public void withoutFItAsksForTheFile() throws Exception {
        // Without -f the program ends with exit code 1 and asks for the file.
        Volumes.Run run = Volumes.run(tmp.getRoot(), "ar.ARBlocksWriter", "-e", "0.01");
        assertEquals(1, run.exitCode);
        assertTrue(run.output.contains("Missing file input argument."));
    }
}
