// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

import edu.unh.sdb.common.RecordDescriptor;

import java.nio.ByteOrder;

/**
 * A DataBlock of its own values.
 */
public class BasicBlock extends DataBlock {

    public BasicBlock(ISBounds bounds, RecordDescriptor rd) {
        this(bounds, rd, ByteOrder.BIG_ENDIAN);
    }

    BasicBlock(ISBounds bounds, RecordDescriptor rd, ByteOrder order) {
        super(bounds, rd, order);
    }
}
