package error;

import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataCollection;
import edu.unh.sdb.datasource.ISBounds;

/**
 * Reduces a region of data to fewer points.
 */
public interface Reducer {

    /** Reduces all of inData into a new block. */
    public DataBlock reduce(DataCollection inData);

    /** Reduces all of inData into outBlock. */
    public DataBlock reduce(DataCollection inData, DataBlock outBlock);

    /** Reduces the region inBounds of inData into a new block. */
    public DataBlock reduce(DataCollection inData, ISBounds inBounds);

    /** Reduces the region inBounds of inData into outBlock. */
    public DataBlock reduce(DataCollection inData, ISBounds inBounds, DataBlock outBlock);
}
