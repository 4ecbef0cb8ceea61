/*
 * Checks what the program shows once connected: five tabs, the Reception label in the current
 * language, and system, frequency, protocol and jamming fields filled from the status replies.
 * Those fields fill in after start, so the test waits for them before asserting.
 */
package com.zaltenor.rfxplayer.view.fxml.controller;

import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.fx;
import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.main;
import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltenor.rfxplayer.share.Utils;

import java.util.Arrays;

import javafx.scene.control.CheckBox;

import org.junit.Test;

/**
 * Start and connect: the program finds the stand-in and shows its tabs filled from the status.
 */
public class StartTest {

	@Test
	public void connectsAndShowsTabsFromStatus() {
		MainController main = main();
		assertEquals(5, (int) fx(() -> main.tabPane.getTabs().size()));
		assertEquals(Utils.getLangValue("Reception"), fx(() -> main.receptionTabText.getText()));

		// Any label text ending in the 1.24 firmware version passes.
		waitFor("firmware version", () -> main.getSystemTabController().firmwareVersionText.getText().endsWith("1.24"));
		ReceptionController reception = main.receptionTabController;
		// The frequency combos show the value together with a description. The test expects 433920
		// and 868950 to come out as these two entries.
		waitFor("frequencies", () -> fx(() -> "433920 - Most devices".equals(reception.frequencyL.getValue())
				&& "868950 - EU Visonic".equals(reception.frequencyH.getValue())));
		// Each of these four boxes must be both ticked and enabled once the status has been read.
		for (CheckBox box : Arrays.asList(reception.x10, reception.oregonv3, reception.fs20, reception.jamming)) {
			assertTrue(fx(() -> box.isSelected()));
			assertFalse(fx(() -> box.isDisabled()));
		}
		assertEquals("7", fx(() -> main.getSystemTabController().jamming.getValue()));
	}
}
