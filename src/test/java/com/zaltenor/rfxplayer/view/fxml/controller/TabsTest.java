/*
 * Drives each tab's controller handlers on the shared running program and checks the serial
 * traffic with assertSends. That helper waits for a command after the action and fails unless it
 * appears exactly once, so a single action that sends twice also fails. Because the program
 * outlives each test, the reception test puts back what it changed. Transcoder and parrot entries
 * are saved first and then read back by selecting them again and waiting for the fields to fill.
 */
package com.zaltenor.rfxplayer.view.fxml.controller;

import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.assertSends;
import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.fx;
import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.main;
import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltenor.rfxplayer.share.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.scene.control.CheckBox;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;

import org.junit.Test;

/**
 * The jobs of the System, Reception, Transcoder, Parrot and Emission tabs and of the Repeater menu,
 * driven through their controllers' own handlers on the running program.
 */
public class TabsTest {

	@Test
	public void systemTabSendsCommandsAndRefreshReadsStatusBack() {
		SystemController system = main().getSystemTabController();
		// The current length is taken so that the reply search below skips text already shown.
		int shown = fx(() -> system.getTextArea().getLength());
		fx(() -> {
			system.command.setText("HELLO");
			system.commandAction(null);
		});
		waitFor("the reply in the System text",
				() -> fx(() -> system.getTextArea().getText().indexOf("ZIA--Welcome to Zaltenor Dongle", shown) >= 0));
		// The command field must be empty once it has been sent.
		assertEquals("", fx(() -> system.command.getText()));

		// Selecting a combo value sends the command right away. The exactly-once check means the
		// selection must not also fire from a second listener.
		assertSends("FORMAT XML", () -> system.format.getSelectionModel().select("XML"));
		assertSends("JAMMING 3", () -> system.jamming.getSelectionModel().select("3"));
		assertSends("FACTORYRESET", () -> system.resetButton.fire());
		assertSends("FACTORYRESET FULL", () -> system.fullResetButton.fire());
		fx(() -> system.handleRefreshClick(null));
		// Refresh reads the value from the status reply. The test expects 7 there, not the 3
		// selected above.
		waitFor("the jamming threshold read back", () -> "7".equals(fx(() -> system.jamming.getValue())));
	}

	@Test
	public void receptionTabSendsBandSettingsAndProtocols() {
		ReceptionController reception = main().receptionTabController;
		// Only the number before the description is sent. For example, 433420 - Somfy RTS gives
		// FREQ L 433420.
		assertSends("FREQ L 433420", () -> reception.frequencyL.getSelectionModel().select("433420 - Somfy RTS"));
		assertSends("SELECTIVITY H 3", () -> reception.selectivityH.getSelectionModel().select("3"));
		assertSends("DSPTRIGGER L 10", () -> reception.dspL.getSelectionModel().select("10"));

		// Unticking a protocol sends RECEIVER with a minus sign; ticking it sends a plus sign.
		assertSends("RECEIVER - X10", () -> reception.x10.setSelected(false));
		fx(() -> main().getSystemTabController().handleRefreshClick(null));
		// The box must stay unticked after the status is read again.
		assertFalse(fx(() -> reception.x10.isSelected()));

		// back to the starting state
		assertSends("RECEIVER + X10", () -> reception.x10.setSelected(true));
		assertSends("FREQ L 433920", () -> reception.frequencyL.getSelectionModel().select("433920 - Most devices"));
	}

	@Test
	public void repeaterMenuSendsUntickedProtocol() {
		// a status read again must not make a tick send twice
		fx(() -> main().getSystemTabController().handleRefreshClick(null));
		// Each repeater item is a CustomMenuItem holding a CheckBox whose protocol name sits in a
		// Label graphic. The box is found by that text, and this gives null if no label matches.
		CheckBox tic = fx(() -> {
			for (MenuItem item : main().repeaterMenu.getItems()) {
				CheckBox box = (CheckBox) ((CustomMenuItem) item).getContent();
				if ("TIC".equals(((Label) box.getGraphic()).getText())) {
					return box;
				}
			}
			return null;
		});
		assertTrue(fx(() -> tic.isSelected() && !tic.isDisabled()));
		// Firing the ticked box unticks it, which sends the minus command. Exactly one send is
		// required even after the refresh above.
		assertSends("REPEATER - TIC", () -> tic.fire());
	}

	@Test
	public void transcoderTabSavesReadsBackAndDeletesEntries() {
		MainController main = main();
		TranscoderController t = main.transcoderTabController;
		// The Transcoder tab is selected before the form is filled.
		fx(() -> main.tabPane.getSelectionModel().select(main.transcodeTabText));
		fx(() -> t.transcoderEntry.getSelectionModel().select("5"));
		// With the first input radio, the id is built from the letter and number combos (D and 8
		// give D8). With the first output radio, B and 7 give B7. The reminder goes last, in
		// brackets.
		assertSends("TRANSCODER ENTRY 5 X10 D8 QUALIFIER 2 TO ON RTS B7 BURST 3 [hall]", () -> {
			t.inputProtocol.getSelectionModel().select("X10");
			t.inputRadio1.setSelected(true);
			t.inputId1.getSelectionModel().select("D");
			t.inputId2.getSelectionModel().select("8");
			t.qualifier.setText("2");
			t.outputAction.getSelectionModel().select("ON");
			t.outputProtocol.getSelectionModel().select("RTS");
			t.outputRadioButton1.setSelected(true);
			t.outputId1.getSelectionModel().select("B");
			t.outputId2.getSelectionModel().select("7");
			t.outputBurst.setText("3");
			t.transcoderReminder.setText("hall");
			t.saveButton.fire();
		});
		fx(() -> t.transcoderEntry.getSelectionModel().select("6"));
		// The second radios switch to numeric ids, sent as ID 1234 and ID 77. The dim value goes
		// out as %50. Fields not set here are not in the expected command.
		assertSends("TRANSCODER ENTRY 6 RTS ID 1234 SUBTYPE 1 TO DIM X10 ID 77 %50 QUALIFIER 4", () -> {
			t.inputProtocol.getSelectionModel().select("RTS");
			t.inputRadio2.setSelected(true);
			t.inputId.setText("1234");
			t.subtype2.setText("1");
			t.outputAction.getSelectionModel().select("DIM");
			t.outputProtocol.getSelectionModel().select("X10");
			t.outputRadioButton2.setSelected(true);
			t.outputId.setText("77");
			t.outputDim.setText("50");
			t.outputQualifier.setText("4");
			t.saveButton.fire();
		});

		fx(() -> t.transcoderEntry.getSelectionModel().select("5"));
		// Selecting an entry reads it back from the device. The test waits for the reminder, which
		// fills in after the selection.
		waitFor("entry 5 read back", () -> fx(() -> "hall".equals(t.transcoderReminder.getText())));
		// The read-back splits D8 into the letter and number combos and ticks the first radios
		// again.
		assertEquals(Arrays.asList("X10", "D", "8", "2", "ON", "RTS", "B", "7", "3"),
				fx(() -> Arrays.asList(t.inputProtocol.getValue(), t.inputId1.getValue(), t.inputId2.getValue(),
						t.qualifier.getText(), t.outputAction.getValue(), t.outputProtocol.getValue(),
						t.outputId1.getValue(), t.outputId2.getValue(), t.outputBurst.getText())));
		assertTrue(fx(() -> t.inputRadio1.isSelected() && t.outputRadioButton1.isSelected()));
		fx(() -> t.transcoderEntry.getSelectionModel().select("6"));
		waitFor("entry 6 read back", () -> fx(() -> "1234".equals(t.inputId.getText())));
		assertEquals(Arrays.asList("RTS", "1", "DIM", "X10", "77", "50", "4"),
				fx(() -> Arrays.asList(t.inputProtocol.getValue(), t.subtype2.getText(), t.outputAction.getValue(),
						t.outputProtocol.getValue(), t.outputId.getText(), t.outputDim.getText(),
						t.outputQualifier.getText())));
		assertTrue(fx(() -> t.inputRadio2.isSelected() && t.outputRadioButton2.isSelected()));

		// Delete clears only the selected entry 6; delete-all sends TRANSCODER CLEAR.
		assertSends("TRANSCODER ENTRY 6 CLEAR", () -> t.deleteButton.fire());
		assertSends("TRANSCODER CLEAR", () -> t.deleteAllButton.fire());
	}

	@Test
	public void parrotTabLearnsShowsReminderPlaysAndRemaps() {
		MainController main = main();
		ParrotController p = main.parrotTabController;
		fx(() -> main.tabPane.getSelectionModel().select(main.parrotTabText));
		// Learning uses the id and action already selected on the tab (A1 and ON) and puts the
		// reminder in brackets.
		assertSends("PARROTLEARN A1 ON [door]", () -> {
			p.parrotReminder.setText("door");
			p.captureText.fire();
		});
		fx(() -> p.numberComboBox.getSelectionModel().select("2"));
		// The reminder read back for A2 is expected to be empty, while A1 must show door.
		waitFor("the A2 reminder", () -> fx(() -> p.parrotReminder.getText().isEmpty()));
		fx(() -> p.numberComboBox.getSelectionModel().select("1"));
		waitFor("the A1 reminder", () -> fx(() -> "door".equals(p.parrotReminder.getText())));

		assertSends("ON PARROT A1", () -> p.playerText.fire());
		// Only the id letter changes, so C joins the number 1 already selected. The protocol and
		// qualifier follow.
		assertSends("REMAPPING PARROT ONOFF C1 RTS QUALIFIER 5", () -> {
			p.idAO.getSelectionModel().select("C");
			p.protocol.getSelectionModel().select("RTS");
			p.qualifier.setText("5");
			p.saveButton.fire();
		});
		assertSends("REMAPPING PARROT CLEAR", () -> p.deleteButton.fire());
	}

	@Test
	public void emissionTabSendsActionsWithTransmitterProtocols() {
		EmissionController e = main().getEmissionTabController();
		// The protocol combo must list exactly Constants.PROTOCOLS, in the same order.
		assertEquals(Arrays.asList(Constants.PROTOCOLS), fx(() -> new ArrayList<>(e.protocol.getItems())));
		// The action is not set here, so ON comes from the combo's current value. The letter and
		// number combos give C3.
		assertSends("ON X10 C3", () -> {
			e.protocol.getSelectionModel().select("X10");
			e.id1.getSelectionModel().select("C");
			e.id2.getSelectionModel().select("3");
			e.sendText.fire();
		});
		// The ID radio switches to a numeric id. The dim goes out as %40, followed by the
		// qualifier and the burst.
		assertSends("DIM RTS ID 123 %40 QUALIFIER 1 BURST 2", () -> {
			e.action.getSelectionModel().select("DIM");
			e.protocol.getSelectionModel().select("RTS");
			e.idRadio.setSelected(true);
			e.id.setText("123");
			e.dim.setText("40");
			e.qualifier.setText("1");
			e.burst.setText("2");
			e.sendText.fire();
		});
	}
}
