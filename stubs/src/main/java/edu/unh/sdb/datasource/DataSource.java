// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * The data that an FDL descriptor names. activate() reads the whole data file into memory; a
 * relative file name is taken from the working directory.
 */
public class DataSource extends DataCollection {
    private String name;
    private FDLDescriptor fdl;

    private DataSource(String name, FDLDescriptor fdl) {
        this.name = name;
        this.fdl = fdl;
        this.bounds = fdl.getBounds();
        this.rd = fdl.getRecordDescriptor();
        this.order = fdl.getByteOrder();
    }

    public static DataSource create(String name, String fdlFile) {
        return create(name, FDLDescriptor.create(fdlFile));
    }

    public static DataSource create(String name, FDLDescriptor fdl) {
        return new DataSource(name, fdl);
    }

    /** Reads the records, each at its place in the file by the descriptor's axis ordering. */
    public void activate() {
        String file = fdl.getDataFileURL();
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(file).toPath());
        } catch (IOException ex) {
            throw new IllegalStateException("DataSource " + name + ": cannot read data file " + file + ": " + ex, ex);
        }
        int n = rd.getNumFields();
        int recordSize = fdl.getRecordSize();
        long needed = fdl.getFileOffset() + (long) bounds.volume() * recordSize;
        if (bytes.length < needed) {
            throw new IllegalStateException("DataSource " + name + ": data file " + file + " holds " + bytes.length
                    + " bytes, the descriptor needs " + needed);
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(fdl.getByteOrder());
        AxisOrdering ordering = fdl.getAxisOrdering();
        int[] stride = new int[dim()];
        int s = 1;
        for (int k = 0; k < dim(); k++) {
            int axis = ordering.getNthLeastSignificantAxis(k);
            stride[axis] = s;
            s *= bounds.getDimension(axis);
        }
        values = new float[bounds.volume() * n];
        int record = 0;
        for (ISIterator it = new ISIterator(bounds); it.valid(); it.next(), record++) {
            long pos = 0;
            for (int i = 0; i < stride.length; i++) {
                pos += (long) (it.getCoord(i) - bounds.lower[i]) * stride[i];
            }
            pos = fdl.getFileOffset() + pos * recordSize;
            for (int f = 0; f < n; f++) {
                values[record * n + f] = buf.getFloat((int) pos + 4 * f);
            }
        }
    }
}
