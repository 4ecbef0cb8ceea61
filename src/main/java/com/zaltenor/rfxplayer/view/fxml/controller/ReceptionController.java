/*
 * Keeps a reception settings pane in step with a receiver that has a low and a high radio band,
 * and turns user edits into text commands. Status arrives through setProtocols, setLowRadioStatus
 * and setHighRadioStatus. Each of these hands its work to the JavaFX application thread with
 * Platform.runLater, fills the controls and then attaches change listeners. Those listeners build
 * strings such as "SELECTIVITY L value" or "RECEIVER + X10" and pass them to the MainController's
 * sendSystemTabUpdate. setMainController has to be called before any listener fires, since every
 * listener dereferences that field. resetLanguage re-reads the localized labels and reuses the
 * last floor noise readings stored by the status setters.
 */
package com.zaltenor.rfxplayer.view.fxml.controller;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.zaltenor.rfxplayer.share.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.text.Text;

public class ReceptionController {

	/**
	 * Two-way lookup between the receiver's raw frequency value and the combo box text: get turns
	 * an incoming value into the item to select, and inverse turns a chosen item back into the
	 * value to send. Keys and display texts must both stay unique for the BiMap to build. A
	 * frequency or text not listed yields null in either direction.
	 */
	private static final BiMap<String, String> FREQUENCY_TEXT_MAP = ImmutableBiMap.<String, String> builder()
			.put("0", "0")
			.put("433920", "433920 - Most devices")
			.put("433420", "433420 - Somfy RTS")
			.put("868950", "868950 - EU Visonic")
			.put("868350", "868350 - EU X2D - FS20")
			.put("315000", "315000 - US Visonic")
			.put("310000", "310000 - US X10")
			.build();

	@FXML
	public Text floorNoiseL;
	@FXML
	public Text floorNoiseH;

	public Button helpButton;

	public Text x10Text;
	public Text rtsText;
	public Text visonicText;
	public Text chaconText;
	public Text parrotText;
	public Text x2dText;
	public Text kd101Text;
	public Text oregonv1Text;
	public Text oregonv3Text;
	public Text domiaText;
	public Text oregonv2Text;
	public Text frequencyTextL;
	public Text frequencyTextH;
	public Text rflinkTextH;
	public Text rflinkTextL;
	public Text dspTextH;
	public Text dspTextL;
	public Text SelectivityTextH;
	public Text SelectivityTextL;
	public Text blyssText;
	public Text jammingText;
	public Text ticText;
	public Text fs20Text;	

	/**
	 * Receives every command built by the listeners below; it stays null until setMainController
	 * runs.
	 */
	private MainController mainController;
	@FXML
	ComboBox<String> frequencyL;
	@FXML
	ComboBox<String> frequencyH;
	@FXML
	ComboBox<String> selectivityL;
	@FXML
	ComboBox<String> selectivityH;
	@FXML
	ComboBox<String> dspL;
	@FXML
	ComboBox<String> dspH;
	@FXML
	ComboBox<String> rflinkL;
	@FXML
	ComboBox<String> rflinkH;
	@FXML
	CheckBox x10;
	@FXML
	CheckBox rts;
	@FXML
	CheckBox visonic;
	@FXML
	CheckBox chacon;
	@FXML
	CheckBox oregonv2;
	@FXML
	CheckBox domia;
	@FXML
	CheckBox oregonv3;
	@FXML
	CheckBox oregonv1;
	@FXML
	CheckBox kd101;
	@FXML
	CheckBox x2d;
	@FXML
	CheckBox blyss;
	@FXML
	CheckBox parrot;
	@FXML
	CheckBox tic;
	@FXML
	CheckBox fs20;
	@FXML
	CheckBox jamming;

	/**
	 * Set on the first setProtocols pass so the check box listeners are attached only once. It is
	 * read and written only inside runLater tasks, so only on the application thread.
	 */
	private boolean protocolListenersAdded;

	/**
	 * FXMLLoader calls this after injecting the fields; all setup is deferred to the status
	 * setters.
	 */
	@FXML
	public void initialize() {
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;		
	}

	public void setProtocols(Set<String> receiverAvailableProtocols,
			Set<String> receiverEnabledProtocols) {
		Platform.runLater(new Runnable() {			
			@Override
			public void run() {
				// Keys are protocol names as they appear in the receiver's sets. A name in the
				// sets with no entry here is ignored, and an entry absent from both sets leaves
				// its box unticked and disabled.
				Map<String,CheckBox> map = new HashMap<String,CheckBox>();
				map.put("X10",x10);
				map.put("RTS",rts);
				map.put("VISONIC",visonic);
				map.put("CHACON",chacon);
				map.put("OREGONV2",oregonv2);
				map.put("OREGONV1",oregonv1);
				map.put("DOMIA",domia);
				map.put("OREGONV3/OWL",oregonv3);
				map.put("X2D", x2d);
				map.put("KD101", kd101);
				map.put("BLYSS", blyss);
				map.put("PARROT", parrot);
				map.put("TIC", tic);
				map.put("FS20", fs20);
				map.put("JAMMING", jamming);
						
				for(String protocol : map.keySet()){
					CheckBox checkBox = map.get(protocol);
					// An enabled protocol is ticked; a protocol the receiver does not offer is
					// greyed out whether or not it is ticked.
					checkBox.setSelected(receiverEnabledProtocols.contains(protocol));
					checkBox.setDisable(!receiverAvailableProtocols.contains(protocol));
				}
				// On the first call the boxes are set before any listener exists, so that initial
				// sync sends no commands. On later calls setSelected runs with listeners attached,
				// and each real change of a box is sent back as a RECEIVER command.
				if (protocolListenersAdded) {
					return;
				}
				protocolListenersAdded = true;

				x10.selectedProperty().addListener(new CustomCheckBoxChangeListener("X10"));
				rts.selectedProperty().addListener(new CustomCheckBoxChangeListener("RTS"));
				visonic.selectedProperty().addListener(new CustomCheckBoxChangeListener("VISONIC"));
				chacon.selectedProperty().addListener(new CustomCheckBoxChangeListener("CHACON"));
				oregonv2.selectedProperty().addListener(new CustomCheckBoxChangeListener("OREGONV2"));
				oregonv1.selectedProperty().addListener(new CustomCheckBoxChangeListener("OREGONV1"));
				// The box is looked up under OREGONV3/OWL above, but its command uses the name
				// OREGONV3.
				oregonv3.selectedProperty().addListener(new CustomCheckBoxChangeListener("OREGONV3"));
				domia.selectedProperty().addListener(new CustomCheckBoxChangeListener("DOMIA"));
				x2d.selectedProperty().addListener(new CustomCheckBoxChangeListener("X2D"));
				kd101.selectedProperty().addListener(new CustomCheckBoxChangeListener("KD101"));
				blyss.selectedProperty().addListener(new CustomCheckBoxChangeListener("BLYSS"));
				parrot.selectedProperty().addListener(new CustomCheckBoxChangeListener("PARROT"));
				tic.selectedProperty().addListener(new CustomCheckBoxChangeListener("TIC"));
				fs20.selectedProperty().addListener(new CustomCheckBoxChangeListener("FS20"));
				jamming.selectedProperty().addListener(new CustomCheckBoxChangeListener("JAMMING"));
			}
		});

	}
	
	/**
	 * Last raw low-band floor noise. It is written on the caller's thread and read by the runLater
	 * task and by resetLanguage.
	 */
	private String floorNoiseStringL = "";

	/**
	 * The frequency arrives as a raw value and is looked up in FREQUENCY_TEXT_MAP; the other
	 * values are selected in their combo boxes as given. Selections happen before this call's
	 * listeners are added, so they do not echo back on the first call. Each call attaches another
	 * set of four listeners to the low-band controls.
	 */
	public void setLowRadioStatus(final String frequency, final String floorNoise, final String selectivity, final String dspTrigger, final String rfLinkTrigger) {
		floorNoiseStringL =  floorNoise;
		Platform.runLater(new Runnable() {			
			@Override
			public void run() {
				// An unlisted frequency gives null here.
				frequencyL.getSelectionModel().select(FREQUENCY_TEXT_MAP.get(frequency));
				floorNoiseL.setText(Utils.getLangValue("Floor_Noice")+" "+convertString(floorNoiseStringL));
				selectivityL.getSelectionModel().select(selectivity);
				dspL.getSelectionModel().select(dspTrigger);
				rflinkL.getSelectionModel().select(rfLinkTrigger);
				
				// Frequency gets its own listener so that the chosen display text is turned back
				// into the bare value before sending.
				frequencyL.valueProperty().addListener(new CustomFrequencyChangeListener("FREQ","L"));		

				selectivityL.valueProperty().addListener(new CustomChangeListener("SELECTIVITY","L"));
				dspL.valueProperty().addListener(new CustomChangeListener("DSPTRIGGER","L"));
				rflinkL.valueProperty().addListener(new CustomChangeListener("RFLINKTRIGGER","L"));
			}
		});		
	}

	// Maps a floor noise value to a localized noise level description; empty if the value is not numeric.
	private static String convertString(String valueStr) {
		try{
			// Double.valueOf throws on null or non-numeric input; the catch swallows it and the
			// method falls through to the empty result below.
			double value = Double.valueOf(valueStr);
			// Bounds are tested from the top down, so each one is inclusive. For example, -75 is
			// abnormal; "-85" fails -75 and -80 but passes -90, giving high_noise; anything below
			// -100 is very_small_noise.
			if(value >= -75){
				return Utils.getLangValue("abnormal_high_noise");
			}else if(value >= -80){
				return Utils.getLangValue("very_high_noise");
			}else if(value >= -90){
				return Utils.getLangValue("high_noise");
			}else if(value >= -95){
				return Utils.getLangValue("almost_noise");
			}else if(value >= -100){
				return Utils.getLangValue("a_bit_noisy");
			}else{
				return Utils.getLangValue("very_small_noise");
			}						
		}catch(Exception e){			
		}
		return  "";
	}

	private String floorNoiseStringH = "";
	
	/**
	 * Same steps as setLowRadioStatus, applied to the high band's controls, its floor noise field
	 * and the "H" key.
	 */
	public void setHighRadioStatus(final String frequency, final String floorNoise, final String selectivity, final String dspTrigger, final String rfLinkTrigger) {
		floorNoiseStringH =  floorNoise;
		Platform.runLater(new Runnable() {			
			@Override
			public void run() {
				frequencyH.getSelectionModel().select(FREQUENCY_TEXT_MAP.get(frequency));
				floorNoiseH.setText(Utils.getLangValue("Floor_Noice")+" "+convertString(floorNoiseStringH));
				selectivityH.getSelectionModel().select(selectivity);
				dspH.getSelectionModel().select(dspTrigger);
				rflinkH.getSelectionModel().select(rfLinkTrigger);
				
				frequencyH.valueProperty().addListener(new CustomFrequencyChangeListener("FREQ","H"));		

				selectivityH.valueProperty().addListener(new CustomChangeListener("SELECTIVITY","H"));
				dspH.valueProperty().addListener(new CustomChangeListener("DSPTRIGGER","H"));
				rflinkH.valueProperty().addListener(new CustomChangeListener("RFLINKTRIGGER","H"));
			}
		});		
	}

	/**
	 * Unlike the setters, this writes to nodes directly rather than through runLater, so it must
	 * be called on the JavaFX application thread. Floor noise labels are rebuilt from the strings
	 * stored by the status setters, so they keep the last reading under the new language.
	 */
	public void resetLanguage(){
		floorNoiseL.setText(Utils.getLangValue("Floor_Noice")+" "+convertString(floorNoiseStringL));
		floorNoiseH.setText(Utils.getLangValue("Floor_Noice")+" "+convertString(floorNoiseStringH));
		x10Text.setText("  "+Utils.getLangValue("X10"));
		rtsText.setText("  "+Utils.getLangValue("RTS"));
		visonicText.setText("  "+Utils.getLangValue("Visonic"));
		chaconText.setText("  "+Utils.getLangValue("Chacon"));
		oregonv2Text.setText("  "+Utils.getLangValue("OregonV2"));
		domiaText.setText("  "+Utils.getLangValue("Domia"));
		oregonv3Text.setText("  "+Utils.getLangValue("OregonV3_OWL"));
		oregonv1Text.setText("  "+Utils.getLangValue("OregonV1"));
		kd101Text.setText("  "+Utils.getLangValue("KD101"));
		x2dText.setText("  "+Utils.getLangValue("X2D"));
		blyssText.setText("  "+Utils.getLangValue("BLYSS"));
		jammingText.setText("  "+Utils.getLangValue("JAMMING"));
		parrotText.setText("  "+Utils.getLangValue("Parrot"));
		ticText.setText("  "+Utils.getLangValue("TIC"));
		fs20Text.setText("  "+Utils.getLangValue("FS20"));
		frequencyTextL.setText(Utils.getLangValue("Frequency"));
		frequencyTextH.setText(Utils.getLangValue("Frequency"));
		rflinkTextH.setText(Utils.getLangValue("RFlink_Trigger"));
		rflinkTextL.setText(Utils.getLangValue("RFlink_Trigger"));
		dspTextH.setText(Utils.getLangValue("Dsp_Trigger"));
		dspTextL.setText(Utils.getLangValue("Dsp_Trigger"));
		SelectivityTextH.setText(Utils.getLangValue("Selectivity"));
		SelectivityTextL.setText(Utils.getLangValue("Selectivity"));		
	}

	/**
	 * Sends a combo box change as "name key value", for example "DSPTRIGGER H" followed by the
	 * newly selected text. The text is passed through unchanged, and a cleared selection sends
	 * null.
	 */
	private class CustomChangeListener implements ChangeListener<String> {
		private String name;
		private String key;
		public CustomChangeListener(String name, String key) {
			this.name = name;
			this.key = key;
		}

		@Override
		public void changed(ObservableValue<? extends String> observable,
				String oldValue, String newValue) {
			ReceptionController.this.mainController.sendSystemTabUpdate(name+" "+key+" "+newValue);
		}
	}
	
	private class CustomFrequencyChangeListener implements ChangeListener<String> {
		private String name;
		private String key;
		public CustomFrequencyChangeListener(String name, String key) {
			this.name = name;
			this.key = key;
		}

		@Override
		public void changed(ObservableValue<? extends String> observable,
				String oldValue, String newValue) {
			// For example, picking "433420 - Somfy RTS" on the low band sends "FREQ L 433420"; a
			// text not in the map is sent as the word null.
			ReceptionController.this.mainController.sendSystemTabUpdate(name+" "+key+" "+FREQUENCY_TEXT_MAP.inverse().get(newValue));
		}
	}

	private class CustomCheckBoxChangeListener implements ChangeListener<Boolean> {
		private String name;
		public CustomCheckBoxChangeListener(String name) {
			this.name = name;
		}

		@Override
		public void changed(ObservableValue<? extends Boolean> observable,
				Boolean oldValue, Boolean newValue) {
			
			String cmd = null;
			// newValue is unboxed: "+" for ticked and "-" for cleared, so ticking X10 sends
			// "RECEIVER + X10".
			if (newValue) {
				cmd = "+";
			} else {
				cmd = "-";
			}
			ReceptionController.this.mainController.sendSystemTabUpdate("RECEIVER " + cmd + " " + name);
			
		}
	}

	/**
	 * Opens the help for this pane under its tooltip key.
	 */
	public void handleHelpClick(Event event) {
		Utils.showHelp("Reception_tooltip");		
	}
}
