/*
 * Parses a radioStatus XML reply into two RadioModel instances, one per band element. parser loads
 * the document and parseLevel0 finds the radioStatus root. parseLevel1 then builds a fresh
 * RadioModel for each band and assigns it by position. The getters return whatever models the
 * latest parse, or an earlier one, left in place.
 */
package com.zaltenor.rfxplayer.model.model;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RadiosModel
{

	private RadioModel lowRadioModel;
	private RadioModel highRadioModel;


	/**
	 * Parses a fixed two-band sample: the first band (Frequency 433920) becomes the low model, the
	 * second (868950) the high one. Only exceptions are printed.
	 */
	public static void main(String[] args)
	{
		final String sample = ""
			+ "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
			+ "<radioStatus>"
			+ "<reqNum>0</reqNum>"
			+ "<band><i> <name>Frequency</name> <v>433920</v> <unit>Khz</unit> <c> Adapted to most 433Mhz devices</c></i><i> <name>Selectivity</name> <v>0</v> <unit></unit> <c> Default value</c></i><i> <name>FloorNoise</name> <v>-108</v> <unit>dBm</unit> <c> Very small noise</c></i><i> <name>DspTrigger</name> <v>8</v> <unit>dBm</unit> <c></c></i><i> <name>RFlink</name> <v>1</v> <unit></unit> <c> Enabled</c></i><i> <name>RFlinkTrigger</name> <v>12</v> <unit>dBm</unit> <c></c></i><i> <name>sentFrames</name> <v>0</v> <unit></unit> <c></c></i><i> <name>discardedFrames</name> <v>0</v> <unit></unit> <c></c></i><i> <name>authorizedUsage</name> <v>3600000</v> <unit>ms/h</unit> <c> upon ETSI EN 300 220-1</c></i><i> <name>remainingUsage</name> <v>3600000</v> <unit>ms</unit> <c></c></i></band>"
			+ "<band><i> <name>Frequency</name> <v>868950</v> <unit>Khz</unit> <c> Adapted to Visonic/Meian devices</c></i><i> <name>Selectivity</name> <v>0</v> <unit></unit> <c> Default value</c></i><i> <name>FloorNoise</name> <v>-108</v> <unit>dBm</unit> <c> Very small noise</c></i><i> <name>DspTrigger</name> <v>6</v> <unit>dBm</unit> <c></c></i><i> <name>RFlink</name> <v>1</v> <unit></unit> <c> Enabled</c></i><i> <name>RFlinkTrigger</name> <v>10</v> <unit>dBm</unit> <c></c></i><i> <name>sentFrames</name> <v>0</v> <unit></unit> <c></c></i><i> <name>discardedFrames</name> <v>0</v> <unit></unit> <c></c></i><i> <name>authorizedUsage</name> <v>3600</v> <unit>ms/h</unit> <c> upon ETSI EN 300 220-1</c></i><i> <name>remainingUsage</name> <v>3600</v> <unit>ms</unit> <c></c></i></band>"
			+ "</radioStatus>";



		RadiosModel model = new RadiosModel();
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


	/**
	 * Fields are not cleared first: a reply with no band keeps both previous models, and a reply
	 * with one band keeps the previous high model.
	 */
	public void parser(String xmlString) throws IOException, SAXException, ParserConfigurationException
	{
		final Document doc = ParserUtils.loadXMLFromString(xmlString);
		// optional, but recommended
		doc.getDocumentElement().normalize();

		final NodeList nList = doc.getChildNodes();

		parseLevel0(nList);
	}


	private void parseLevel0(NodeList childNodes)
	{
		// Only a top-level element named radioStatus is descended into.
		for (int temp = 0; temp < childNodes.getLength(); temp++)
		{
			final Node nNode = childNodes.item(temp);

			if ("radioStatus".equals(nNode.getNodeName()))
			{
				parseLevel1(nNode.getChildNodes());
			}
		}
	}


	private void parseLevel1(NodeList childNodes)
	{
		// Counts band elements in document order; it is local, so every reply starts again from
		// the low band.
		int bandIndex = 0;
		for (int temp = 0; temp < childNodes.getLength(); temp++)
		{
			final Node nNode = childNodes.item(temp);

			if ("band".equals(nNode.getNodeName()))
			{
				RadioModel radioModel = new RadioModel();
				// Each band is parsed into a new instance, so no value carries over from another
				// band.
				radioModel.parse(nNode.getChildNodes());

				// first band is the low one, any later band the high one
				if (bandIndex == 0)
					lowRadioModel = radioModel;
				else
					highRadioModel = radioModel;

				// With three bands, the third overwrites the second as the high model.
				bandIndex++;
			}

		}
	}


	/**
	 * Returns null until a parse has found at least one band.
	 */
	public RadioModel getLowRadioModel()
	{
		return lowRadioModel;
	}


	public RadioModel getHighRadioModel()
	{
		return highRadioModel;
	}
}
