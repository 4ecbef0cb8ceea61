/*
 * Turns a system-status XML string into protocol sets plus a firmware version and jamming value
 * held on this instance. parser clears earlier results, loads the string with ParserUtils, then
 * walks the tree in levels. parseLevel0 finds the systemStatus root. parseLevel1 routes
 * transmitter, receiver and repeater sections to their sets and "i" items to parseLevel2AtI.
 * parseLevel2 chooses the available or enabled set, and parseLevel3 fills it. Each parse reuses
 * the same fields, so the getters reflect only the most recent string.
 */
package com.zaltenor.rfxplayer.model.model;

import java.io.IOException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SystemModel {
	
	private final Set<String> transmitterAvailableProtocols = new HashSet<String>();
	private final Set<String> receiverAvailableProtocols = new HashSet<String>();
	private final Set<String> receiverEnabledProtocols = new HashSet<String>();
	private final Set<String> repeaterAvailableProtocols = new HashSet<String>();
	private final Set<String> repeaterEnabledProtocols = new HashSet<String>();
	private int reqNum;
	private String firmwareVersion = "";
	/**
	 * Stays empty unless a Jamming item carries a non-empty value.
	 */
	private Optional<String> jammingValue = Optional.empty();

	/**
	 * Runs parser on a built-in sample status string and prints the stack trace of any failure;
	 * the parsed results are not printed.
	 */
	public static void main(String args[]) {
		String xmlString = "<systemStatus><reqNum>0</reqNum><i> <n>Version</n> <v>1.24</v> <unit></unit> <c></c></i><i> <n>Jamming</n> <v>7</v> <unit></unit> <c></c></i><i> <n>Time</n> <v>463</v> <unit>s</unit> <c></c></i><i> <n>Mac</n> <v>0xFD0CBA71</v> <unit></unit> <c></c></i><i> <n>LBT</n> <v>16</v> <unit>dBm</unit> <c></c></i><i> <n>Factory</n> <v>1488874419</v> <unit></unit> <c></c></i><i> <n>ClusterID</n> <v>0</v> <unit></unit> <c></c></i><i> <n>RTdenials</n> <v>0</v> <unit></unit> <c></c></i><i> <n>MaskT</n> <v>0xFFFFFFFF</v> <unit></unit> <c></c></i><i> <n>MaskA</n> <v>0xFFFFFFFF</v> <unit></unit> <c></c></i><transmitter><available><p>VISONIC433</p><p>VISONIC868</p><p>CHACON</p><p>DOMIA</p><p>X10</p><p>X2D433</p><p>X2D868</p><p>X2DSHUTTER</p><p>X2DELEC</p><p>X2DGAS</p><p>RTS</p><p>BLYSS</p><p>PARROT</p><p>KD101</p><p>FS20</p></available></transmitter><receiver><available><p>X10</p><p>RTS</p><p>VISONIC</p><p>BLYSS</p><p>CHACON</p><p>OREGONV1</p><p>OREGONV2</p><p>OREGONV3/OWL</p><p>DOMIA</p><p>X2D</p><p>KD101</p><p>PARROT</p><p>TIC</p><p>FS20</p><p>JAMMING</p></available></receiver><receiver><enabled><p>X10</p><p>RTS</p><p>VISONIC</p><p>BLYSS</p><p>CHACON</p><p>OREGONV1</p><p>OREGONV2</p><p>OREGONV3/OWL</p><p>DOMIA</p><p>X2D</p><p>KD101</p><p>PARROT</p><p>TIC</p><p>FS20</p><p>JAMMING</p></enabled></receiver><repeater><available><p>X10</p><p>RTS</p><p>VISONIC</p><p>BLYSS</p><p>CHACON</p><p>OREGONV1</p><p>OREGONV2</p><p>OREGONV3/OWL</p><p>DOMIA</p><p>X2D</p><p>KD101</p><p>PARROT</p><p>TIC</p><p>FS20</p></available></repeater><repeater><enabled><p>X10</p><p>RTS</p><p>VISONIC</p><p>BLYSS</p><p>CHACON</p><p>OREGONV1</p><p>OREGONV2</p><p>OREGONV3/OWL</p><p>DOMIA</p><p>X2D</p><p>KD101</p><p>PARROT</p><p>TIC</p><p>FS20</p></enabled></repeater></systemStatus>";

		SystemModel sm = new SystemModel();
		try {
			sm.parser(xmlString);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	public SystemModel() {
	}

	public void parser(String xmlString)
			throws IOException, SAXException, ParserConfigurationException {
		// 1/ Clear structure
		clear();
		// 2/ Parse XMLString
		Document doc = ParserUtils.loadXMLFromString(xmlString);

		// Merges adjacent text nodes under the root before the walk reads text content.
		doc.getDocumentElement().normalize();

		// Takes the Document's own children rather than the root element, so parseLevel0 matches
		// the root by name; a root with any other name leaves every field cleared.
		NodeList nList = doc.getChildNodes();

		parseLevel0(nList);
	}

	private void parseLevel0(NodeList nList) {
		for (int temp = 0; temp < nList.getLength(); temp++) {

			Node nNode = nList.item(temp);

			if ("systemStatus".equals(nNode.getNodeName())) {
				parseLevel1(nNode.getChildNodes());
			}
		}
	}

	/**
	 * Scans one item's children for n and v text; if either appears twice, the later one wins.
	 * Whitespace text nodes between them are named #text and fall through both tests.
	 */
	private void parseLevel2AtI(NodeList nList) {
		// String name
		String name = null;
		// String value
		String value = null;
		String comment = null;
		for (int temp = 0; temp < nList.getLength(); temp++) {
			Node nNode = nList.item(temp);
			if ("n".equals(nNode.getNodeName())) {
				name = nNode.getTextContent();
			} else if ("v".equals(nNode.getNodeName())) {
				value = nNode.getTextContent();
			}
		}
		// For example, n "Version" with v "1.24" sets firmwareVersion to "1.24". If the item has
		// no v child, value stays null and firmwareVersion becomes null, not the empty string set
		// by clear.
		if("Version".equals(name)){
			firmwareVersion = value;
		}
		if("Jamming".equals(name)){
			// An empty v keeps the empty Optional from clear, so callers can tell "no reading"
			// from a value.
			if (value != null && !value.isEmpty()){
				jammingValue = Optional.of(value);
			}
		}
	}

	private void parseLevel1(NodeList nList) {
		for (int temp = 0; temp < nList.getLength(); temp++) {
			// Reset for each child so one section's target sets never leak into the next. A
			// transmitter leaves the enabled target null.
			Set<String> availableStringProtocols = null;
			Set<String> enabledStringProtocols = null;
			Node nNode = nList.item(temp);
			// Sections with the same name add into the same field sets. The sample's two receiver
			// elements, one holding available and one holding enabled, both fill receiver sets.
			if ("transmitter".equals(nNode.getNodeName())) {
				availableStringProtocols = transmitterAvailableProtocols;
			} else if ("receiver".equals(nNode.getNodeName())) {
				availableStringProtocols = receiverAvailableProtocols;
				enabledStringProtocols = receiverEnabledProtocols;
			} else if ("repeater".equals(nNode.getNodeName())) {
				availableStringProtocols = repeaterAvailableProtocols;
				enabledStringProtocols = repeaterEnabledProtocols;
			} else {
				if ("i".equals(nNode.getNodeName())) {
					// Parse level 2 at "i"
					parseLevel2AtI(nNode.getChildNodes());
				}
				// Other nodes are skipped
				continue;
			}
			parseLevel2(nNode.getChildNodes(), availableStringProtocols, enabledStringProtocols);
		}
	}

	private void parseLevel2(NodeList nList, Set<String> availableStringProtocols,
			Set<String> enabledStringProtocols) {
		for (int temp = 0; temp < nList.getLength(); temp++) {
			Set<String> stringProtocols = null;
			Node nNode = nList.item(temp);
			// Only available and enabled children pick a target set. Other names, including
			// whitespace text nodes, are skipped.
			if ("available".equals(nNode.getNodeName())) {
				stringProtocols = availableStringProtocols;
			} else if ("enabled".equals(nNode.getNodeName())) {
				stringProtocols = enabledStringProtocols;
			} else {
				// Skip it at the moment
				continue;
			}
			parseLevel3(nNode.getChildNodes(), stringProtocols);
		}
	}

	/**
	 * Adds each child node's text regardless of its name. Repeated protocol names collapse because
	 * the target is a Set.
	 */
	private void parseLevel3(NodeList nList, Set<String> stringProtocols) {
		for (int temp = 0; temp < nList.getLength(); temp++) {

			Node nNode = nList.item(temp);
			stringProtocols.add(nNode.getTextContent());
		}
	}

	/**
	 * parser calls this first, so a second parse replaces the earlier results instead of merging
	 * with them.
	 */
	private void clear() {
		transmitterAvailableProtocols.clear();
		receiverAvailableProtocols.clear();
		receiverEnabledProtocols.clear();
		repeaterAvailableProtocols.clear();
		repeaterEnabledProtocols.clear();
		firmwareVersion = "";
		jammingValue = Optional.empty();
	}

	/**
	 * Returns the field itself, not a copy, so a later parser call clears and refills the set the
	 * caller already holds.
	 */
	public Set<String> getTransmitterAvailableProtocols() {
		return transmitterAvailableProtocols;
	}

	public Set<String> getReceiverAvailableProtocols() {
		return receiverAvailableProtocols;
	}

	public Set<String> getReceiverEnabledProtocols() {
		return receiverEnabledProtocols;
	}

	public Set<String> getRepeaterAvailableProtocols() {
		return repeaterAvailableProtocols;
	}

	public Set<String> getRepeaterEnabledProtocols() {
		return repeaterEnabledProtocols;
	}

	/**
	 * The value set here lasts only until the next parser call, which resets it through clear.
	 */
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	
	public Optional<String> getJammingValue(){
		return jammingValue;
	}
}
