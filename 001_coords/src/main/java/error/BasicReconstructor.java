package error;

import coords.Coords;
import coords.WaveletCoords;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.BasicBlock;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataCollection;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.ISIterator;
import edu.unh.sdb.datasource.IndexSpaceID;

/**
 * 
 * Concrete Reconstructor implementation : given a resolution and a list of lower-resolution point locations
 * reconstruct the corresponding points, from their support, into the specified output.
 * 
 * Currently, only 3-dimensional reconstructions are supported.
 *
 * !ASSUMPTIONS: 1) the input chunk and output buffer have chunk dimensions anywhere from SxSxS to 1x1x1, 
 * where S is a power of 2.  The input chunk is a power-of-two subdivision of the resolution-level 0 subcube
 * (for example, S x S/2 x S, S/2 x S x S/4, etc.). The output chunk is also a power-of-two subdivision of
 * the original subcube, not necessarily equivalent to the input chunk.  Input and output may have different
 * powers-of-two subdivision hierarchies, for example input chunk may be S/4 x S/2 x S while output chunk
 * may be S x S/2 x S.
 * 
 * 2) regarding the ISBounds objects specified in the interface methods:
 *  a) the nonzero intersection of the input and output spaces is nonempty.
 *  b) for any given input and output chunk base bounds, the intersections of base supports of all the 
 *  reconstruction results falls entirely within the mapping of those base bounds.
 *
 */
public class BasicReconstructor implements Reconstructor
{
	private TrilinearInterpolator interpolator = null;
	
	/** Support object */
	private Support support;
	/** Coordinate system object */
	private Coords coords;
	
	/* DataBlock objects for different input chunk sizes and virtual cuboids.  Used only when we need to
	 * take a smaller chunk from the larger chunk in the input. */
	private DataBlock full, half011, half101, half110, quarter001, quarter010, quarter100, one;
	
	/**
	 * Preallocates one block per small support shape, so getDataBlock refills these instead of
	 * allocating a block for every output point.
	 */
	public BasicReconstructor(Support s, Coords c, RecordDescriptor d) {
		interpolator = new TrilinearInterpolator();
		
		int[] dims = {2,2,2};	// full chunk
		full = new BasicBlock(new ISBounds(dims), d);
		dims[0] = 1; dims[1] = 2; dims[2] = 2;	// half chunks
		half011 = new BasicBlock(new ISBounds(dims), d);
		dims[0] = 2; dims[1] = 1; dims[2] = 2; 
		half101 = new BasicBlock(new ISBounds(dims), d);
		dims[0] = 2; dims[1] = 2; dims[2] = 1; 
		half110 = new BasicBlock(new ISBounds(dims), d);
		dims[0] = 1; dims[1] = 1; dims[2] = 2;	// quarter chunks
		quarter001 = new BasicBlock(new ISBounds(dims), d);
		dims[0] = 1; dims[1] = 2; dims[2] = 1;
		quarter010 = new BasicBlock(new ISBounds(dims), d);
		dims[0] = 2; dims[1] = 1; dims[2] = 1;
		quarter100 = new BasicBlock(new ISBounds(dims), d);
		dims[0] = 1; dims[1] = 1; dims[2] = 1;	// one chunk
		one = new BasicBlock(new ISBounds(dims), d);
		
		this.support = s;
		this.coords = c;
	}
	
	
/* Reconstructor interface methods ****************************************************************/
	
	@Override
	public DataBlock reconstruct(DataCollection inData, ISBounds inBase, int resolution, DataBlock outData, ISBounds outBase){	
		/* Setup buffers, state variables, and output iterator */
		Datum reconstructedDatum = outData.createDatum();
		ISIterator outIter = new ISIterator(outData.getBounds());	// base iterator loop var
		int[] index = new int[3];	// index loop var
		int[] baseOffset = inBase.getLowerArray();	// in-mapping-to-base translation offset
		int[] inOutOffset = new int[3];		// in-mapping-to-out-mapping offset
		int[] inLow = inBase.getLowerArray();	// in-chunk lower corner
		int[] outLow = outBase.getLowerArray();	// out-chunk lower corner
		for (int i = 0; i < inOutOffset.length; i++){
			inOutOffset[i] = outLow[i] - inLow[i];		// subtract lower corners to get offset
			// Integer division drops an odd half step: a difference of 8 gives 4, and 5 gives 2.
			inOutOffset[i] /= 2;	// need level k coordinates for support calculation, not level k-1 coordinates
		}
		ISBounds prevSupport = null;	// previous iteration support bounds; loop var
		DataBlock supportBlock = null;	// previous iteration support block
		ISBounds baseSupportBounds = null;	// previous iteration support bounds in base space
		
		/* Main reconstruction loop */
		outIter.init();
		while(outIter.valid()) {	// loop through all memory cells in the output block
			
			/* Get next point index and calculate surrounding support interval (level k index space) */
			outIter.getCoords(index);
			for (int i = 0; i < index.length; i++){
				// Moves the output-block index into the input chunk's level coordinates before the
				// support lookup.
				index[i] += inOutOffset[i];
			}
			ISBounds supportBounds = support.supportForOrigPoint(resolution, index);
			
			// Clips the support to the input data. A support wholly outside has its lower corner
			// pulled back to the data's upper corner on every axis where it starts beyond it, so
			// the clip keeps an edge slab.
			if(supportBounds.intersects(inData.getBounds())){
				supportBounds.intersectWith(inData.getBounds());
			} else {
				int[] supportLow = supportBounds.getLowerArray();
				int[] dataUp = inData.getBounds().getUpperArray();
				for(int i = 0; i < supportLow.length; i++){
					if(supportLow[i] > dataUp[i]){
						supportLow[i] = dataUp[i];
					}
				}
				supportBounds.setLower(supportLow);
				supportBounds.intersectWith(inData.getBounds());
			}
			assert (supportBounds != null);
			
			/* Possibly fill supportBlock buffer with new support points if prevSupport has changed */
			if( prevSupport == null || !supportBounds.equals(prevSupport)){
				supportBlock = getDataBlock(inData, supportBounds);
				// Support in base space relative to the input chunk, then shifted by the chunk's
				// lower corner.
				baseSupportBounds = coords.lowResToBase(resolution, supportBounds);	// calculate support bounds in base space
				baseSupportBounds.move(inBase.getLower());	// of course translate it to new base bounds
			}
			
			/* Compute base coordinates of out mapping (index variable), translate to not-zero-indexed
			 * resolution 0 mapping, interpolate the new datum, and save state for next iteration */
			index = coords.lowResToBase(0, index);
			for (int l = 0; l < index.length; l++){
				index[l] += baseOffset[l];
			}
			reconstructedDatum = interpolator.interpolate(supportBlock, baseSupportBounds, index, reconstructedDatum);
			setDatum(outData, outIter, reconstructedDatum);
			// Holds the clipped bounds, so the equality test above compares like with like.
			prevSupport = supportBounds;
			outIter.next();
		}
		return outData;
	}


/* Helper methods *********************************************************************************/
	
	/**
	 * Fill one of the member DataBlocks (full, half011, etc.) with the points of the
	 * specified subblock of the passed DataCollection and return it.  The member block
	 * is chosen by the dimensions of the bounds; for any other shape a new block is
	 * taken from the collection.
	 * @param in the collection to read from
	 * @param b the bounds of the subblock
	 * @return a DataBlock containing the points within b
	 */
	private DataBlock getDataBlock(DataCollection in, ISBounds b){
		// Volume alone picks the member block, which names the shape only when every side is 1 or
		// 2. A member block is overwritten by the next call with the same shape.
		int[] d = b.getDimensionsArray();
		assert (d.length == 3);
		int volume = d[0] * d[1] * d[2];	// used to identify the chunk shape
		
		/* 2x2x2 chunk case */
		if (volume == 8){
			in.subblock(full, b);
			return full;
		}
		
		/* 1x2x2, 2x1x2, and 2x2x1 cases */
		if (volume == 4){
			if (d[0] == 1){
				// 0-slices
				in.subblock(half011, b);
				return half011;
			} else if (d[1] == 1){
				// 1-rows
				in.subblock(half101, b);
				return half101;
			} else {
				// 2-columns
				in.subblock(half110, b);
				return half110;
			}
		}
		
		/* 1x1x2, 1x2x1, and 2x1x1 cases */
		if (volume == 2){
			// Volume 2 with a length-2 third axis is 1x1x2.
			if (d[2] == 2){
				// 2-columns
				in.subblock(quarter001, b);
				return quarter001;
			} else if (d[1] == 2){
				// 1-rows
				in.subblock(quarter010, b);
				return quarter010;
			} else {
				// 0-slices
				in.subblock(quarter100, b);
				return quarter100;
			}
		}
		
		/* 1x1x1 input chunk at lowest resolution case */
		if (volume == 1){
			in.subblock(one, b);
			return one;
		}
		
		/* other chunk sizes, including standard SxSxS */
		return in.subblock(b);
	}

	private void setDatum(DataBlock b, IndexSpaceID i, Datum d){
		b.setDatum(i, d);
	}
	
	
	/**
	 * Test driver: fills 12 cells in iteration order with 0,0,0,0,0,2,4,...,14 (v - 8, clamped to
	 * 0 below 8). It reconstructs at resolution 1 into a 4x4x4 block and prints input, then
	 * output, to stderr.
	 */
	public static void main(String[] args){
		int[] dims = {3,2,2};
		ISBounds bounds = new ISBounds(dims);
		RecordDescriptor rd = new RecordDescriptor('f',1);
		DataBlock block = new BasicBlock(bounds, rd);
		ISIterator values = new ISIterator(bounds);
		float v = 0;
		while(values.valid()){
			if(v < 8){
				block.setFloat(values, 0, 0);
			} else {
				block.setFloat(values, 0, v-8);
			}
			values.next();
			v+=2;
		}
		BasicReconstructor test = new BasicReconstructor(new WaveletSupport(), new WaveletCoords(), new RecordDescriptor('f', 1));
		int[] baseLow = {0,0,0};
		int[] baseUp = {10,6,6};
		ISBounds base = new ISBounds(baseLow, baseUp);
		
		int[] regionDims = {4,4,4};
		ISBounds region = new ISBounds(regionDims);
		DataBlock regionBlock = new BasicBlock(region, rd);
		int[] regionBaseDims = {7,7,7};
		ISBounds regionBase = new ISBounds(regionBaseDims);
		
		DataBlock result = test.reconstruct(block, base, 1, regionBlock, regionBase);
		
		ISIterator it = new ISIterator(bounds);
		Datum d = block.createDatum();
		it.init();
		while(it.valid()){
			block.datum(d, it);
			System.err.println(d.getFloat(0));
			it.next();
		}
		System.err.println("-----------------------------");
		it = new ISIterator(region);
		it.init();
		while(it.valid()){
			result.datum(d, it);
			System.err.println(d.getFloat(0));
			it.next();
		}
	}
	
}
