/*
 * Holds one radio band's settings as strings, filled by parse from the band's i items, each
 * pairing a name child with a v child. Fields whose name never appears stay null, since nothing
 * resets them.
 */
package com.zaltenor.rfxplayer.model.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadioModel
{

	private String frequency;
	private String selectivity;
	private String floorNoise;
	private String dspTrigger;
	private String rfLink;
	private String rfLinkTrigger;


	public String getFrequency()
	{
		return frequency;
	}


	public String getSelectivity()
	{
		return selectivity;
	}


	public String getFloorNoise()
	{
		return floorNoise;
	}


	public String getDspTrigger()
	{
		return dspTrigger;
	}


	public String getRfLink()
	{
		return rfLink;
	}


	public String getRfLinkTrigger()
	{
		return rfLinkTrigger;
	}


	/**
	 * Only direct i children of the band are read; other children are skipped.
	 */
	public void parse(NodeList childNodes)
	{
		for (int temp = 0; temp < childNodes.getLength(); temp++)
		{
			final Node nNode = childNodes.item(temp);

			if ("i".equals(nNode.getNodeName()))
			{
				parseLevel(nNode.getChildNodes());
			}
		}
	}


	private void parseLevel(NodeList childNodes)
	{
		String name = null;
		String value = null;
		String comment = null;
		for (int temp = 0; temp < childNodes.getLength(); temp++)
		{
			final Node nNode = childNodes.item(temp);

			// Keys come from a child named name here, not the n child used in ParrotStatusModel.
			if ("name".equals(nNode.getNodeName()))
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

		// Exact equals, so RFlink and RFlinkTrigger never match each other; an item named
		// Frequency with v 433920 stores "433920", and names such as sentFrames are ignored.
		if ("Frequency".equals(name))
		{
			frequency = value;
		}

		if ("Selectivity".equals(name))
		{
			selectivity = value;
		}

		if ("FloorNoise".equals(name))
		{
			floorNoise = value;
		}

		if ("DspTrigger".equals(name))
		{
			dspTrigger = value;
		}

		if ("RFlink".equals(name))
		{
			rfLink = value;
		}

		if ("RFlinkTrigger".equals(name))
		{
			rfLinkTrigger = value;
		}
	}
}
