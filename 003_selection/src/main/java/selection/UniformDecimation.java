/*
 * Subsamples a data collection by keeping every interval-th point along each axis and packing
 * those points, in iteration order, into a smaller block. The one- and two-argument forms size a
 * new output block; the three-argument form copies data into a given block.
 */
package selection;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataCollection;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISIterator;

public class UniformDecimation {

    /**
     * Stride between kept samples: 2 by default, otherwise 2^resolution, so resolution 3 keeps
     * every 8th point.
     */
    private int interval;
    public UniformDecimation() {
	this.interval = 2;
    }
    
    public UniformDecimation(int resolution) {
	this.interval = (int)Math.pow(2,resolution); 
    }
    
    public DataBlock decimate(DataCollection inData) {
	ISBounds inBounds = inData.getBounds();
	return decimate(inData,inBounds);
    }
    
    public DataBlock decimate(DataCollection inData, ISBounds inBounds) {
	int outSizes [] = inBounds.getDimensionsArray();
	// round up so a partial interval still yields a sample
	for(int i = 0; i < inData.dim(); i++) {
	    // For example, 9 points with interval 4 give (9+3)/4 = 3 outputs, taken at offsets 0, 4
	    // and 8.
	    outSizes[i] = (outSizes[i]+(interval-1))/interval;
	}
	ISBounds outBounds = new ISBounds(outSizes);
	DataBlock outBlock = inData.createDataBlock(outBounds);
	decimate(inData,inBounds,outBlock);
	return outBlock;
    }
    
    public DataBlock decimate(DataCollection inData, ISBounds inBounds, DataBlock outBlock) {
	
        // get the output bounds ...
    	ISBounds outBounds = outBlock.getBounds();

    	// setup iterators ...
    	int skip[] = new int[inData.dim()];
    	for(int i = 0; i < skip.length; i ++) {
    	    skip[i] = interval;
    	}
    	ISIterator inIter = new ISIterator(inBounds,skip);
    	ISIterator outIter = new ISIterator(outBounds);

    	// loop over elements ...
    	Datum dat = inData.createDatum();
    	// Only the strided input iterator ends the loop, so outBlock must hold at least as many
    	// points as it visits; both iterators walk in the same order, so the n-th sample fills the
    	// n-th output point.
    	while (inIter.valid()) {
    	    
    	    // get the datum and put it in the outdata
    	    inData.datum(dat,inIter);
    	    outBlock.setFloats(outIter, dat.getFloats());
    	    
    	    // increment
    	    inIter.next();
    	    outIter.next();
    	}
    	return outBlock;
    }
    
}
