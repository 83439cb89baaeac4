package ar;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/* Reads an MR description file into an MRHeirarchy. */
public class MRDLReader
{
	public static void readMRDLfile(MRHeirarchy mr, String file) throws SAXException, IOException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// MRDLHandler reads the local names of the elements.
		factory.setNamespaceAware(true);
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(new MRDLHandler(mr));
			reader.parse(new File(file).toURI().toString());
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
