// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.common;

/**
 * A selection of fields of a record, by index.
 */
public class RecordSpec {
    private int[] fields;

    public RecordSpec(int[] fields) {
        this.fields = fields.clone();
    }

    public int[] getFields() {
        return fields.clone();
    }
}
