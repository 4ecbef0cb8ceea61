/*
 * Controller for the parrot tab. It builds text commands from the selected letter, number and
 * on/off toggle and sends them through `MainController.sendSystemTabUpdate`, and it shows the
 * stored reminder for the selected slot. The listeners in `initialize` show the reminder field
 * only for letters A and B and reload it through `refreshReminder`, which queries the model with a
 * "STATUS PARROT … XML" command on the JavaFX thread. `setMainController` must be called before
 * any click or reminder refresh, because both go through `mainController`.
 */
package com.zaltenor.rfxplayer.view.fxml.controller;

import com.zaltenor.rfxplayer.share.IParrotStatusModel;
import com.zaltenor.rfxplayer.share.Utils;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

public class ParrotController {
	private static final Logger LOGGER = Logger.getLogger(ParrotController.class);

	private MainController mainController;
	

	@FXML ComboBox<String> charComboBox;
    @FXML ComboBox<String> numberComboBox;
    @FXML TextField parrotReminder;
    @FXML ToggleGroup parrotGroup;
    @FXML ComboBox<String> idAO;
    @FXML ComboBox<String> protocol;
    @FXML TextField qualifier;

    /**
     * Set on the first tab selection so the reminder is loaded once when the tab is first shown,
     * not on every later selection.
     */
    private boolean initialised;

    @FXML
    public void initialize() {

        charComboBox.valueProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue ov, String oldValue, String newValue) {
                // The reminder field applies only to letters A and B; for any other letter it is
                // hidden and disabled.
                if(newValue.equals("A") || newValue.equals("B")){
                    parrotReminder.setDisable(false);
                    parrotReminder.setVisible(true);
                    refreshReminder();
                } else{
                    parrotReminder.setVisible(false);
                    parrotReminder.setDisable(true);
                }
                // The pair P with 16 brings up an error alert but the selection itself is kept.
                // The same check sits in the number listener, so the alert appears whichever combo
                // is changed last.
                if("P".equals(newValue) && "16".equals(numberComboBox.getSelectionModel().getSelectedItem())) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setContentText(Utils.getLangValue("Error_Parrot_P16"));
                    alert.showAndWait();
    	
                }
            }
        });

        numberComboBox.valueProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue ov, String oldValue, String newValue) {
            	// Only the number changed, so the letter is read from the other combo to decide
            	// whether the reminder applies.
            	String currentChar = charComboBox.getSelectionModel().getSelectedItem();
                if(currentChar.equals("A") || currentChar.equals("B")){
                    parrotReminder.setDisable(false);
                    parrotReminder.setVisible(true);
                    refreshReminder();
                } else{
                    parrotReminder.setVisible(false);
                    parrotReminder.setDisable(true);
                }
                if("P".equals(currentChar) && "16".equals(newValue)) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setContentText(Utils.getLangValue("Error_Parrot_P16"));
                    alert.showAndWait();
    	
                }
            }
        });
        
        // A toggle change reloads the reminder because the status query includes ON or OFF.
        parrotGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override public void changed(ObservableValue ov, Toggle old_toggle,
                    Toggle new_toggle) {
            	String currentChar = charComboBox.getSelectionModel().getSelectedItem();
                if(currentChar.equals("A") || currentChar.equals("B")){
                    parrotReminder.setDisable(false);
                    parrotReminder.setVisible(true);
                    refreshReminder();
                } else{
                    parrotReminder.setVisible(false);
                    parrotReminder.setDisable(true);
                }
            }
        });    
    }

    @FXML
    public RadioButton radioOff;
    @FXML
    public RadioButton radioOn;
    public Button helpButton;
    public Text reminderText;
    public Text idText;
    public Button captureText;
    public Button playerText;
    public Text optionalAllParrot;
    public Text protocolText;
    public Text qualifierText;
    public Button saveButton;
    public Button deleteButton;
    
    /**
     * With letter A, number 1, a selected toggle labelled ON and reminder text "x", this sends
     * "PARROTLEARN A1 ON [x]". The reminder passes through `Utils.filterReminderText` and is left
     * out when the field is empty.
     */
    public void onCaptureClick() {
        String state = ((RadioButton) parrotGroup.getSelectedToggle()).getText();
        String cmd = "PARROTLEARN " + charComboBox.getValue() + numberComboBox.getValue() + " " + state;
        if(parrotReminder.getText().length()>0) {
            cmd += " [" + Utils.filterReminderText(parrotReminder.getText()) + "]";
        }

        mainController.sendSystemTabUpdate(cmd);

    }

    /**
     * With letter A, number 1 and toggle ON, this sends "ON PARROT A1": the state comes before the
     * slot here, unlike the capture command.
     */
    public void onPlayClick() {
        String state = ((RadioButton) parrotGroup.getSelectedToggle()).getText();
        String cmd = state + " PARROT " + charComboBox.getValue() + numberComboBox.getValue();
        mainController.sendSystemTabUpdate(cmd);
    }

    public void onSaveClick() {
        // A literal "1" is appended to the chosen id, so id X with protocol P gives "REMAPPING
        // PARROT ONOFF X1 P". " QUALIFIER …" is added only when the qualifier field is non-empty.
        String cmd = "REMAPPING PARROT ONOFF " + idAO.getValue() + "1" + " " + protocol.getValue();
        if(!qualifier.getText().isEmpty()) {
            cmd += " QUALIFIER " +qualifier.getText();
        }
        mainController.sendSystemTabUpdate(cmd);
    }
    
    public void onDeleteClick() {
        String cmd = "REMAPPING PARROT CLEAR";
        mainController.sendSystemTabUpdate(cmd);
    }

    /**
     * Same query shape as `refreshReminder`, but it takes ON or OFF from the selected toggle's
     * text instead of from `radioOn`.
     */
    private String getReminderCMD() {
        return "STATUS PARROT " + charComboBox.getValue() + numberComboBox.getValue() + " " + ((RadioButton)parrotGroup.getSelectedToggle()).getText() + " XML";
        
    }

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    /**
     * Only the first selection event loads the reminder; the flag is then set for good.
     */
    public void onSelectionChanged(Event event) {
        if(!initialised) {
            refreshReminder();
        }
        initialised = true;
    }
    
    /**
     * For example, letter B, number 3 with `radioOn` selected queries "STATUS PARROT B3 ON XML".
     * Any exception from the query, including a missing model, is logged and leaves the field
     * unchanged.
     */
    private void refreshReminder() {
    	Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
			    try {
		            String state = radioOn.isSelected() ? "ON" : "OFF";
		            String cmd = "STATUS PARROT " + charComboBox.getSelectionModel().getSelectedItem() + numberComboBox.getSelectionModel().getSelectedItem()  + " " + state + " XML";
		            IParrotStatusModel parrotStatusModel = mainController.getModel().readParrotStatus(getClass(), cmd);
		            parrotReminder.setText(parrotStatusModel.getReminder());
		        } catch(Exception e) {
		        	LOGGER.error("read STATUS PARROT exception", e);
		        }
			}
		});
    }

	/**
	 * Called by `MainController.resetLanguage` whenever the language changes.
	 */
	public void resetLanguage() {
		reminderText.setText(Utils.getLangValue("Reminder"));
		idText.setText(Utils.getLangValue("ID"));
		captureText.setText(Utils.getLangValue("Capture_the_state"));
		playerText.setText(Utils.getLangValue("Play_the_state"));
		optionalAllParrot.setText(Utils.getLangValue("Optional_all_"));
		protocolText.setText(Utils.getLangValue("Protocol"));
		qualifierText.setText(Utils.getLangValue("QUALIFIER"));
		saveButton.setText(Utils.getLangValue("Save_transcoding"));
		deleteButton.setText(Utils.getLangValue("Delete_transcoding"));
	}

	/**
	 * Shows the help text stored under the parrot tooltip key.
	 */
	public void handleHelpClick(Event actionEvent) {
		Utils.showHelp("Parrot_tooltip");
	}	
}
