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


	public void parse(NodeList childNodes)
	{
		for (int temp = 0; temp < childNodes.getLength(); temp++)
		{
			final Node nNode = childNodes.item(temp);

			final String i = "i";
			if (i.equals(nNode.getNodeName()))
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

			final String _n = "name";
			if (_n.equals(nNode.getNodeName()))
			{
				name = nNode.getTextContent();
			}

			final String _v = "v";
			if (_v.equals(nNode.getNodeName()))
			{
				value = nNode.getTextContent();
			}

			final String _c = "c";
			if (_c.equals(nNode.getNodeName()))
			{
				comment = nNode.getTextContent();
			}
		}

		final String _frequency = "Frequency";
		if (_frequency.equals(name))
		{
			frequency = value;
		}

		final String _selectivity = "Selectivity";
		if (_selectivity.equals(name))
		{
			selectivity = value;
		}

		final String _floorNoise = "FloorNoise";
		if (_floorNoise.equals(name))
		{
			floorNoise = value;
		}

		final String _dspTrigger = "DspTrigger";
		if (_dspTrigger.equals(name))
		{
			dspTrigger = value;
		}

		final String _rfLink = "RFlink";
		if (_rfLink.equals(name))
		{
			rfLink = value;
		}

		final String _rfLinkTrigger = "RFlinkTrigger";
		if (_rfLinkTrigger.equals(name))
		{
			rfLinkTrigger = value;
		}
	}
}
