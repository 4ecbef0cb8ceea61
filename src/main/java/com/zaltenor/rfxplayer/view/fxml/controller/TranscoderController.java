/*
 * Edits one transcoder entry of the connected device through a JavaFX form. Save and the two
 * delete buttons turn the form into text commands and send them through
 * mainController.sendSystemTabUpdate. Loading goes the other way: a "STATUS TRANSCODER ENTRY n
 * XML" query is read through the main controller's model, and the result fills the controls. A
 * reload runs when the selected entry changes and on the first tab selection. setMainController
 * must be called before any of these paths, because each one goes through mainController.
 */
package com.zaltenor.rfxplayer.view.fxml.controller;

import com.zaltenor.rfxplayer.share.Constants;
import com.zaltenor.rfxplayer.share.ITranscoderStatusModel;
import com.zaltenor.rfxplayer.share.Utils;

import java.util.Set;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

public class TranscoderController {
	private MainController mainController;

	private final static Logger LOGGER = Logger.getLogger(TranscoderController.class);

	public Button helpButton;

	public Text entryText;
	public Text reminderText;
	public Text inputProtocolText;
	public Text subtypeText1;
	public Text qualifierText;
	public Text subtypeText;
	public Text inputIdText;
	public Text qualifierText2;
	public Text captureText;
	public Text keepText;
	public Text outputProtocolText;
	public Text outputActionText;
	public Text outputIdText;
	public Text outputBurstText;
	public Text outputQualifierText;
	public Text outputDimText;
	public Button saveButton;
	public Button deleteButton;
	public Button deleteAllButton;

	@FXML
	ComboBox<String> transcoderEntry;
	@FXML
	TextField transcoderReminder;
	@FXML
	ComboBox<String> inputProtocol;
	@FXML
	RadioButton inputRadio1;
	@FXML
	RadioButton inputRadio2;
	@FXML
	RadioButton inputRadio3;
	@FXML
	public RadioButton inputRadio4;
	@FXML
	ComboBox<String> inputId1;
	@FXML
	ComboBox<String> inputId2;
	@FXML
	TextField subtype;
	@FXML
	TextField subtype2;
	@FXML
	TextField qualifier;
	@FXML
	TextField qualifier2;
	@FXML
	TextField inputId;
	@FXML
	ComboBox<String> outputProtocol;
	@FXML
	ComboBox<String> outputAction;
	@FXML
	RadioButton outputRadioButton1;
	@FXML
	RadioButton outputRadioButton2;
	@FXML
	TextField outputId;
	@FXML
	ComboBox<String> outputId1;
	@FXML
	ComboBox<String> outputId2;
	@FXML
	TextField outputDim;
	@FXML
	TextField outputQualifier;
	@FXML
	TextField outputBurst;

	@FXML
	RadioButton on;

	private boolean initialised;

	@FXML
	public void initialize() {
		// Every change of the selected entry reloads the whole form, so the controls show what is
		// stored for that entry rather than what was last typed.
		transcoderEntry.valueProperty().addListener((observable, oldValue, newValue) -> refreshAllFromUsb());
	}

	public void onDeleteClick() {

		String cmd = "TRANSCODER ENTRY " + transcoderEntry.getValue() + " CLEAR";

		mainController.sendSystemTabUpdate(cmd);
	}

	public void onDeleteAllClick() {

		String cmd = "TRANSCODER CLEAR";

		mainController.sendSystemTabUpdate(cmd);
	}

	public void onSaveClick() {

		// The input part depends on the selected radio. Radio 1 joins letter and number with no
		// space, e.g. "B" and "3" give " B3". Radio 2 uses the ID keyword. Radio 3 sends CAPTURE,
		// and any other case, including none selected, sends KEEP.
		String cmd = "TRANSCODER ENTRY " + transcoderEntry.getValue() + " " + inputProtocol.getValue();

		if (inputRadio1.isSelected()) {
			cmd += " " + inputId1.getValue() + inputId2.getValue();
			if (!subtype.getText().isEmpty()) {
				cmd += " SUBTYPE " + subtype.getText();
			}
			if (!qualifier.getText().isEmpty()) {
				cmd += " QUALIFIER " + qualifier.getText();
			}
		} else if (inputRadio2.isSelected()) {
			cmd += " ID " + inputId.getText();
			if (!subtype2.getText().isEmpty()) {
				cmd += " SUBTYPE " + subtype2.getText();
			}
			if (!qualifier2.getText().isEmpty()) {
				cmd += " QUALIFIER " + qualifier2.getText();
			}
		} else if (inputRadio3.isSelected()) {
			cmd += " CAPTURE";
		} else {
			cmd += " KEEP";
		}

		// The output part always follows " TO <action> <protocol>", and has only the letter-number
		// or ID forms, with no capture or keep.
		cmd += " TO " + outputAction.getValue() + " " + outputProtocol.getValue();

		if (outputRadioButton1.isSelected()) {
			cmd += " " + outputId1.getValue() + outputId2.getValue();
		} else {
			cmd += " ID " + outputId.getText();
		}

		if (!outputDim.getText().isEmpty()) {
			// The dim value gets a percent prefix, e.g. "40" is sent as " %40".
			cmd += " %" + outputDim.getText();
		}
		if (!outputQualifier.getText().isEmpty()) {
			cmd += " QUALIFIER " + outputQualifier.getText();
		}
		if (!outputBurst.getText().isEmpty()) {
			cmd += " BURST " + outputBurst.getText();
		}

		// The reminder is filtered through Utils first and is added in square brackets only when
		// the filtered text is not empty.
		String reminderText = Utils.filterReminderText(transcoderReminder.getText());
		if (!reminderText.isEmpty()) {
			cmd += " [" + reminderText + "]";
		}

		mainController.sendSystemTabUpdate(cmd);
	}

	/**
	 * Builds the same status query that refreshAllFromUsb builds inline from the selected item.
	 */
	private String getTranscoderCMD() {
		return "STATUS TRANSCODER ENTRY " + transcoderEntry.getValue() + " XML";

	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	public void setAvailableProtocols(Set<String> availableProtocols) {
		// Queued onto the JavaFX application thread so the combo box items are changed there.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {

				outputProtocol.getItems().clear();

				// copy available protocols in Constants.PROTOCOLS order
				for (String protocolStr : Constants.PROTOCOLS) {
					if (availableProtocols.contains(protocolStr)) {
						outputProtocol.getItems().add(protocolStr);
					}
				}

				// Selects the first available protocol in that order.
				outputProtocol.getSelectionModel().select(0);
			}
		});
	}

	private void refreshAllFromUsb() {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				try {
					// The query and the form updates both run inside runLater, so the status read
					// happens on the JavaFX application thread.
					String cmd = "STATUS TRANSCODER ENTRY " + transcoderEntry.getSelectionModel().getSelectedItem() + " XML";

					ITranscoderStatusModel model = mainController.getModel().readTranscoderStatus(getClass(), cmd);

					// Each field is overwritten from the model, so values from the previously
					// shown entry do not carry over.
					transcoderReminder.setText(model.getReminder());

					if (!model.getInputProtocol().isEmpty()) {
						inputProtocol.getSelectionModel().select(model.getInputProtocol());
					}

					String inputIdStr = model.getInputId();

					// CAPTURE and KEEP map to radios 3 and 4, and a letter-number id maps to radio
					// 1. Any other value, including null or empty, falls back to the free ID
					// fields of radio 2.
					if (inputIdStr != null && !inputIdStr.isEmpty()) {
						if (inputIdStr.equals("CAPTURE")) {
							// CAPTURE
							inputRadio3.setSelected(true);
						} else if (inputIdStr.equals("KEEP")) {
							// KEEP
							inputRadio4.setSelected(true);
						} else if (isId(inputIdStr)) {
							// ID
							inputRadio1.setSelected(true);
							// Radio 1 takes indexes, not strings, e.g. "C12" selects index 2 in
							// inputId1 and index 11 in inputId2.
							inputId1.getSelectionModel().select(getId1Index(inputIdStr));
							inputId2.getSelectionModel().select(getId2Index(inputIdStr));
							qualifier.setText(model.getInputQualifier());
							subtype.setText(model.getInputSubtype());
						} else {
							inputRadio2.setSelected(true);
							inputId.setText(model.getInputIdValue());
							qualifier2.setText(model.getInputQualifier());
							subtype2.setText(model.getInputSubtype());
						}
					} else {
						inputRadio2.setSelected(true);
						inputId.setText(model.getInputIdValue());
						qualifier2.setText(model.getInputQualifier());
						subtype2.setText(model.getInputSubtype());
					}

					if (!model.getOutputProtocol().isEmpty()) {
						outputProtocol.getSelectionModel().select(model.getOutputProtocol());
					}

					if (!model.getOutputAction().isEmpty()) {
						outputAction.getSelectionModel().select(model.getOutputAction());
					}

					String outputIdString = model.getOutputId();
					// Output ids that are not in letter-number form go to the free ID field.
					if (outputIdString != null && !outputIdString.isEmpty() && isId(outputIdString)) {
						outputRadioButton1.setSelected(true);
						outputId1.getSelectionModel().select(getId1Index(outputIdString));
						outputId2.getSelectionModel().select(getId2Index(outputIdString));
					} else {
						outputRadioButton2.setSelected(true);
						outputId.setText(model.getOutputIdValue());
					}

					outputBurst.setText(model.getOutputBurst());
					outputQualifier.setText(model.getOutputQualifier());
					outputDim.setText(model.getOutputDimValue());

				} catch (Exception e) {
					LOGGER.error("read STATUS TRANSCODER exception", e);
				}
			}
		});
	}

	/**
	 * Accepts a letter A to P followed by a decimal number 1 to 16. "A1" and "P16" pass. "Q1"
	 * fails because its index is 16, "A0" gives index -1, and "A17" gives 16.
	 */
	private boolean isId(String text) {

		if (text.length() < 2) {
			return false;
		}

		int id1Index = getId1Index(text);
		int id2Index = getId2Index(text);

		return id1Index >= 0 && id2Index >= 0 && id1Index < 16 && id2Index < 16;
	}

	private int getId1Index(String text) {
		return text.charAt(0) - 'A';
	}

	public static boolean isInteger(String s) {
		return isInteger(s, 10);
	}

	/**
	 * An empty string and a lone "-" are rejected. A leading minus is allowed, and every other
	 * char must be a digit in the radix, so "-4" counts as an integer.
	 */
	public static boolean isInteger(String s, int radix) {
		if (s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (i == 0 && s.charAt(i) == '-') {
				if (s.length() == 1) {
					return false;
				}
			} else {
				if (Character.digit(s.charAt(i), radix) < 0) {
					return false;
				}
			}
		}
		return true;
	}

	private int getId2Index(String text) {
		// The caller must pass at least one char. isId makes sure of this with its length check of
		// two.
		String number = text.substring(1);
		if (!isInteger(number)) {
			return -1;
		}
		// Shifts the 1-based number to a 0-based index. A negative number such as "A-2" gives -3,
		// which isId rejects.
		return Integer.parseInt(number) - 1;
	}

	public void onSelectionChanged(Event event) {
		// Only the first tab selection triggers a load. Later entry changes are covered by the
		// listener set in initialize.
		if (!initialised) {
			refreshAllFromUsb();
		}
		initialised = true;
	}

	/**
	 * Relabels every static text and button from the language table, so it must be called again
	 * after the language changes.
	 */
	public void resetLanguage() {
		entryText.setText(Utils.getLangValue("Entry"));
		reminderText.setText(Utils.getLangValue("Reminder"));
		inputProtocolText.setText(Utils.getLangValue("Input_Protocol"));
		subtypeText1.setText(Utils.getLangValue("Subtype"));
		qualifierText.setText(Utils.getLangValue("QUALIFIER"));
		subtypeText.setText(Utils.getLangValue("Subtype"));
		inputIdText.setText(Utils.getLangValue("ID"));
		qualifierText2.setText(Utils.getLangValue("QUALIFIER"));
		captureText.setText(Utils.getLangValue("Capture"));
		keepText.setText(Utils.getLangValue("Keep"));
		outputProtocolText.setText(Utils.getLangValue("Output_Protocol"));
		outputActionText.setText(Utils.getLangValue("Action"));
		outputIdText.setText(Utils.getLangValue("ID"));
		outputBurstText.setText(Utils.getLangValue("Burst"));
		outputQualifierText.setText(Utils.getLangValue("Qualifier"));
		outputDimText.setText(Utils.getLangValue("DIM"));
		saveButton.setText(Utils.getLangValue("Save"));
		deleteButton.setText(Utils.getLangValue("Delete_entry"));
		deleteAllButton.setText(Utils.getLangValue("Delete_all_entries"));
	}

	public void handleHelpClick(Event event) {
		// Opens the help text for the transcoder tab.
		Utils.showHelp("Transcoder_tooltip");
	}
}
