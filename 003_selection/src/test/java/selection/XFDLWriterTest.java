/*
 * Round-trips a descriptor through XFDLWriter. It builds one from a little-endian 2x3x4 volume,
 * changes its bounds and data file name, writes it, then parses the output with
 * FDLDescriptor.create and compares bounds, file name, byte order, record layout and axis order.
 */
package selection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;

import java.io.File;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Volumes;

public class XFDLWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aWrittenDescriptorReadsBackAsWritten() throws Exception {
        int[] dims = {2, 3, 4};
        FDLDescriptor fd = FDLDescriptor.create(
                Volumes.write(tmp.getRoot(), "vol", dims, new float[24], ByteOrder.LITTLE_ENDIAN));
        // Nonzero lower corners, unlike the 0-based bounds Volumes writes, so both limits of every
        // axis must be written.
        fd.setBounds(new ISBounds(new int[] {1, 2, 3}, new int[] {4, 5, 6}));
        // The name holds the XML-special characters &, < and ", which must be escaped in the
        // written attribute to parse back unchanged.
        fd.setDataFileURL("a&b<c\"d.raw");
        String out = new File(tmp.getRoot(), "out.fdl").getPath();

        XFDLWriter writer = new XFDLWriter();
        writer.setOutputFile(out);
        writer.writeFDL(fd);
        writer.close();

        FDLDescriptor back = FDLDescriptor.create(out);
        assertEquals(fd.getBounds(), back.getBounds());
        assertEquals("a&b<c\"d.raw", back.getDataFileURL());
        assertEquals(ByteOrder.LITTLE_ENDIAN, back.getByteOrder());
        // One float field gives a 4-byte record.
        assertEquals(4, back.getRecordSize());
        assertArrayEquals(new String[] {"temp"}, back.getRecordDescriptor().getFieldNames());
        assertArrayEquals(new String[] {"float"}, back.getRecordDescriptor().getFieldTypes());
        for (int n = 0; n < 3; n++) {
            // The least significant axis must stay 2, then 1, then 0, so z varies slowest.
            assertEquals(2 - n, back.getAxisOrdering().getNthLeastSignificantAxis(n));
        }
    }
}
