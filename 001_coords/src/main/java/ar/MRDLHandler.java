/*
 * Builds an MRHeirarchy from an XML multiresolution descriptor as a SAX handler, acting only in
 * startElement. The root element sets the level count, error offset and coordinate mapping. Each
 * level element selects the index that the source elements after it fill. Each source opens and
 * activates a DataSource and files it as data or error under that index.
 */
package ar;

import coords.UniformCoords;
import coords.WaveletCoords;

import edu.unh.sdb.datasource.DataSource;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/*
<mr_descriptor levels="" coords="" offset="">
	<level id="0">
		<source type="data" resolution="0" desc=""/>
		<source type="error" resolution="0" desc=""/>
	</level>
	<level id="1">
		...
	</level>
	...
</mr_descriptor>
*/

public class MRDLHandler implements ContentHandler
{
	private Locator locator;
	private MRHeirarchy mr;

	/**
	 * Index for the next source element; it starts at 0, so a source that comes before any level
	 * element is stored at level 0.
	 */
	private int currentLevel;
	
	public MRDLHandler(MRHeirarchy mr)
	{
		super();
		this.mr = mr;
		currentLevel = 0;
	}
	
	/* This must be called prior to any other event callbacks on the ContentHandler. */
	public void setDocumentLocator(Locator locator)
	{
		this.locator = locator;
	}

	public void startDocument() throws SAXException {}
	
	public void endDocument() throws SAXException {}

	public void startPrefixMapping (String prefix, String uri) throws SAXException {}
	public void endPrefixMapping(String prefix) throws SAXException {}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("mr_descriptor"))
		{
			// The root must come before any source, since on a default-built MRHeirarchy setLevels
			// is what allocates the arrays that setData and setError write into.
			int level = Integer.parseInt(atts.getValue("levels"));
			mr.setLevels(level);
			int offset = Integer.parseInt(atts.getValue("offset"));
			mr.setErrorOffset(offset);
			String coords = atts.getValue("coords");
			
			// XXX: Add support for different modes.
			if (coords.equals("uniform"))
				mr.setCoords((new UniformCoords()));
			else if (coords.equals("wavelet"))
				mr.setCoords((new WaveletCoords()));
			else
				throw new SAXException("Bad coordinates name.");
		}
		else if (localName.equals("level"))
		{
			int level = Integer.parseInt(atts.getValue("id"));
			currentLevel = level;
		}
		else if (localName.equals("source"))
		{
			String type = atts.getValue("type"); // "data" "error"
			Integer.parseInt(atts.getValue("resolution"));
			String path = atts.getValue("desc");
			// The desc attribute is passed as both arguments, and the source is activated before
			// it is stored.
			DataSource ds = DataSource.create(path, path);
			ds.activate();
			
			// Type is matched case-insensitively; any value other than data or error aborts the
			// parse.
			if (type.equalsIgnoreCase("data"))
			{
				mr.setData(ds, currentLevel);
				mr.setDataFDLNames(path, currentLevel);

			}
			else if (type.equalsIgnoreCase("error"))
			{
				mr.setError(ds, currentLevel);
				mr.setErrorFDLNames(path, currentLevel);
			}
			else
				throw new SAXException("Bad source type.");
		}
		else
			throw new SAXException();
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {}

	public void characters(char[] ch, int start, int length) throws SAXException {}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}

	public void processingInstruction(String target, String data) throws SAXException {}
	public void skippedEntity(String name) throws SAXException {}
}
