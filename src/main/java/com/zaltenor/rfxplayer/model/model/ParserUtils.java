package com.zaltenor.rfxplayer.model.model;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers for the status parsers.
 */
public class ParserUtils {

	/**
	 * Parses an XML status reply into a DOM document.
	 */
	public static Document loadXMLFromString(String xml) throws IOException, SAXException, ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
