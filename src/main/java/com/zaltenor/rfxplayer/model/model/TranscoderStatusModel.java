/*
 * Parses a transcoder status XML message into fifteen string fields and exposes them through the
 * read-only getters of ITranscoderStatusModel. parser resets every field and loads the text
 * through ParserUtils. It then walks the transcoderStatus root, and parseLevel0 passes each i item
 * to parseLevel1, which pairs the item's n name with its v value and c text and stores one of them
 * by name. Fields keep the last parsed message until parser runs again. A main method parses a
 * sample message.
 */
package com.zaltenor.rfxplayer.model.model;

import com.zaltenor.rfxplayer.share.ITranscoderStatusModel;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TranscoderStatusModel implements ITranscoderStatusModel{
	
	/**
	 * Fields start as empty strings, so getters return "" before any parse. After a parse a field
	 * can hold null if its item lacks the v or c element that field reads.
	 */
	private String entry = "";
	private String rank = "";
	private String reminder = "";
	private String inputProtocol = "";
	private String inputSubtype = "";
	/**
	 * inputId keeps the item's c label and inputIdValue its v number, e.g. "D8" and "55" for
	 * <v>55</v> <c>D8</c>.
	 */
	private String inputId = "";
	private String inputIdValue = "";
	private String inputQualifier = "";
	private String outputProtocol = "";
	private String outputId = "";
	private String outputIdValue = "";
	private String outputAction = "";
	private String outputDimValue = "";
	private String outputBurst = "";
	private String outputQualifier = "";
	
	public static void main(String args[]){
		String xmlString = "<?xml version=\"1.0\" encoding=\"ISO8859-1\" ?>"
				+ "<transcoderStatus>"
				+ "<reqNum>0</reqNum>"
				+ "<i> <n>entry</n> <v>23</v></i>"
				+ "<i> <n>rank</n> <v>1/3</v></i>"
				+ "<i> <n>reminder</n> <v>My comment</v></i>"
				+ "<i> <n>inputProtocol</n> <v>1</v> <c>X10</c></i>"
				+ "<i> <n>inputSubtype</n> <v>0</v></i>"
				+ "<i> <n>inputId</n> <v>55</v> <c>D8</c></i>"
				+ "<i> <n>inputQualifier</n> <v>0</v></i>"
				+ "<i><n>outputProtocol</n> <v>11</v> <c>RTS</c></i>"
				+ "<i> <n>outputId</n> <v>22</v> <c>B7</c></i>"
				+ "<i> <n>outputAction</n> <v>1</v> <c>ON</c></i>"
				+ "<i> <n>outputDimValue</n> <v>0</v></i>"
				+ "<i> <n>outputBurst</n> <v>0</v></i>"
				+ "<i> <n>outputQualifier</n> <v>0</v></i>"
				+ "</transcoderStatus>";
		// This assignment replaces the first sample, so only this second message is parsed.
		xmlString = "<?xml version=\"1.0\" encoding=\"ISO8859-1\" ?>"
				+ "<transcoderStatus>"
				+ "<reqNum>0</reqNum>"
				+ "<i> <n>entry</n> <v>23</v></i>"
				+ "<i> <n>rank</n> <v>4/6</v></i>"
				+ "<i> <n>reminder</n> <v>My reminder entry23</v></i>"
				+ "<i> <n>inputProtocol</n> <v>1</v> <c>X10</c></i>"
				+ "<i> <n>inputSubtype</n> <v>2</v></i>"
				+ "<i> <n>inputId</n> <v>235</v> <c>O12</c></i>"
				+ "<i> <n>inputQualifier</n> <v>3</v></i>"
				+ "<i> <n>outputProtocol</n> <v>11</v> <c>RTS</c></i>"
				+ "<i> <n>outputId</n> <v>22</v> <c>B7</c></i>"
				+ "<i> <n>outputAction</n> <v>1</v> <c>ON</c></i>"
				+ "<i> <n>outputDimValue</n> <v>43</v></i>"
				+ "<i> <n>outputBurst</n> <v>11</v></i>"
				+ "<i> <n>outputQualifier</n> <v>9</v></i>"
				+ "</transcoderStatus>";
		// The parsed result is not read afterwards; any exception is printed and main returns
		// normally.
		TranscoderStatusModel tsm = new TranscoderStatusModel();
		try {
			tsm.parser(xmlString);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	public TranscoderStatusModel() {
	}
	
	/**
	 * Every field is reset first so that an item absent from this message reads as "" instead of
	 * keeping the previous message's value. Any exception from loading propagates after the reset,
	 * leaving all fields empty.
	 */
	public void parser(String xmlString) throws IOException, SAXException, ParserConfigurationException{
		// 1/ Clear structure
		entry = "";
		rank = "";
		reminder = "";
		inputProtocol = "";
		inputSubtype = "";
		inputId = "";
		inputIdValue = "";
		inputQualifier = "";
		outputProtocol = "";
		outputId = "";
		outputIdValue = "";
		outputAction = "";
		outputDimValue = "";
		outputBurst = "";
		outputQualifier = "";
		// 2/ Parse XMLString
		Document doc = ParserUtils.loadXMLFromString(xmlString);

		// Normalizing merges adjacent text nodes under the root so getTextContent returns whole
		// values; whitespace between elements stays as text nodes, which the name checks below
		// skip.
		doc.getDocumentElement().normalize();

		// The document's children include the root element; a root not named transcoderStatus is
		// ignored, leaving all fields empty without any error.
		NodeList nList = doc.getChildNodes();
		for(int temp = 0; temp < nList.getLength(); temp++){

			Node nNode = nList.item(temp);

			if ("transcoderStatus".equals(nNode.getNodeName())){
				parseLevel0(nNode.getChildNodes());
			}
		}
	}	

	/**
	 * Only i elements are handed on; reqNum and whitespace text nodes fall through.
	 */
	private void parseLevel0(NodeList nList){
		for (int temp = 0; temp < nList.getLength(); temp++) {

			Node nNode = nList.item(temp);

			if ("i".equals(nNode.getNodeName())){
				parseLevel1(nNode.getChildNodes());
			}		
		}
	}

	/**
	 * name, value and comment start null, and when an item repeats n, v or c the last one wins. An
	 * item whose name matches none of the branches below changes nothing, and a later item with
	 * the same name overwrites an earlier one.
	 */
	private void parseLevel1(NodeList nList){
		// String name
		String name = null;
		// String value
		String value = null;
		String comment = null;
		for (int temp = 0; temp < nList.getLength(); temp++) {

			Node nNode = nList.item(temp);

			if("n".equals(nNode.getNodeName())){
				name = nNode.getTextContent();
			}
			else if("v".equals(nNode.getNodeName())){
				value = nNode.getTextContent();
			}
			else if("c".equals(nNode.getNodeName())){
				comment = nNode.getTextContent();
			}
		}
		// Save data from receiver in structure
		if("entry".equals(name)){
			entry = value;
		}
		else if("rank".equals(name)){
			rank = value;
		}
		else if("reminder".equals(name)){
			reminder = value;
		}
		else if("inputProtocol".equals(name)){
			// Protocol fields store the c text rather than the numeric v, e.g. <v>11</v>
			// <c>RTS</c> stores "RTS".
			inputProtocol = comment;
		}
		else if("inputSubtype".equals(name)){
			inputSubtype = value;
		}
		else if("inputId".equals(name)){
			// Both parts of the id are kept: the c label here and the v number in inputIdValue.
			inputId = comment;
			inputIdValue = value;
		}
		else if("inputQualifier".equals(name)){
			inputQualifier = value;
		}
		else if("outputProtocol".equals(name)){
			outputProtocol = comment;
		}
		else if("outputId".equals(name)){
			// As for inputId, e.g. <v>22</v> <c>B7</c> gives outputId "B7" and outputIdValue "22".
			outputId = comment;
			outputIdValue = value;
		}
		else if("outputAction".equals(name)){
			// The action keeps its c label, so <v>1</v> <c>ON</c> stores "ON", not "1".
			outputAction = comment;
		}
		else if("outputDimValue".equals(name)){
			outputDimValue = value;
		}
		else if("outputBurst".equals(name)){
			outputBurst = value;
		}
		else if("outputQualifier".equals(name)){
			outputQualifier = value;
		}
	}

	/** 
	 * @return the entry
	 */
	@Override
	public String getEntry() {
		// Each getter returns the field as parser last left it: "" when the item was absent, null
		// when the item lacked the element its field reads.
		return entry;
	}

	/**
	 * @return the rank
	 */
	@Override
	public String getRank() {
		return rank;
	}

	/**
	 * @return the reminder
	 */
	@Override
	public String getReminder() {
		return reminder;
	}

	/**
	 * @return the inputProtocol
	 */
	@Override
	public String getInputProtocol() {
		return inputProtocol;
	}

	/**
	 * @return the inputSubtype
	 */
	@Override
	public String getInputSubtype() {
		return inputSubtype;
	}

	/**
	 * @return the inputId
	 */
	@Override
	public String getInputId() {
		return inputId;
	}

	/**
	 * @return the inputIdValue
	 */
	@Override
	public String getInputIdValue() {
		return inputIdValue;
	}

	/**
	 * @return the inputQualifier
	 */
	@Override
	public String getInputQualifier() {
		return inputQualifier;
	}

	/**
	 * @return the outputProtocol
	 */
	@Override
	public String getOutputProtocol() {
		return outputProtocol;
	}

	/**
	 * @return the outputId
	 */
	@Override
	public String getOutputId() {
		return outputId;
	}

	/**
	 * @return the outputIdValue
	 */
	@Override
	public String getOutputIdValue() {
		return outputIdValue;
	}

	/**
	 * @return the outputAction
	 */
	@Override
	public String getOutputAction() {
		return outputAction;
	}

	/**
	 * @return the outputDimValue
	 */
	@Override
	public String getOutputDimValue() {
		return outputDimValue;
	}

	/**
	 * @return the outputBurst
	 */
	@Override
	public String getOutputBurst() {
		return outputBurst;
	}

	/**
	 * @return the outputQualifier
	 */
	@Override
	public String getOutputQualifier() {
		return outputQualifier;
	}
	
}
