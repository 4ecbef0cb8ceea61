/*
 * Parses a parrotStatus XML reply into four strings: id, action, rank and reminder. parser resets
 * all four, finds the parrotStatus root and passes each i element to parseLevel1. parseLevel1
 * pairs the i element's n child, the key, with its v child, the value. Keys other than the four
 * known ones are ignored.
 */
package com.zaltenor.rfxplayer.model.model;

import com.zaltenor.rfxplayer.share.IParrotStatusModel;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParrotStatusModel implements IParrotStatusModel
{

	private String id;
	private String action;
	private String rank;
	private String reminder;


	/**
	 * Parses a fixed sample reply; only exceptions are printed.
	 */
	public static void main(String[] args)
	{
		final String sample = ""
			+ "<?xml version=\"1.0\" encoding=\"ISO8859-1\" ?>"
			+ "<parrotStatus>"
			+ "<reqNum>0</reqNum>"
			+ "<i> <n>id</n> <v>1</v> <c>A2</c></i>"
			+ "<i> <n>action</n> <v>1</v> <c>ON</c></i>"
			+ "<i> <n>rank</n> <v>4/5</v></i>"
			+ "<i> <n>reminder</n> <v>ici tag de A2 on</v></i>"
			+ "</parrotStatus>";



		ParrotStatusModel model = new ParrotStatusModel();
		try
		{
			model.parser(sample);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
	}


	public void parser(String xmlString) throws IOException, SAXException, ParserConfigurationException
	{
		// Reset so that a key left out of this reply reads as an empty string rather than keeping
		// the previous reply's value.
		id = "";
		action = "";
		rank = "";
		reminder = "";

		final Document doc = ParserUtils.loadXMLFromString(xmlString);
		// optional, but recommended
		doc.getDocumentElement().normalize();

		// Top-level nodes of the document; only an element named parrotStatus is descended into.
		final NodeList nList = doc.getChildNodes();

		for (int temp = 0; temp < nList.getLength(); temp++)
		{

			final Node nNode = nList.item(temp);

			if ("parrotStatus".equals(nNode.getNodeName()))
			{
				parseLevel0(nNode.getChildNodes());
			}
		}
	}


	private void parseLevel0(NodeList childNodes)
	{
		for (int temp = 0; temp < childNodes.getLength(); temp++)
		{
			final Node nNode = childNodes.item(temp);

			if ("i".equals(nNode.getNodeName()))
			{
				parseLevel1(nNode.getChildNodes());
			}
		}
	}


	private void parseLevel1(NodeList childNodes)
	{
		String name = null;
		String value = null;
		String comment = null;
		// Whitespace between tags arrives as #text nodes, which match none of the names and are
		// skipped; if a tag repeats, its last occurrence wins.
		for (int temp = 0; temp < childNodes.getLength(); temp++)
		{
			final Node nNode = childNodes.item(temp);

			if ("n".equals(nNode.getNodeName()))
			{
				name = nNode.getTextContent();
			}

			if ("v".equals(nNode.getNodeName()))
			{
				value = nNode.getTextContent();
			}

			if ("c".equals(nNode.getNodeName()))
			{
				comment = nNode.getTextContent();
			}
		}

		// Exact, case-sensitive match; for the sample item with n=rank and v=4/5, rank becomes
		// "4/5". An item with n but no v sets the field to null.
		if ("id".equals(name))
		{
			id = value;
		}

		if ("action".equals(name))
		{
			action = value;
		}

		if ("rank".equals(name))
		{
			rank = value;
		}

		if ("reminder".equals(name))
		{
			reminder = value;
		}
	}


	@Override
	public String getId()
	{
		return id;
	}


	@Override
	public String getReminder()
	{
		return reminder;
	}


	@Override
	public String getRank()
	{
		return rank;
	}


	@Override
	public String getAction()
	{
		return action;
	}
}
