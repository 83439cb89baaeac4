// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.common;

/**
 * Describes one record: a list of named fields. Only float fields are supported.
 */
public class RecordDescriptor {
    private String[] names;
    private String[] types;

    /** n fields of the given type; 'f' is float. */
    public RecordDescriptor(char type, int n) {
        if (type != 'f') {
            throw new IllegalArgumentException("Unsupported field type '" + type + "': only float ('f') is supported");
        }
        names = new String[n];
        types = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = "field" + i;
            types[i] = "float";
        }
    }

    public RecordDescriptor(String[] names, String[] types) {
        for (String t : types) {
            if (!"float".equals(t)) {
                throw new IllegalArgumentException("Unsupported field type \"" + t + "\": only float is supported");
            }
        }
        this.names = names.clone();
        this.types = types.clone();
    }

    /** The descriptor of the fields that spec selects. */
    public RecordDescriptor select(RecordSpec spec) {
        int[] fields = spec.getFields();
        String[] n = new String[fields.length];
        String[] t = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            n[i] = names[fields[i]];
            t[i] = types[fields[i]];
        }
        return new RecordDescriptor(n, t);
    }

    public int getNumFields() {
        return names.length;
    }

    public int byteSize() {
        return 4 * names.length;
    }

    public String[] getFieldNames() {
        return names.clone();
    }

    public String[] getFieldTypes() {
        return types.clone();
    }
}
