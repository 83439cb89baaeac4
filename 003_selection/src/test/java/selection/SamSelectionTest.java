/*
 * Runs SamSelection on a 5x6x9 index ramp with argument 2, once per byte order, and reads each
 * written level back through DataSource to check its dimensions and values.
 */
package selection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.datasource.DataSource;
import edu.unh.sdb.datasource.ISIterator;

import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Volumes;

public class SamSelectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachLevelReadsBackAsEveryNthPointInTheSourceOrientation() throws Exception {
        int[] dims = {5, 6, 9};
        for (ByteOrder order : new ByteOrder[] {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN}) {
            String fdl = Volumes.write(tmp.newFolder(), "vol", dims, Volumes.indexRamp(dims), order);

            // The level files appear beside the input as vol-1.fdl and vol-2.fdl, which the loop
            // below derives from the input name.
            SamSelection.main(new String[] {fdl, "2"});

            for (int j = 1; j <= 2; j++) {
                int step = 1 << j;
                DataSource ds = DataSource.create("level", fdl.replace(".fdl", "-" + j + ".fdl"));
                ds.activate();
                // Each axis of n points keeps ceil(n/step) of them: at step 4, the sizes 5, 6 and
                // 9 give 2, 2 and 3.
                assertArrayEquals(new int[] {(5 + step - 1) / step, (6 + step - 1) / step, (9 + step - 1) / step},
                        ds.getDimensionsArray());
                Datum d = ds.createDatum();
                for (ISIterator it = new ISIterator(ds.getBounds()); it.valid(); it.next()) {
                    ds.datum(d, it);
                    // Level point (z,y,x) is source point step*(z,y,x), and the ramp is linear, so
                    // at step 2 the point (1,2,3) must read exactly 20406.
                    assertEquals(it.toString(), step * (it.getCoord(0) * 10000 + it.getCoord(1) * 100 + it.getCoord(2)),
                            d.getFloat(0), 0);
                }
            }
        }
    }
}
