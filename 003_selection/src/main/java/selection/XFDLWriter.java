package selection;

import edu.unh.sdb.datasource.AxisOrdering;
import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Properties;

public class XFDLWriter {
	/**
	 * The file being written to and the writer for it; both null when closed.
	 */
	File outputFile = null;
	PrintWriter outputWriter = null; 
	
	/**
	 * Maintains the xml tag sequence. Keeps track of tag order.
	 */
	LinkedList tagList = new LinkedList();


	public XFDLWriter () { 
		super();
	}

	/**
	 * Returns the output file handle for this implementation. 
	 * @return File A reference to the File object for this implementation; null, if this implementation is already closed.
	 */
	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * Returns the name of the file that this implementation is writing to; null, if 
	 * this implementation is already closed.
	 */
	public String getOutputFileName() {
		if (outputFile == null) { return null; }

		return outputFile.getAbsolutePath();
	}

	/**
	 *  Close any open writes and destroy and resources consumed by this implementation.  
	 *  THIS METHOD MUST BE CALLED TO ASSURE COMPLETE WRITING OF ANY OPEN STREAMS.  Calling
	 *  this method is the *safest* way to close all streams and ensure complete writing.  
	 *  Closing any streams before calling this method results in lost data.
	 */
	public void close() {
		// Tags are closed before the writer because closing them writes through it; the fields are
		// cleared even if closing fails.
		try {
			// close any open tags
			if (tagList.size() != 0) {
				closeAllTags(); 
			}

			// close the stream, if one is open
			if (outputWriter != null) {
				outputWriter.close();
			}
		} catch (Exception ex) {
			// errors while closing are ignored
		} finally {
			outputWriter = null; 
			outputFile = null;
		}
	}

	/**
	 * Called only while the writer is null, so the header is always the first output; its spew
	 * opens the file.
	 */
	private void writeHeader() throws IOException {
		this.spew("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" , true);
		this.spew("<!DOCTYPE FileDescriptor PUBLIC \"-//SDB//DTD//EN\"  \"fdl.dtd\">",true);
	} 

	/**
	 * Pushes the tag onto the open-tag list.  This list is used to 
	 * automatically close open tags.
	 * @param tagName the new open tag
	 */
	private void pushTag(String tagName) {
		tagList.add(tagName);
	}
	/**
	 * Pops the last tag off of the open-tag list.  This list is used to 
	 * automatically close open tags.
	 * @return the last open tag
	 */
	private String popTag() {
		// Throws on an empty list; closeAllTags checks the size first.
		return (String) tagList.removeLast();
	}

	/**
	 * Writes text to the output file, opening the writer if needed.
	 * @param text the text to spew
	 * @param newLine whether or not to add a newline to the text
	 * @throws IOException
	 */
	private void spew(String text, boolean newLine) throws IOException {
		// ignore this request if there is no output file
		if (outputFile == null) { return; }

		// get the output stream
		if (outputWriter == null) {
			// The file is opened, and truncated, on the first write, not when it is set.
			outputWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8));
		}

		if (!newLine) {
			outputWriter.print(text);
		} else {
			outputWriter.println(text);
		}
	}

	private void writeTag(String tagName, Properties tagAttrib, String tagData, boolean isEmpty) throws IOException {
		// do nothing if tagName is null
		if (tagName == null) { return; }

		// ignore this request if there is no output file
		if (outputFile == null) { return; }

		// get the output writer
		if (outputWriter == null) {
			// write the header, first!
			writeHeader();
		}

		// write the tag 
		this.spew("<" + tagName + " ", false);

		// write the attributes
		if (tagAttrib != null) {
			// Attribute order follows the Properties enumeration, which is not fixed.
			Enumeration names = tagAttrib.propertyNames();
			while (names.hasMoreElements()) {
				String keyName = names.nextElement().toString();
				String keyValue = escapeAttribute(tagAttrib.getProperty(keyName));
				this.spew( keyName + "=\"" + keyValue + "\" " , false);
			}
		}
		if ( !isEmpty  ) {
			this.spew(">" , true);

			// write the data
			if (tagData != null) {
				outputWriter.println(tagData);
			}

			// push the tag onto the tagList so we can match tags
			this.pushTag(tagName);
		} else {
			this.spew( "/>" , true);
		}
	}

	/**
	 * Escapes the characters that may not appear inside a quoted XML attribute value.
	 */
	private static String escapeAttribute(String value) {
		if (value == null) { return null; }
		// '&' is replaced first so the ampersands of entities added after it are not escaped
		// again; a<b"c becomes a&lt;b&quot;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * Closes the most recently opened tag.
	 * @throws IOException
	 */
	private void closeLastTag() throws IOException {
		this.spew("</" + popTag() + ">",  true);
	}
	/**
	 * Closes all of the currently open tags.  Very similar to sequentially calling
	 * closeLastTag(), but semantically easier to use.  
	 * @throws IOException
	 */
	private void closeAllTags() throws IOException {
		while (tagList.size() > 0) {
			closeLastTag();
		}
	}



	/**
	 * Sets the output file for this writer.
	 * @param out the new value for the target writer
	 */
	public void setOutputFile(File out) throws IOException {
		// A null file is ignored and the current target is kept.
		if (out == null) { return; }
		if (out.isDirectory()) { 
			throw new IOException(out.getAbsolutePath() + " is a directory.");
		}
		// if this object was once writing to a writer, clean up that reference
		if (outputFile != null) {
			// Switching targets closes the previous file, including its open tags.
			close();
		}

		// set the output writer
		outputFile = out;
	}
	/**
	 * Sets the output file for this writer.
	 * @param out the new value for the target writer
	 */
	public void setOutputFile(String out) throws IOException {
		File outF = new File(out);
		setOutputFile(outF);
	}
	
	/**
	 * Writes one FileDescriptor element with empty Bounds and Field children. Write errors are
	 * ignored. The writer stays open, so close() must follow to flush and release the file.
	 */
	public void writeFDL(FDLDescriptor aFDL) {
		// write the document element
		
		Properties documentElementAttribs = new Properties();
		setProp(documentElementAttribs, "fileName", aFDL.getDataFileURL());
		setProp(documentElementAttribs, "fileType", aFDL.getDataFileType());
		setProp(documentElementAttribs, "recordSize", aFDL.getRecordSize());

		// write the axisOrdering
		AxisOrdering ordering = aFDL.getAxisOrdering();
		if ( ordering  != null ) {
			String order = "";
			for (int i = 0; i < ordering.dim(); i++) {
				// Each axis is prepended, so the result lists the most significant axis first and
				// ends with a space.
				order = ordering.getNthLeastSignificantAxis(i) + " " + order;
			}
			setProp(documentElementAttribs, "axisOrdering", order);
		}
		setProp(documentElementAttribs, "fileOffset", aFDL.getFileOffset());
		
		// write the fieldLayout
		if ( aFDL.getFieldLayout() == 0 ) {
			setProp(documentElementAttribs, "fieldLayout", "byPoint");
		} else if ( aFDL.getFieldLayout() == 1 ) {
			setProp(documentElementAttribs, "fieldLayout", "byAttribute");
		}
		
		// write the byteOrder
		if ( aFDL.getByteOrder() == ByteOrder.BIG_ENDIAN ) {
			setProp(documentElementAttribs, "byteOrder", "big");
		} else if ( aFDL.getByteOrder() == ByteOrder.LITTLE_ENDIAN ) {
			setProp(documentElementAttribs, "byteOrder", "little");
		}
		
		try {
			writeTag("FileDescriptor", documentElementAttribs, null, false);
		} catch (IOException ex) {}

		
		// write the bounds sections
		ISBounds bounds = aFDL.getBounds();
		int lowerArr[]  = bounds.getLowerArray().clone();
		int upperArr[]  = bounds.getUpperArray().clone();
		// One empty Bounds element per dimension, in dimension order.
		for(int i=0; i<lowerArr.length; i++) {
			Properties props = new Properties();
			setProp(props, "lower", lowerArr[i]);
			setProp(props, "upper", upperArr[i]);
			try {
				writeTag("Bounds", props, null, true);
			} catch (IOException ex) {}
		}

		// write the field sections
		String fieldNames[] = aFDL.getRecordDescriptor().getFieldNames();
		String fieldTypes[] = aFDL.getRecordDescriptor().getFieldTypes();
		for(int i=0; i<fieldNames.length; i++) {
			Properties props = new Properties();
			setProp(props, "fieldName", fieldNames[i]);
			setProp(props, "fieldType", fieldTypes[i]);
			try {
				writeTag("Field", props, null, true);
			} catch (IOException ex) {}
		}

		// ensure that there are no open tags.  ALL TAGS SHOULD BE CLOSED!!
		try {
			closeAllTags();
		} catch (Exception ex) {}
	}
	
	private void setProp(Properties props, String keyName, String keyValue) {
		// A null value leaves the attribute out rather than writing an empty one.
		if (  keyValue == null ) { return; }
		props.setProperty(keyName, keyValue);
	}
	private void setProp(Properties props, String keyName, long keyValue) {
		props.setProperty(keyName, String.valueOf(keyValue));
	}
	
}
