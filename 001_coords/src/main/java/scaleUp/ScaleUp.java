/*
 * Reads a three-dimensional float data set described by an FDL file and writes an enlarged copy,
 * with each dimension multiplied by a per-axis factor. The constructor opens the source, derives
 * the enlarged bounds and opens a writer for a ".big" file. doIt then walks the source one axis-0
 * slice at a time. It expands each row along axes 1 and 2 into a slice buffer and writes that
 * buffer factors[0] times. The constructor must run before doIt, which closes the writer when
 * done.
 */
package scaleUp;

import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.BasicBlock;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataSource;
import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISBoundsIterator;

import selection.DataSetWriter;

public class ScaleUp {
    private int[] factors;
    private DataSource orig;
    private DataSetWriter out;
    private ISBounds bigBounds;
    private String bigFilename;

    public ScaleUp(String file, int[] factors)
    {
	this.factors = factors;
	FDLDescriptor origFDL = FDLDescriptor.create(file);
	try {
	    this.orig = DataSource.create("original", origFDL);
	} catch (Exception ex) {
	    System.err.println("Open error: " + ex.getMessage());
	    System.exit(-1);
	}
	this.orig.activate();
	this.bigFilename = origFDL.getDataFileURL() + ".big";
	FDLDescriptor bigFDL = (FDLDescriptor)origFDL.clone();
	int[] bigDims = new int[3];
	this.orig.getBounds().getDimensions(bigDims);

	// bigDims has three entries, so factors longer than three would overrun it; with dims 4x5x6
	// and factors {2,2,1} the output is 8x10x6.
	for ( int i=0; i<factors.length; i++ ) {
	    bigDims[i] *= factors[i];
	}
	this.bigBounds = new ISBounds(bigDims);
	bigFDL.setDataFileURL(this.bigFilename);
	bigFDL.setBounds(this.bigBounds);
	try {
	    this.out = new DataSetWriter(bigFilename, bigFDL);
	    out.suppressFDL(true);
	} catch (Exception ex) {
	    System.err.println("Open error: " + ex.getMessage());
	    System.exit(-1);
	}
    }

    void doIt()
    {
	ISBounds bigSliceBounds = this.bigBounds.copy();
	// Collapsing axis 0 to a single index makes the buffer hold one plane of the enlarged output.
	bigSliceBounds.setUpper(0, 0);
	DataBlock slice = new BasicBlock( bigSliceBounds,
					  new RecordDescriptor('f', 1));
	ISBounds sliceBounds = this.orig.copyBounds();
	sliceBounds.setUpper(0,0);
	
	ISBounds bigRowBounds = this.bigBounds.copy();
	bigRowBounds.setUpper(0,0);
	// Collapsing axes 0 and 1 leaves a single line along axis 2.
	bigRowBounds.setUpper(1,0);
	DataBlock bigRow = new BasicBlock( bigRowBounds,
					   new RecordDescriptor('f', 1));
	ISBounds rowBounds = this.orig.copyBounds();
	rowBounds.setUpper(0,0);
	rowBounds.setUpper(1,0);
	// iterate over each slice
	ISBoundsIterator sliceIter = new ISBoundsIterator(this.orig.getBounds(), sliceBounds.getDimensionsArray());
	System.err.println(this.orig.getBounds().toString());
	System.err.println(this.bigBounds.toString());
	while ( sliceIter.valid() ) {
	    // create and write the next slice to the output.
	    int si = 0;
	    float[] sliceVals = slice.getFloats();
	    // iterate over each row in this slice
	    ISBoundsIterator rowIter = new ISBoundsIterator(sliceIter, rowBounds.getDimensionsArray());
	    while (rowIter.valid() ) {
		// copy this row the way we want it in the slice.
		DataBlock origRow =  this.orig.subblock(rowIter);
		float[] origVals = origRow.getFloats();
		// Each row is emitted factors[1] times, each value repeated factors[2] times; row [a,b]
		// with factors 2,2 gives a a b b a a b b.
		for ( int rep=0; rep < this.factors[1]; rep++ ) {
		    for ( int i=0; i<origVals.length; i++ ) {
			
			for ( int col=0; col < this.factors[2]; col++ ) {
			    try {
				sliceVals[si] = origVals[i];
				si++;
			    } catch (Exception ex) {
				System.err.println("Write error (point): " + ex.toString());
				ex.printStackTrace();
				System.exit(-1);
			    }
			}
		    }
		}
		rowIter.next();
	    }
	    // write this set of rows factors[0] times.
	    for ( int copy =0; copy<this.factors[0]; copy++ ) {
		try {
		    slice.setFloats(0,sliceVals);
		    this.out.write(slice);
		} catch (Exception ex) {
		    System.err.println("Write error (slice): " + ex.getMessage());
		    System.exit(-1);
		}
	    }
	    sliceIter.next();
	}
	try {
	    this.out.close();
	} catch (Exception ex) {
	    System.err.println("Write error: " + ex.getMessage());
	    System.exit(-1);
	}
    }

    public static void main(String[] args)
    {
	
	// Doubles axes 0 and 1 and leaves axis 2 unchanged.
	int[] factors = { 2,2,1 };
	ScaleUp s = new ScaleUp(args[0], factors);
	s.doIt();
    }
	
}
