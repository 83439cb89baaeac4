/*
 * Tests ARDataSource and its ARNode tree, built over the three bump levels with their error files
 * and over uniform0.mrdl. main lets the tree be dumped in a separate program run, which the first
 * test uses to count the printed nodes and read back the written blocks. The other tests compare a
 * copy pruned by pruneCopy with a tree pruned in place, once condenseLower has run on each, and
 * query leaves by tolerance, traversal and subtree, also checking that pruneCopy leaves the
 * original tree's leaves as they were.
 */
package ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.unh.sdb.datasource.ISBounds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import testsupport.Volumes;

public class ARDataSourceTest {
    @ClassRule
    public static Volumes.MultiresolutionFolder tmp = new Volumes.MultiresolutionFolder();

    /** Three levels with the error files that the fixed offset of 2 asks for. */
    private static ARDataSource open(File dir) {
        // Entry 0 of the error names stays null because level 0 has no error file; the loop then
        // turns every other name into a path inside dir.
        String[] data = {"bump.fdl", "bump_1.fdl", "bump_2.fdl"};
        String[] error = {null, "bump_1_e_3.fdl", "bump_2_e_4.fdl"};
        for (int i = 0; i < 3; i++) {
            data[i] = new File(dir, data[i]).getPath();
            error[i] = i == 0 ? null : new File(dir, error[i]).getPath();
        }
        return new ARDataSource(data, error);
    }

    /** Run in the MR folder: dumps the tree, then the blocks within the tolerance args[0]. */
    public static void main(String[] args) {
        ARDataSource ds = open(new File("."));
        ds.dump();
        ds.dumpBlocks(new ARFloatError(Float.parseFloat(args[0])));
    }

    /**
     * Counts matches of the regex of in s; split with limit -1 keeps trailing empty pieces, so
     * "a,b," split on "," gives 3 pieces and a count of 2.
     */
    private static int count(String s, String of) {
        return s.split(of, -1).length - 1;
    }

    @Test
    public void dumpsTheTreeAndWritesItsBlocksWithTheirGrids() throws Exception {
        // The root's level-2 error is 0.158, its eight level-1 children's 0.152.
        Volumes.Run run = Volumes.run(tmp.mr(), "ar.ARDataSourceTest", "0.155");

        assertEquals(run.output, 0, run.exitCode);
        // The dump prints 17 node headers: 1 + 8 + 8.
        assertEquals(1 + 8 + 8, count(run.output, "AR Node"));
        // At 0.155, between the two errors, the blocks written must still hold the volume and each
        // must be at step 4.
        List<Volumes.Block> blocks = Volumes.readBlocks(tmp.mr());
        Volumes.assertBlocksHoldTheVolume(blocks, false);
        for (Volumes.Block b : blocks) {
            assertEquals(4, Volumes.step(b));
        }
    }

    /**
     * condenseLower changes node itself, so it runs once per tree here; leaves are turned into
     * "resolution bounds" strings so two trees compare as plain lists.
     */
    private static List<String> condensedLower(ARNode node) {
        node.condenseLower();
        List<ARNodeBlock> blocks = new ArrayList<ARNodeBlock>();
        node.getLeafBlocks(blocks);
        List<String> l = new ArrayList<String>();
        for (ARNodeBlock b : blocks) {
            l.add(b.getResolution() + " " + b.getBounds());
        }
        return l;
    }

    @Test
    public void aCopyCondensesAsTheTreePrunedInPlace() throws Exception {
        MRHeirarchy mr = new MRHeirarchy();
        MRDLReader.readMRDLfile(mr, new File(tmp.mr(), "uniform0.mrdl").getPath());
        // Within 0.05, condenseLower merges children of different levels.
        ARNode copy = new ARDataSource(mr).getRoot().pruneCopy(new ARFloatError(0.05f));
        // Each tree gets its own ARDataSource, so pruning one in place cannot change the one that
        // was copied.
        ARNode inPlace = new ARDataSource(mr).getRoot().prune(new ARFloatError(0.05f));
        assertEquals(condensedLower(inPlace), condensedLower(copy));
    }

    @Test
    public void theTreeAnswersItsQueries() {
        final ARNode root = open(tmp.mr()).getRoot();
        List<ARNodeBlock> all = new ArrayList<ARNodeBlock>();
        root.getLeafBlocks(all);

        // Tolerance 1 stops at the root, giving one leaf at resolution 2; tolerance 0 descends as
        // far as getLeafBlocks with no tolerance, giving the same number of leaves.
        List<ARNodeBlock> top = new ArrayList<ARNodeBlock>();
        root.getLeafBlocks(top, new ARFloatError(1));
        assertEquals(1, top.size());
        assertEquals(2, top.get(0).getResolution());
        List<ARNodeBlock> exact = new ArrayList<ARNodeBlock>();
        root.getLeafBlocks(exact, new ARFloatError(0));
        assertEquals(all.size(), exact.size());

        // The pruned copy has eight leaves, all at resolution 1, while root, queried again
        // afterwards, still has eight leaves and its first is at resolution 0.
        ARNode pruned = root.pruneCopy(new ARFloatError(0.155f));
        List<ARNodeBlock> prunedLeaves = new ArrayList<ARNodeBlock>();
        pruned.getLeafBlocks(prunedLeaves);
        List<ARNodeBlock> after = new ArrayList<ARNodeBlock>();
        root.getLeafBlocks(after);
        assertEquals(8, all.size());
        assertEquals(8, prunedLeaves.size());
        for (ARNodeBlock b : prunedLeaves) {
            assertEquals(1, b.getResolution());
        }
        assertEquals(all.size(), after.size());
        assertEquals(0, after.get(0).getResolution());

        // traverse prints to standard error, which stderrOf captures; tolerance 1 prints only the
        // root, and a null tolerance is never met, so all 17 nodes print.
        String once = Volumes.stderrOf(new Runnable() {
            public void run() {
                root.traverse(new ARFloatError(1), "");
            }
        });
        assertEquals(1, count(once, "AR Node"));
        String whole = Volumes.stderrOf(new Runnable() {
            public void run() {
                root.traverse(null, "");
            }
        });
        assertEquals(1 + 8 + 8, count(whole, "AR Node"));

        // The corner box gives a subtree with exactly those bounds whose block spans 0..1 on each
        // axis; the box at 40..50 meets no node, so subtree returns null. The output of both calls
        // is captured and dropped.
        final ISBounds corner = new ISBounds(new int[] {0, 0, 0}, new int[] {8, 8, 8});
        final ARNode[] sub = new ARNode[2];
        Volumes.stderrOf(new Runnable() {
            public void run() {
                sub[0] = root.subtree(corner);
                sub[1] = root.subtree(new ISBounds(new int[] {40, 40, 40}, new int[] {50, 50, 50}));
            }
        });
        assertEquals(corner, sub[0].getBounds());
        assertEquals(new ISBounds(new int[] {0, 0, 0}, new int[] {1, 1, 1}), sub[0].getBlock().getBounds());
        assertNull(sub[1]);
    }
}
