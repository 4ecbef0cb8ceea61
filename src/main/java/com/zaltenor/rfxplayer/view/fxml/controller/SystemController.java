/*
 * JavaFX controller for a system tab that turns user actions (two reset buttons, a typed command,
 * format and jamming selections) into text commands sent through
 * MainController.sendSystemTabUpdate, and mirrors the model's text output into a scrolling text
 * area. Call setMainController and setModel before events fire, because the handlers use both
 * without null checks. resetLanguage rebuilds labels from Utils.getLangValue and keeps the stored
 * firmware version appended.
 */
package com.zaltenor.rfxplayer.view.fxml.controller;

import com.zaltenor.rfxplayer.share.IMainModel;
import com.zaltenor.rfxplayer.share.Utils;

import java.util.Optional;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

public class SystemController {
	@FXML public ComboBox format;
	public Button helpButton;
	public Text formatText;
	public Text commandText;
	public Button resetButton;
	public Button fullResetButton;
	public Text firmwareVersionText;
	public Text jammingText;
	public ComboBox jamming;

	private MainController mainController;
	/**
	 * Stored so resetLanguage can rebuild the firmware label, and empty until setFirmwareVersion
	 * runs.
	 */
	private String firmwareVersion = "";
	@FXML public TextField command;
	@FXML TextArea textArea;
	private IMainModel model;

	@FXML
	public void initialize() {	     
	}

	public TextArea getTextArea(){
		return  textArea;
	}

	public void onFactoryResetClick(){
		mainController.sendSystemTabUpdate("FACTORYRESET");
	}

	public void onFactoryResetAllClick(){
		mainController.sendSystemTabUpdate("FACTORYRESET FULL");
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;	
	}
	
	public void setModel(IMainModel model) {
		this.model = model;
		// Shows the text already collected, then listens for new chunks; runLater applies each
		// append on the JavaFX application thread.
		textArea.setText(model.getStringProperty().getText());
		// Setting scroll top to Double.MAX_VALUE scrolls to the bottom so the newest output stays
		// visible.
		textArea.setScrollTop(Double.MAX_VALUE);
		model.getStringProperty().setListener(string -> Platform.runLater(() -> {
			textArea.appendText(string);
			textArea.setScrollTop(Double.MAX_VALUE);
		}));
	}

	public void commandAction(ActionEvent actionEvent) {
		mainController.sendSystemTabUpdate(command.getText());
		// Cleared after sending, so the next command starts from an empty field.
		command.setText("");
	}

	public void formatAction(ActionEvent actionEvent){
		// A selected item "X" sends "FORMAT X"; with no selection, string concatenation sends
		// "FORMAT null".
		mainController.sendSystemTabUpdate("FORMAT "+format.getSelectionModel().getSelectedItem());
	}
	
	public void jammingAction(ActionEvent actionEvent){
		mainController.sendSystemTabUpdate("JAMMING "+jamming.getSelectionModel().getSelectedItem());
	}

	public void resetLanguage(){
		formatText.setText(Utils.getLangValue("Format"));
		jammingText.setText(Utils.getLangValue("jamming_threshold"));
		commandText.setText(Utils.getLangValue("Command"));
		resetButton.setText(Utils.getLangValue("Reset"));
		fullResetButton.setText(Utils.getLangValue("Reset_All"));
		firmwareVersionText.setText(Utils.getLangValue("firmware_version")+firmwareVersion);
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion  = firmwareVersion;
		firmwareVersionText.setText(Utils.getLangValue("firmware_version")+firmwareVersion);

	}

	public void handleHelpClick(Event event) {
		Utils.showHelp("System_tooltip");
	}

	public void handleRefreshClick(Event event) {
		model.refreshSystemStatus();
	}

	/**
	 * A present value is parsed as a zero-based index, so "2" selects the third entry, and
	 * Integer.parseInt throws on non-numeric text; an empty Optional disables the combo box and
	 * its label instead.
	 */
	public void setJammingValue(Optional<String> jammingValue) {
		Platform.runLater(new Runnable() {			
			@Override
			public void run() {
				if(jammingValue.isPresent()){
					int index = Integer.parseInt(jammingValue.get());
					jamming.getSelectionModel().select(index);
				}else{
					jamming.setDisable(true);
					jammingText.setDisable(true);
				}
			}
		});
	}
}
