/*
 * Runs ScaleUp.main on a 4x3x5 ramp and reads the vol.raw.big file written beside it, checking
 * that each value is doubled along the first two axes and kept once along the last.
 */
package scaleUp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Volumes;

public class ScaleUpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachValueIsRepeatedTwoByTwoByOne() throws Exception {
        int[] dims = {4, 3, 5};
        String fdl = Volumes.write(tmp.getRoot(), "vol", dims, Volumes.indexRamp(dims), ByteOrder.LITTLE_ENDIAN);

        ScaleUp.main(new String[] {fdl});

        float[] big = Volumes.readFloats(new File(tmp.getRoot(), "vol.raw.big"), ByteOrder.LITTLE_ENDIAN);
        // The sizes become 8, 6 and 5, so 240 floats; big point (z,y,x) must hold the ramp value
        // of point (z/2, y/2, x), whose form z*10000 + y*100 + x the assertion uses.
        assertEquals(8 * 6 * 5, big.length);
        for (int i = 0; i < big.length; i++) {
            int z = i / 30, y = i / 5 % 6, x = i % 5;
            assertEquals(z / 2 * 10000 + y / 2 * 100 + x, big[i], 0);
        }
    }
}
