package error;

import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataCollection;
import edu.unh.sdb.datasource.ISBounds;

/**
 * Rebuilds points of a finer resolution from the points of a coarser one.
 */
public interface Reconstructor
{
	/**
	 * Reconstructs every point of outData from inData.
	 * @param inData the points at the given resolution
	 * @param inBase the base bounds that inData maps to
	 * @param resolution the resolution of inData
	 * @param outData the block to fill, at resolution 0
	 * @param outBase the base bounds that outData maps to
	 * @return outData
	 */
	public DataBlock reconstruct(DataCollection inData, ISBounds inBase, int resolution, DataBlock outData, ISBounds outBase);
}
