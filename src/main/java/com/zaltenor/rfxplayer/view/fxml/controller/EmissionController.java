/*
 * Backs the emission form. It builds a text command from the selected action, protocol, identifier
 * and optional fields and hands it to MainController.sendSystemTabUpdate. It also fills the
 * protocol list from the protocols the device reports. setMainController must be called before a
 * send.
 */
package com.zaltenor.rfxplayer.view.fxml.controller;

import com.zaltenor.rfxplayer.share.Constants;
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

public class EmissionController {
	public Button helpButton;
	public Text actionText;
	public Text idText;
	public Text burstText;
	public Text qualifierText;
	public Text dimText;
	public Text protocolText;
	public Button sendText;
	
	@FXML
	ComboBox<String> protocol;
	@FXML
	ComboBox<String> action;
	
	@FXML
	RadioButton id1Radio;
	@FXML
	RadioButton idRadio;
	
	@FXML
	TextField id;
	
	@FXML
	ComboBox<String> id1;
	@FXML
	ComboBox<String> id2;
	
	@FXML
	TextField burst;
	@FXML
	TextField qualifier;
	@FXML
	TextField dim;
	
	private MainController mainController;
	
	@FXML
	public void initialize() {
		
	}
	
	public void onSendClick() {
		// Example: action ON, protocol P, first radio with A and 1, dim 50, and empty qualifier
		// and burst give "ON P A1 %50". The two id combo values are joined without a space, while
		// the text id is prefixed with ID.
		String cmd=action.getValue()+" "+protocol.getValue();
		if (id1Radio.isSelected()) {
			cmd+=" "+id1.getValue()+id2.getValue();
		} else {
			cmd+=" ID "+id.getText();
		}
		if (!dim.getText().isEmpty()) {
			cmd+=" %"+dim.getText();
		}
		if (!qualifier.getText().isEmpty()) {
			cmd+=" QUALIFIER "+qualifier.getText();
		}
		if (!burst.getText().isEmpty()) {
			cmd+=" BURST "+burst.getText();
		}
		
		mainController.sendSystemTabUpdate(cmd);
	}

	public MainController getMainController() {
		return mainController;
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	public void setAvailableProtocols(Set<String> availableProtocols) {
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the JavaFX thread. It keeps the order of Constants.PROTOCOLS, drops any
				// reported protocol not listed there, then selects the first entry.
				protocol.getItems().clear();

				for(String protocolStr:Constants.PROTOCOLS) {
					if (availableProtocols.contains(protocolStr)) {
						protocol.getItems().add(protocolStr);
					}
				}
				protocol.getSelectionModel().select(0);
			}
		});
	}

	public void resetLanguage() {
		actionText.setText(Utils.getLangValue("Action"));
		idText.setText(Utils.getLangValue("ID"));
		burstText.setText(Utils.getLangValue("Burst"));
		qualifierText.setText(Utils.getLangValue("Qualifier"));
		dimText.setText(Utils.getLangValue("DIM"));
		protocolText.setText(Utils.getLangValue("Protocol"));
		sendText.setText(Utils.getLangValue("Send"));
	}

	public void handleHelpClick(Event event) {
		Utils.showHelp("Emission_tooltip");
	}
}
