// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

/**
 * The order of the axes in a data file, most significant first.
 */
public class AxisOrdering {
    private int[] order;

    /** The default ordering: axis 0 most significant, the last axis least. */
    public AxisOrdering(int dim) {
        order = new int[dim];
        for (int i = 0; i < dim; i++) {
            order[i] = i;
        }
    }

    public AxisOrdering(int[] mostSignificantFirst) {
        order = mostSignificantFirst.clone();
    }

    public int dim() {
        return order.length;
    }

    /** n = 0 is the least significant axis. */
    public int getNthLeastSignificantAxis(int n) {
        return order[order.length - 1 - n];
    }
}
