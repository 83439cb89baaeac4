package selection;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.datasource.BasicBlock;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataSource;
import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISBoundsIterator;
import edu.unh.sdb.datasource.ISIterator;

import java.io.FileOutputStream;

public class SamSelection {
	public static void printUsage(){
		System.err.println("java SamSelection [fdl file for src] [num of res]");
		System.err.println("(need both granite.jar and . in classpath)");
	}

	public static void main( String args[] ) {
		DataSource ds = null;
		FDLDescriptor fdl = null;
		String fileName = null;
		int numOfRes = 0;

		// --- parse args ---
		if(args.length > 1) {
			fileName = args[0];
			// Throws NumberFormatException for a non-integer count; a count of 0 creates no output
			// files.
			numOfRes = Integer.parseInt(args[1]);
		}
		else {
			System.err.println("Missing Arguments!");
			printUsage();
			System.exit(1);
		}


		// --- open file descriptor and data source ---
		fdl = FDLDescriptor.create(fileName);
		ds = openDataSource("thing", fdl);
		ds.activate();

		// ---open files ---
		String outFileNames[] = new String[numOfRes];
		String outFDLNames[] = new String[numOfRes];
		FileOutputStream outFile[] = new FileOutputStream[numOfRes];
		// The fdl name must contain a '.'; everything before the last dot is the base, so data.fdl
		// yields data-1.dtd and data-1.fdl for resolution 1.
		String outFileName = fileName.substring(0, fileName.lastIndexOf('.'));
		for(int i = 1; i <= numOfRes; i++) {
			try{
				outFDLNames[i-1] = outFileName + "-" + i + ".fdl";
				outFileNames[i-1] = outFileName + "-" + i + ".dtd";
				outFile[i-1] = new FileOutputStream(outFileNames[i-1]);
			} catch(Exception e) {
				System.err.println("Cannot open output file.");
				System.exit(1);
			}
		}


		// create iterator for slices (x *y *1)
		ISBounds bounds = ds.getBounds();
		// One full x-y plane, one deep in z, so each step of sliceIter yields a single z slice.
		int shape[] = new int[] {1, bounds.getDimension(1), bounds.getDimension(2)};
		ISBoundsIterator sliceIter = new ISBoundsIterator(ds.getBounds(), shape);


		// --- file writing algorithm ---
		// XXX is it better to write the layers in the beginning or the end?
		Datum dat = ds.createDatum();

		// the number of slices in each slab
		int sliceBufferSize = (int) Math.pow(2.0, numOfRes) + 1; // need the previous slice
		DataBlock sliceBuffer[] = new DataBlock[sliceBufferSize];
		int i = 0;
		while(sliceIter.valid()) {
			// for each slice, create a basic block
			ISBounds slice = sliceIter.copyBounds();
			BasicBlock block = new BasicBlock (slice, ds.getRecordDescriptor() );

			// check the slice buffer, make sure the even slice is set.
			int sliceNum = ( i % (int) Math.pow(2, numOfRes));
			if(sliceNum == 0 && i != 0) {
				sliceBuffer[sliceBufferSize-1] = block;
			}
			sliceBuffer[sliceNum] = block;


			// three layers of loops: outFile & resolution, xs, ys.
			for(int j = 1; j <= numOfRes; j++) {
				// add 1 new slice for every 2^j slices
				if(i % ( (int) Math.pow(2, j) ) == 0) {
					int step = (int) Math.pow(2, j);
					int skip[] = new int[]{1, step, step};
					ISIterator iter = new ISIterator(slice, skip);
					while(iter.valid()) {
						// copy data to the output
						try {
							// dat is reused for every sample; its bytes are written before the
							// next read overwrites it.
							ds.datum(dat, iter);
							outFile[j-1].write(dat.getBytes());
						} catch (Exception e) {
							System.err.println("Error in writing resolution " + j);
							System.exit(1);
						}
						iter.next();
					}
				}
			}
			sliceIter.next();
			i++;
		}

		// close the files
		try {for(int res = 0; res < numOfRes; res++) outFile[res].close();}
		catch (Exception e) { System.err.println("unable to close file"); }

		// write fdl descriptors
		try {
			for(int res = 0; res < numOfRes; res++) {
				// Each resolution sets bounds and data file on its own clone of the source
				// descriptor.
				FDLDescriptor fd = (FDLDescriptor)fdl.clone();
				XFDLWriter xfdlWriter = new XFDLWriter();
				// outFile[res] holds resolution res+1, so bounds are divided by 2^(res+1); res 0
				// halves an extent of 64 to 32.
				fd.setBounds( shrinkByN(fd.getBounds(),(int)Math.pow(2.0, res+1) ) );
				fd.setDataFileURL(outFileNames[res]);
				xfdlWriter.setOutputFile(outFDLNames[res]);
				xfdlWriter.writeFDL(fd);
				xfdlWriter.close();
			}
		} catch (Exception e) {
			System.err.println("Couldn't write FDL file.");
			System.exit(-1);
		}
	}



	private static DataSource openDataSource(String dsName, FDLDescriptor fdlD) {
		DataSource ds = null;
		try {
			ds = DataSource.create(dsName, fdlD );
		} catch (Exception ex) {
			System.err.println("Open error: " + ex.getMessage());
			// Exits on failure, so callers never get null back.
			System.exit(-1);
		}
		return ds;
	}



	/**
	 Divides each dimension of the bounds by n, rounding up: the count of every n-th point.
	 */
	private static ISBounds shrinkByN(ISBounds b, int n) {
		int dims[] = b.getDimensionsArray();
		for(int i = 0; i < dims.length; i++) {
			dims[i] = (dims[i] + n - 1)/n;
		}
		return new ISBounds(dims);
	}

}
