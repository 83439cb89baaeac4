package selection;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.FDLDescriptor;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes float records, in the byte order of its descriptor, to a raw data file. Unless suppressed,
 * close() also writes the descriptor to filename + ".fdl", naming filename as its data file.
 */
public class DataSetWriter {
	protected String filename;
	protected FDLDescriptor fd;
	private OutputStream out;
	private boolean suppressFDL = false;

	public DataSetWriter(String filename, FDLDescriptor fd) throws FileNotFoundException {
		this.filename = filename;
		this.fd = fd;
		openForWriting();
	}

	/**
	 * For subclasses that set filename and fd themselves, then call openForWriting.
	 */
	protected DataSetWriter() {
	}

	protected void openForWriting() throws FileNotFoundException {
		out = new BufferedOutputStream(new FileOutputStream(filename));
	}

	public void suppressFDL(boolean suppress) {
		suppressFDL = suppress;
	}

	public void write(DataBlock block) throws IOException {
		write(block.getFloats());
	}

	public void write(Datum datum) throws IOException {
		write(datum.getFloats());
	}

	private void write(float[] values) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(4 * values.length).order(fd.getByteOrder());
		for (float v : values) {
			buf.putFloat(v);
		}
		out.write(buf.array());
	}

	public void close() throws IOException {
		out.close();
		if (!suppressFDL) {
			FDLDescriptor written = (FDLDescriptor) fd.clone();
			written.setDataFileURL(filename);
			XFDLWriter xfdlWriter = new XFDLWriter();
			xfdlWriter.setOutputFile(filename + ".fdl");
			xfdlWriter.writeFDL(written);
			xfdlWriter.close();
		}
	}
}
