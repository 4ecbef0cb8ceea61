/*
 * Feeds fixed XML status replies to SystemModel, RadiosModel, TranscoderStatusModel and
 * ParrotStatusModel through their parser method, then checks what their getters return. Each test
 * builds a fresh model, calls parser once and only then reads the getters, so values never carry
 * over from an earlier parse. The samples cover three layouts: name and value items, bands of
 * items, and items that carry both a numeric value and a label. The last test checks that
 * malformed XML makes parser throw SAXException instead of returning quietly with empty fields.
 */
package com.zaltenor.rfxplayer.model.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * The status parsers, on the samples their classes' main methods hold.
 */
public class ParsersTest {

	/**
	 * No XML declaration here, so the parser has to accept a bare root. Items use n for the name
	 * and v for the value. The transmitter block lists 15 protocols, in the same order as
	 * Constants.PROTOCOLS. Both receiver blocks list the same 15 names, ending with JAMMING. Both
	 * repeater blocks list 14 names, without JAMMING.
	 */
	private static final String SYSTEM = "<systemStatus><reqNum>0</reqNum><i> <n>Version</n> <v>1.24</v> <unit></unit> <c></c></i><i> <n>Jamming</n> <v>7</v> <unit></unit> <c></c></i><i> <n>Time</n> <v>463</v> <unit>s</unit> <c></c></i><i> <n>Mac</n> <v>0xFD0CBA71</v> <unit></unit> <c></c></i><i> <n>LBT</n> <v>16</v> <unit>dBm</unit> <c></c></i><i> <n>Factory</n> <v>1488874419</v> <unit></unit> <c></c></i><i> <n>ClusterID</n> <v>0</v> <unit></unit> <c></c></i><i> <n>RTdenials</n> <v>0</v> <unit></unit> <c></c></i><i> <n>MaskT</n> <v>0xFFFFFFFF</v> <unit></unit> <c></c></i><i> <n>MaskA</n> <v>0xFFFFFFFF</v> <unit></unit> <c></c></i><transmitter><available><p>VISONIC433</p><p>VISONIC868</p><p>CHACON</p><p>DOMIA</p><p>X10</p><p>X2D433</p><p>X2D868</p><p>X2DSHUTTER</p><p>X2DELEC</p><p>X2DGAS</p><p>RTS</p><p>BLYSS</p><p>PARROT</p><p>KD101</p><p>FS20</p></available></transmitter><receiver><available><p>X10</p><p>RTS</p><p>VISONIC</p><p>BLYSS</p><p>CHACON</p><p>OREGONV1</p><p>OREGONV2</p><p>OREGONV3/OWL</p><p>DOMIA</p><p>X2D</p><p>KD101</p><p>PARROT</p><p>TIC</p><p>FS20</p><p>JAMMING</p></available></receiver><receiver><enabled><p>X10</p><p>RTS</p><p>VISONIC</p><p>BLYSS</p><p>CHACON</p><p>OREGONV1</p><p>OREGONV2</p><p>OREGONV3/OWL</p><p>DOMIA</p><p>X2D</p><p>KD101</p><p>PARROT</p><p>TIC</p><p>FS20</p><p>JAMMING</p></enabled></receiver><repeater><available><p>X10</p><p>RTS</p><p>VISONIC</p><p>BLYSS</p><p>CHACON</p><p>OREGONV1</p><p>OREGONV2</p><p>OREGONV3/OWL</p><p>DOMIA</p><p>X2D</p><p>KD101</p><p>PARROT</p><p>TIC</p><p>FS20</p></available></repeater><repeater><enabled><p>X10</p><p>RTS</p><p>VISONIC</p><p>BLYSS</p><p>CHACON</p><p>OREGONV1</p><p>OREGONV2</p><p>OREGONV3/OWL</p><p>DOMIA</p><p>X2D</p><p>KD101</p><p>PARROT</p><p>TIC</p><p>FS20</p></enabled></repeater></systemStatus>";

	/**
	 * Items in this reply use name instead of n. The two band blocks come in the order 433920 then
	 * 868950, and the test reads the first as the low band and the second as the high band.
	 */
	private static final String RADIO = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><radioStatus><reqNum>0</reqNum>"
			+ "<band><i> <name>Frequency</name> <v>433920</v> <unit>Khz</unit> <c> Adapted to most 433Mhz devices</c></i><i> <name>Selectivity</name> <v>0</v> <unit></unit> <c> Default value</c></i><i> <name>FloorNoise</name> <v>-108</v> <unit>dBm</unit> <c> Very small noise</c></i><i> <name>DspTrigger</name> <v>8</v> <unit>dBm</unit> <c></c></i><i> <name>RFlink</name> <v>1</v> <unit></unit> <c> Enabled</c></i><i> <name>RFlinkTrigger</name> <v>12</v> <unit>dBm</unit> <c></c></i></band>"
			+ "<band><i> <name>Frequency</name> <v>868950</v> <unit>Khz</unit> <c> Adapted to Visonic/Meian devices</c></i><i> <name>Selectivity</name> <v>0</v> <unit></unit> <c> Default value</c></i><i> <name>FloorNoise</name> <v>-108</v> <unit>dBm</unit> <c> Very small noise</c></i><i> <name>DspTrigger</name> <v>6</v> <unit>dBm</unit> <c></c></i><i> <name>RFlink</name> <v>1</v> <unit></unit> <c> Enabled</c></i><i> <name>RFlinkTrigger</name> <v>10</v> <unit>dBm</unit> <c></c></i></band>"
			+ "</radioStatus>";

	@Test
	public void systemStatusGivesProtocolsVersionAndJamming() throws Exception {
		SystemModel model = new SystemModel();
		model.parser(SYSTEM);
		// 15 is the number of p elements in the transmitter available block, so a dropped or
		// doubled entry fails here.
		assertEquals(15, model.getTransmitterAvailableProtocols().size());
		assertTrue(model.getTransmitterAvailableProtocols().containsAll(Arrays.asList("VISONIC433", "X2DSHUTTER", "FS20")));
		assertTrue(model.getReceiverAvailableProtocols().contains("JAMMING"));
		// The sample gives the receiver available and enabled blocks the same names, so both
		// getters must come out equal.
		assertEquals(model.getReceiverAvailableProtocols(), model.getReceiverEnabledProtocols());
		assertTrue(model.getRepeaterEnabledProtocols().contains("OREGONV3/OWL"));
		// JAMMING appears only in the receiver blocks. Finding it in a repeater list would mean
		// entries from one block leaked into another.
		assertFalse(model.getRepeaterAvailableProtocols().contains("JAMMING"));
		assertEquals("1.24", model.getFirmwareVersion());
		// The jamming value comes back wrapped (get here, isPresent below) because a reply may
		// lack that item.
		assertEquals("7", model.getJammingValue().get());

		model = new SystemModel();
		// The removed text must match the sample exactly, spaces included. If it did not, nothing
		// would be removed and the isPresent check would fail.
		model.parser(SYSTEM.replace("<i> <n>Jamming</n> <v>7</v> <unit></unit> <c></c></i>", ""));
		assertFalse(model.getJammingValue().isPresent());
	}

	@Test
	public void radioStatusGivesLowAndHighBands() throws Exception {
		RadiosModel model = new RadiosModel();
		model.parser(RADIO);
		RadioModel low = model.getLowRadioModel();
		// The expected list follows the order of the getter calls, not the order of the XML.
		// Frequency 433920, floor noise -108, selectivity 0, DSP trigger 8, RF link 1, link
		// trigger 12, all from the first band.
		assertEquals(Arrays.asList("433920", "-108", "0", "8", "1", "12"), Arrays.asList(low.getFrequency(),
				low.getFloorNoise(), low.getSelectivity(), low.getDspTrigger(), low.getRfLink(), low.getRfLinkTrigger()));
		RadioModel high = model.getHighRadioModel();
		// The high band's DSP trigger 6 and link trigger 10 differ from the low band's 8 and 12,
		// so these values show that the second block was read on its own.
		assertEquals(Arrays.asList("868950", "6", "10"), Arrays.asList(high.getFrequency(), high.getDspTrigger(),
				high.getRfLinkTrigger()));
	}

	@Test
	public void transcoderStatusGivesIdCodeAndNumber() throws Exception {
		TranscoderStatusModel model = new TranscoderStatusModel();
		model.parser("<?xml version=\"1.0\" encoding=\"ISO8859-1\" ?><transcoderStatus><reqNum>0</reqNum>"
				+ "<i> <n>entry</n> <v>23</v></i><i> <n>rank</n> <v>4/6</v></i><i> <n>reminder</n> <v>My reminder entry23</v></i>"
				+ "<i> <n>inputProtocol</n> <v>1</v> <c>X10</c></i><i> <n>inputSubtype</n> <v>2</v></i>"
				+ "<i> <n>inputId</n> <v>235</v> <c>O12</c></i><i> <n>inputQualifier</n> <v>3</v></i>"
				+ "<i> <n>outputProtocol</n> <v>11</v> <c>RTS</c></i><i> <n>outputId</n> <v>22</v> <c>B7</c></i>"
				+ "<i> <n>outputAction</n> <v>1</v> <c>ON</c></i><i> <n>outputDimValue</n> <v>43</v></i>"
				+ "<i> <n>outputBurst</n> <v>11</v></i><i> <n>outputQualifier</n> <v>9</v></i></transcoderStatus>");
		// entry has no c element, so the getter gives the v text 23.
		assertEquals("23", model.getEntry());
		// For items that have both, the plain getters give the c label and the Value getters give
		// the numeric v. For example, inputId gives O12 and getInputIdValue gives 235.
		assertEquals("X10", model.getInputProtocol());
		assertEquals("O12", model.getInputId());
		assertEquals("235", model.getInputIdValue());
		assertEquals("RTS", model.getOutputProtocol());
		assertEquals("B7", model.getOutputId());
		assertEquals("22", model.getOutputIdValue());
		assertEquals("ON", model.getOutputAction());
		assertEquals("43", model.getOutputDimValue());
	}

	@Test
	public void parrotStatusGivesReminder() throws Exception {
		ParrotStatusModel model = new ParrotStatusModel();
		model.parser("<?xml version=\"1.0\" encoding=\"ISO8859-1\" ?><parrotStatus><reqNum>0</reqNum>"
				+ "<i> <n>id</n> <v>1</v> <c>A2</c></i><i> <n>action</n> <v>1</v> <c>ON</c></i>"
				+ "<i> <n>rank</n> <v>4/5</v></i><i> <n>reminder</n> <v>ici tag de A2 on</v></i></parrotStatus>");
		// A reminder containing spaces comes back whole.
		assertEquals("ici tag de A2 on", model.getReminder());
		// getId gives the v text 1, not the A2 label in c. Rank 4/5 stays as text.
		assertEquals("1", model.getId());
		assertEquals("4/5", model.getRank());
	}

	@Test(expected = SAXException.class)
	public void malformedReplyRaisesSaxException() throws Exception {
		// Both the root and the i element are left unclosed, so the XML parser fails and parser
		// lets its SAXException through.
		new SystemModel().parser("<systemStatus><reqNum>0</reqNum><i>");
	}
}
