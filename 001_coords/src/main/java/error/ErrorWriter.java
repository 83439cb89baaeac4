package error;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.BasicBlock;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataCollection;
import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISBoundsIterator;

import java.io.FileNotFoundException;
import java.io.IOException;

import selection.DataSetWriter;

/**
 * Class used to write a collection of error values
 * calculated from two different datasets (the actual
 * and the reconstructed one) to a file.
 * Which error measure is written depends on the
 * ErrorFunction set in the constructor.
 *
 */
public class ErrorWriter extends DataSetWriter {
		
	private ErrorFunction func;		// Type of error function error values are created from
	private int dataResolution;	// Lower resolution of the data writer is created from
	private int errorResolution;	// Resolution of window that is used to compare the two different datasets
	
	/**
	 * 2^maxRes + 1: maxRes 3 gives 9. Used for the z count in numberOfCellsToWrite instead of the
	 * subcube's own z size.
	 */
	private int maxSlices;		// Maximum number of slices that can be written along z-axis
	private int[] cellDims;		// Dimensions of a cell window
	private ISBounds cellBounds; // Bounds at origin by cellDims window size
	private DataBlock actBlock, recBlock;	// Used to hold the actual and reconstructed subcubes
	private Datum errDatum;		// Datum object in which error values are accumulated
	
	/**
	 * Creates a new ErrorWriter object based on the given function, error
	 * resolution and the maximum data resolution.
	 * The error file created contains a list of error values computed from
	 * two DataBlock classes within a fixed error cube
	 * (cell) window specified by errorResolution field.
	 * The filename is of the type  '<s>dataset name</s>.d<s>resolution</s>.e<s>error resolution</s>.<s>error function type</s>' 
	 * @param f the error function to be applied to the two DataBlock classes
	 * @param dataRes the resolution of this data set
	 * @param errRes the dimensions of the window over which the calculation of the error is done
	 * @param maxRes the resolution of the lower cube
	 * @param orig a descriptor of the original data set (only the filename is changed)
	 */
	public ErrorWriter(ErrorFunction f, int dataRes, int errRes, int maxRes, FDLDescriptor orig) throws FileNotFoundException {
		super();
		func = f;
		this.dataResolution = dataRes;
		this.errorResolution = errRes;

		// Calculate the maximum number of slices that can be written along the z-axis
		maxSlices = (int)(Math.pow(2,maxRes)+1);
		
		/* Compute output file name */
		filename = orig.getDataFileURL() + ".d" + dataRes + ".e" + errRes + "." + f.name();
		/* Initialize auxiliary data structures */
		cellDims = new int[3];
		// Cell side is 2^errRes + 1: errRes 2 gives 5x5x5 cells.
		int dim = (int)(Math.pow(2, errorResolution)+1);
		for (int i = 0; i < cellDims.length; i++) cellDims[i] = dim;
		cellBounds = new ISBounds(cellDims);
		// Sized for a full cell. Either write method may replace these with blocks of another
		// cell shape.
		actBlock = new BasicBlock(cellBounds, orig.getRecordDescriptor());	// Memory allocation :(
		recBlock = new BasicBlock(cellBounds, orig.getRecordDescriptor());	// Memory allocation :(
		RecordDescriptor rd = f.getRecordDescriptor();	// Again, memory allocation :(
		errDatum = Datum.create(rd);
		
		/* Layout data file data structures */
		fd = new FDLDescriptor(rd, errorSetSize(orig.getBounds()), orig.getAxisOrdering());
		fd.setByteOrder(orig.getByteOrder());
		fd.setDataFileType("binary");
		fd.setRecordSize(rd.byteSize());
		String[] fnames = rd.getFieldNames();
		String[] ftypes = rd.getFieldTypes();
		for (int i = 0; i < fnames.length; i++) {
			fd.addFieldName(fnames[i]);
			fd.addFieldType(ftypes[i]);
		}
		// Called only after filename and fd are assigned.
		openForWriting();
	}

	
	/**
	 * Writes the error for a set of cells defined by a cell window defined
	 * during construction.
	 * @param actual the actual data subcube
	 * @param recon the reconstructed subcube
	 */
	public void write(DataCollection actual, DataCollection recon) throws IOException {
		// Checked only when assertions are enabled.
		assert actual.getBounds().equals(recon.getBounds());
		int[] gaps = {-1, -1, -1};
        ISBoundsIterator cellIter = new ISBoundsIterator(actual.getBounds(), cellDims, gaps);
        
        int cellsToWrite = numberOfCellsToWrite(actual.getDimensionsArray());
        
    	int i = 0;
        // Writes one error record per cell, stopping at the cell count or when the iterator ends,
        // whichever comes first.
        while(i < cellsToWrite && cellIter.valid()) {
        	if(actBlock.getBounds().equalShape(cellIter)) {	// Reuse actual data blocks (faster)
        		actual.subblock(actBlock, cellIter);
        		recon.subblock(recBlock, cellIter);
        	} else {	// Edge case: allocate new memory
        		actBlock = actual.subblock(cellIter);
        		recBlock = recon.subblock(cellIter);
        	}
        	func.calculate(actBlock, recBlock, errDatum);
       		write(errDatum);
            ++i;
            cellIter.next();
        }
	}


	/**
	 * Writes the error for a set of cells defined by a cell window defined
	 * during construction.  Both DataBlocks are of the same size.
	 * @param actual the actual data subcube
	 * @param errorWindow the ISBounds within actual for which the average error
	 * 			should be calculated: it must be of the same shape as recon
	 * @param recon the reconstructed subcube
	 */
	public void write(DataBlock actual, ISBounds errorWindow, DataBlock recon) throws IOException {
		// errorWindow and recon have equal shape, so the two iterators step through matching
		// cells.
		assert errorWindow.equalShape(recon.getBounds());
		int[] gaps = {-1, -1, -1};
        ISBoundsIterator actIter = new ISBoundsIterator(errorWindow, cellDims, gaps);
        ISBoundsIterator recIter = new ISBoundsIterator(recon.getBounds(), cellDims, gaps);
        
        int cellsToWrite = numberOfCellsToWrite(errorWindow.getDimensionsArray());
        
    	int i = 0;
        // Stops at whichever limit comes first: cell count or either iterator's end.
        while(i < cellsToWrite && actIter.valid() && recIter.valid()) {
        	if(actBlock.getBounds().equalShape(actIter)) {	// Reuse actual data blocks (faster)
        		actual.subblock(actBlock, actIter);
        		recon.subblock(recBlock, recIter);
        	} else {	// Edge case: allocate new memory
        		actBlock = actual.subblock(actIter);
        		recBlock = recon.subblock(recIter);
        	}
        	func.calculate(actBlock, recBlock, errDatum);
        	write(errDatum);
        	++i;
        	actIter.next();
        	recIter.next();
        }
	}

	
	/**
	 * Returns a new ISBounds object that contains information of
	 * how many error values will be written to the error dataset
	 * file.
	 * @param orig the bounds of the actual dataset from which
	 * the number of error values in x, y and z is calculated
	 * based on the error resolution
	 * @return the bounds of the error file
	 */
	private ISBounds errorSetSize(ISBounds orig) {
		// Uses the upper corner, not the dimensions: upper 64 with errRes 2 gives 64/4 + 1 = 17.
		int[] dims = orig.copyUpperArray();
		for (int i = 0; i < dims.length; i++)
			dims[i] = dims[i] / (int)Math.pow(2, errorResolution) + 1;
		return new ISBounds(dims);
	}
	

	/**
	 * Calculates the number of cells that should be written to file
	 * based on the size of the ISBounds of the subcube
	 * and the maximum number of slices along z-axis of the dataset
	 * @param size the size of the subcube to compare
	 * @return the number of cells in the entire subcube
	 */
	private int numberOfCellsToWrite(int[] size) {
		int dist = (int)Math.pow(2, errorResolution);
		// z comes from maxSlices with no round-up: 9/4 = 2.
		int zdim = (maxSlices / dist);
		int ydim = (size[1] / dist);
		int xdim = (size[2] / dist);
		// Adjust edge cells
		if(size[2] % dist != 0) ++xdim;
		// x and y round up for a partial edge cell: size 17 with dist 4 gives 4 + 1 = 5.
		if (size[1] % dist != 0) ++ydim;
		// For example 2 * 5 * 5 = 50 cells.
		return xdim * ydim * zdim;
	}
}
