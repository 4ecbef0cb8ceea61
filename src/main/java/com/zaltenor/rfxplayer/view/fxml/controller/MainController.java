/*
 * Root JavaFX controller that connects the five tab controllers to itself, sets the menu and tab
 * labels for the chosen language, and passes commands and device status between the model and the
 * tabs. `initialize` hands this controller to each tab and ticks the language item that matches
 * the default language. `setModel` then gives the model to the system tab and shows the factory
 * menu only in factory mode. A firmware update reads a chosen file and sends it in chunks on a
 * background thread, showing progress in a modal Swing dialog; the final notice appears back on
 * the JavaFX thread. Commands from the tabs and menus go through `sendSystemTabUpdate` to the
 * model's USB sender.
 */
package com.zaltenor.rfxplayer.view.fxml.controller;

import com.google.common.io.Files;
import com.zaltenor.rfxplayer.share.IMainModel;
import com.zaltenor.rfxplayer.share.Utils;
import com.zaltenor.rfxplayer.view.MainView;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;
import java.util.Set;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class MainController {

    private IMainModel model;

    private MainView mainView;

    public MenuBar updateMenu;
    public MenuBar factoryMenu;

    public CheckMenuItem englishMenu;
    public CheckMenuItem frenchMenu;

    public Menu langMenu;

    public MenuItem logMenu;
    public MenuItem aboutMenu;
    public MenuItem exitMenu;
    
    public Menu factoryMenuItem;
    public Menu updateMenuItem;
    public MenuItem updateOpenMenu;
    public Tab systemTabText;
    public Tab receptionTabText;
    public Tab transcodeTabText;
    public Tab parrotTabText;
    public Tab emissionTabText;

    JFrame frame;
    Scene scene;

    /**
     * Chunk size in bytes for update uploads; `sendUpdate` never sends more than this many bytes
     * in one call to the model.
     */
    private static final int FRAME_SIZE = 12000;

    JDialog dialog;
    JProgressBar progressBar;

    private JLabel label;

    @FXML
    EmissionController emissionTabController;

    @FXML
    SystemController systemTabController;

    @FXML
    ReceptionController receptionTabController;

    @FXML
    ParrotController parrotTabController;

    @FXML
    TranscoderController transcoderTabController;

    @FXML
    AnchorPane mainAnchorPane;

    @FXML
    TabPane tabPane;

    @FXML
    private File updateMenuFile;

    @FXML
    MenuItem calibration;

    @FXML
    Menu repeaterMenu;


    // Ensemble des MENU
    @FXML
    public void initialize() {
        // No update file is chosen at start, so `updateMenuUpdate` shows the empty-file notice
        // until `updateMenuOpen` stores one.
        updateMenuFile=null;
        SingleSelectionModel<Tab> selectionModel = tabPane.getSelectionModel();
        selectionModel.select(0);

        // The tabs must hold this controller before any of their actions can route a command
        // through `sendSystemTabUpdate`.
        setToControllers();
        // The calibration command carries the current time in whole seconds, for example a clock
        // reading of 5000 ms gives 5, followed by a fixed second argument.
        calibration.setOnAction(e -> sendSystemTabUpdate("CALIBRATION " + (new Date().getTime()/1000) + " 10000000"));
        // If no model is set yet, the factory menu stays hidden until `setModel` sets its
        // visibility.
        factoryMenu.setVisible(false);
        if (model != null) {
            factoryMenu.setVisible(model.isFactoryMode());
        }


        if("fr".equalsIgnoreCase(Utils.getDefaultLang())){
            setFrenchMenuSelected();
        } else {
        	setEnglishMenuSelected();
        }
        
        // Called after the check items are set so every label matches the language just chosen.
        resetLanguage();
    }
    
    /**
     * Re-reads each menu and tab label from the current language table, then does the same for
     * each tab controller so the whole window switches language together.
     */
    private void resetLanguage() {
        factoryMenuItem.setText(Utils.getLangValue("Factory") + "  ");
        langMenu.setText(Utils.getLangValue("Language") + "  ");
        logMenu.setText(Utils.getLangValue("Log"));
        aboutMenu.setText(Utils.getLangValue("About"));
        exitMenu.setText(Utils.getLangValue("Exit"));
        systemTabText.setText(Utils.getLangValue("System"));
        receptionTabText.setText(Utils.getLangValue("Reception"));
        transcodeTabText.setText(Utils.getLangValue("Transcoder"));
        parrotTabText.setText(Utils.getLangValue("Parrot"));
        emissionTabText.setText(Utils.getLangValue("Emission"));
        repeaterMenu.setText(Utils.getLangValue("Repeater") + " ");
        updateOpenMenu.setText(Utils.getLangValue("Open"));
        updateMenuItem.setText(Utils.getLangValue("Update"));

        emissionTabController.resetLanguage();
        receptionTabController.resetLanguage();
        parrotTabController.resetLanguage();
        transcoderTabController.resetLanguage();
        systemTabController.resetLanguage();
    }

    private void setToControllers() {
        emissionTabController.setMainController(this);
        receptionTabController.setMainController(this);
        parrotTabController.setMainController(this);
        transcoderTabController.setMainController(this);
        systemTabController.setMainController(this);
    }

    /**
     * Needs a file picked by `updateMenuOpen`. After confirmation it reads the whole file into
     * memory and starts the chunked upload; a read failure goes to `Utils.error` and nothing is
     * sent.
     */
    public void updateMenuUpdate() {

        if(updateMenuFile==null) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setHeaderText(null);
            alert.setContentText(Utils.getLangValue("File_EMPTY_ERROR"));
            alert.showAndWait();


        } else {

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("");
            alert.setHeaderText(null);
            alert.setContentText(Utils.getLangValue("Update_Comfirm_Message"));
            Optional<ButtonType> result = alert.showAndWait();
            // Only the OK button starts the upload; any other choice leaves the file unsent.
            if (result.get() == ButtonType.OK) {

                try {
                    byte[] byteArray = Files.toByteArray(updateMenuFile);
                    sendUpdate(frame, byteArray);
                } catch (IOException e) {
                    Utils.error(getClass(), e);
                }
            }
        }
    }


    /**
     * Splits the bytes into ceil(length / `FRAME_SIZE`) chunks. For example, 30000 bytes gives
     * (30000 + 11999) / 12000 = 3 chunks: 0-12000, 12000-24000 and 24000-30000. An empty array
     * sends nothing and opens no dialog.
     */
    private void sendUpdate(final JFrame frame, final byte[] byteArray) {
        final int byteLength = byteArray.length;
        if (byteLength > 0) {
            final int count = (byteLength + FRAME_SIZE - 1) / FRAME_SIZE;
            // The dialog, bar and label are created before the thread starts, so they exist when
            // the first progress callback runs.
            showUpdateDialog(frame, byteLength);
            // Chunks go out one after another, in file order, on a separate thread, so the calling
            // UI thread is not held up during the upload.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < count; i++) {
                        int from = Math.min(i * FRAME_SIZE, byteLength);
                        int to = Math.min((i + 1) * FRAME_SIZE, byteLength);
                        byte[] subArray = Arrays.copyOfRange(byteArray, from, to);
                        Logger.getLogger(MainController.this.getClass()).info("[Send update] " + from + "-" + to +"/"+byteLength);
                        model.sendUpdate(frame, MainController.this.getClass(), subArray);
                        // Swing components are updated on the event dispatch thread. Each callback
                        // captures its own `to`, so the bar shows the end offset of the chunk just
                        // sent.
                        SwingUtilities.invokeLater(() -> updateDialog(to, byteLength));
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Runs on the Swing thread. When the position reaches the full length, the dialog is closed
     * and cleared, and the completion alert is passed to the JavaFX thread because `Alert` is a
     * JavaFX control.
     */
    private void updateDialog(int i, int length) {
        progressBar.setValue(i);
        label.setText(i + "/" + length);
        // Because `dialog` is set to null here, only the first call that reaches full length
        // closes it and shows the notice.
        if (i >= length && dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setHeaderText(null);
                    alert.setContentText(Utils.getLangValue("File_update_done"));
                    alert.showAndWait();
                }
            });

        }
    }

    /**
     * Builds a modal dialog whose bar runs from 0 to `length` bytes and ignores the window close
     * button. It is shown later on the Swing thread so this caller does not block on the modal
     * `setVisible`.
     */
    private void showUpdateDialog(Frame parentFrame, int length) {
        dialog = new JDialog(parentFrame, Utils.getLangValue("Progress_Dialog"), true);
        progressBar = new JProgressBar(0, length);
        dialog.add(BorderLayout.CENTER, progressBar);
        label = new JLabel(Utils.getLangValue("Updating"));
        dialog.add(BorderLayout.NORTH, label);

        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setSize(300, 75);
        dialog.setLocationRelativeTo(parentFrame);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dialog.setVisible(true);
            }
        });
    }


    /**
     * Requires `setScene` to have been called, since the chooser is owned by the scene's window. A
     * cancelled chooser returns null and keeps the earlier choice; a picked file starts the
     * confirm-and-send flow at once.
     */
    public void updateMenuOpen() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Open");
        File f = fileChooser.showOpenDialog(scene.getWindow());

        if(f!=null) {
            updateMenuFile=f;
            this.updateMenuUpdate();
        }
    }




    // Envoi d'update depuis le system Tab
    public void sendSystemTabUpdate(String update) {
        // Every tab and menu command reaches the model here, tagged with this controller's frame
        // and class.
        model.sendToUsb(frame, MainController.class, update);
    }



    // Gestion du Menu
    public void onAboutClick() {
        mainView.aboutEvent();
    }

    public void onLogClick() {
        mainView.logEvent();
    }

    public void onExitClick() {
        mainView.exitEvent();

    }

    // GETTER / SETTER

    public JFrame getFrame() {
        return frame;
    }

    public void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public IMainModel getModel() {
        return model;
    }

    /**
     * The system tab receives the model first. When the factory menu exists, its visibility then
     * follows the model's factory mode, which is read from the model passed in.
     */
    public void setModel(IMainModel model) {
        systemTabController.setModel(model);
        this.model = model;

        if(factoryMenu != null) {
        	factoryMenu.setVisible(model.isFactoryMode());
        }
    }    

    public EmissionController getEmissionTabController() {
        return emissionTabController;
    }

    public SystemController getSystemTabController() {
        return systemTabController;
    }

    public void setMainView(MainView mainView) {
        this.mainView = mainView;
    }

    public void appendConnectionLogger(String message) {
    }


    /**
     * Hands the parts of a device status report to the matching tabs. The transmitter protocols
     * feed both the emission and transcoder tabs, and the receiver protocols go to the reception
     * tab.
     */
    public void setSystemStatus(Set<String> transmitterAvailableProtocols, Set<String> receiverAvailableProtocols, Set<String> receiverEnabledProtocols, final Set<String> repeaterAvailableProtocols, final Set<String> repeaterEnabledProtocols, String firmwareVersion, Optional<String> jammingValue) {
        systemTabController.setFirmwareVersion(firmwareVersion);
        systemTabController.setJammingValue(jammingValue);
        receptionTabController.setProtocols(receiverAvailableProtocols, receiverEnabledProtocols);
        emissionTabController.setAvailableProtocols(transmitterAvailableProtocols);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Each repeater item is cast to a `CustomMenuItem` that wraps a `CheckBox`, whose
                // graphic is a `Label` holding the protocol name. A box is enabled only if the
                // repeater offers that protocol and ticked only if it is enabled.
                for(MenuItem menuItem : repeaterMenu.getItems()) {
                    CustomMenuItem c = (CustomMenuItem) menuItem;
                    final CheckBox checkBox = (CheckBox) c.getContent();
                    final Label l = (Label) checkBox.getGraphic();
                    checkBox.setDisable(!repeaterAvailableProtocols.contains(l.getText()));
                    checkBox.setSelected(repeaterEnabledProtocols.contains(l.getText()));
                    // `setOnAction` replaces the previous handler, so repeated status reports do
                    // not pile up handlers on the same box.
                    checkBox.setOnAction(event -> {
                        // Ticking sends, for example, "REPEATER + NAME" and unticking sends
                        // "REPEATER - NAME", where NAME is the label text.
                        String action = checkBox.isSelected() ? "+" : "-";
                        sendSystemTabUpdate("REPEATER " + action + " " + l.getText());
                    });

                }
            }
        });



        transcoderTabController.setAvailableProtocols(transmitterAvailableProtocols);
    }

    public void setLowRadioStatus(String frequency, String floorNoise, String selectivity, String dspTrigger, String rfLinkTrigger) {
        receptionTabController.setLowRadioStatus(frequency, floorNoise, selectivity, dspTrigger, rfLinkTrigger);
    }

    public void setHighRadioStatus(String frequency, String floorNoise, String selectivity, String dspTrigger, String rfLinkTrigger) {
        receptionTabController.setHighRadioStatus(frequency, floorNoise, selectivity, dspTrigger, rfLinkTrigger);
    }

    public void parrotOnSelectionChanged(Event event) {
        parrotTabController.onSelectionChanged(event);
    }

    public void TranscodeOnSelectionChanged(Event event) {
        transcoderTabController.onSelectionChanged(event);
    }

	/**
	 * Stores the preference, moves the tick to English and relabels the window.
	 */
	public void onEnglishClick(ActionEvent actionEvent) {
		Utils.setPrefLang("en");
		setEnglishMenuSelected();
		resetLanguage();
	}

	public void onFrenchClick(ActionEvent actionEvent) {
		Utils.setPrefLang("fr");
		setFrenchMenuSelected();
		resetLanguage();
	}

	/**
	 * The two `CheckMenuItem`s are kept mutually exclusive by hand: selecting one always clears
	 * the other.
	 */
	public void setFrenchMenuSelected() {
        frenchMenu.setSelected(true);
        englishMenu.setSelected(false);
	}
	
	public void setEnglishMenuSelected() {
        frenchMenu.setSelected(false);
        englishMenu.setSelected(true);
	}
}
