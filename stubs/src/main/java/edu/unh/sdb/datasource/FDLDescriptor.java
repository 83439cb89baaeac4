// Stand-in for granite.jar (edu.unh.sdb), written from this project's callers.
package edu.unh.sdb.datasource;

import edu.unh.sdb.common.RecordDescriptor;

import java.io.File;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes a data file: its bounds, record fields, byte order, file offset and axis ordering.
 * create reads an FDL file (the DTD it names is not loaded); only byPoint field layout is read.
 */
public class FDLDescriptor implements Cloneable {
    private RecordDescriptor rd;
    private List<String> fieldNames = new ArrayList<String>();
    private List<String> fieldTypes = new ArrayList<String>();
    private ISBounds bounds;
    private AxisOrdering axisOrdering;
    private String dataFileURL;
    private String dataFileType = "binary";
    private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    private int recordSize;
    private long fileOffset;

    public FDLDescriptor(RecordDescriptor rd, ISBounds bounds, AxisOrdering ordering) {
        this.rd = rd;
        this.bounds = bounds.copy();
        this.axisOrdering = ordering;
        this.recordSize = rd.byteSize();
    }

    private FDLDescriptor() {
    }

    public static FDLDescriptor create(String file) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element root = f.newDocumentBuilder().parse(new File(file)).getDocumentElement();
            FDLDescriptor d = new FDLDescriptor();
            d.dataFileURL = root.getAttribute("fileName");
            if (d.dataFileURL.isEmpty()) {
                throw new IllegalArgumentException("no fileName attribute");
            }
            if (!root.getAttribute("fileType").isEmpty()) {
                d.dataFileType = root.getAttribute("fileType");
            }
            if (root.getAttribute("byteOrder").equals("little")) {
                d.byteOrder = ByteOrder.LITTLE_ENDIAN;
            }
            if (!root.getAttribute("fileOffset").isEmpty()) {
                d.fileOffset = Long.parseLong(root.getAttribute("fileOffset").trim());
            }
            NodeList bl = root.getElementsByTagName("Bounds");
            int[] lower = new int[bl.getLength()];
            int[] upper = new int[bl.getLength()];
            for (int i = 0; i < lower.length; i++) {
                Element b = (Element) bl.item(i);
                lower[i] = Integer.parseInt(b.getAttribute("lower").trim());
                upper[i] = Integer.parseInt(b.getAttribute("upper").trim());
            }
            d.bounds = new ISBounds(lower, upper);
            NodeList fl = root.getElementsByTagName("Field");
            for (int i = 0; i < fl.getLength(); i++) {
                Element field = (Element) fl.item(i);
                d.addFieldName(field.getAttribute("fieldName"));
                d.addFieldType(field.getAttribute("fieldType"));
            }
            d.rd = d.getRecordDescriptor();
            String size = root.getAttribute("recordSize").trim();
            d.recordSize = size.isEmpty() ? d.rd.byteSize() : Integer.parseInt(size);
            String axes = root.getAttribute("axisOrdering").trim();
            if (axes.isEmpty()) {
                d.axisOrdering = new AxisOrdering(lower.length);
            } else {
                String[] parts = axes.split("\\s+");
                int[] order = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    order[i] = Integer.parseInt(parts[i]);
                }
                d.axisOrdering = new AxisOrdering(order);
            }
            return d;
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot read FDL file " + file + ": " + ex.getMessage(), ex);
        }
    }

    @Override
    public Object clone() {
        try {
            FDLDescriptor d = (FDLDescriptor) super.clone();
            d.fieldNames = new ArrayList<String>(fieldNames);
            d.fieldTypes = new ArrayList<String>(fieldTypes);
            d.bounds = bounds.copy();
            return d;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The fields added by name and type, or else those of the RecordDescriptor it was made with. */
    public RecordDescriptor getRecordDescriptor() {
        if (fieldNames.isEmpty()) {
            return rd;
        }
        return new RecordDescriptor(fieldNames.toArray(new String[0]), fieldTypes.toArray(new String[0]));
    }

    public void addFieldName(String name) {
        fieldNames.add(name);
    }

    public void addFieldType(String type) {
        fieldTypes.add(type);
    }

    public ISBounds getBounds() {
        return bounds.copy();
    }

    public void setBounds(ISBounds b) {
        bounds = b.copy();
    }

    public AxisOrdering getAxisOrdering() {
        return axisOrdering;
    }

    public String getDataFileURL() {
        return dataFileURL;
    }

    public void setDataFileURL(String url) {
        dataFileURL = url;
    }

    public String getDataFileType() {
        return dataFileType;
    }

    public void setDataFileType(String type) {
        dataFileType = type;
    }

    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    public void setByteOrder(ByteOrder order) {
        byteOrder = order;
    }

    public int getRecordSize() {
        return recordSize;
    }

    public void setRecordSize(int size) {
        recordSize = size;
    }

    public long getFileOffset() {
        return fileOffset;
    }

    /** 0: byPoint, the only layout the stand-in reads. */
    public int getFieldLayout() {
        return 0;
    }
}
