/*
 * Hosts the application window content: a Swing panel that first shows a connection-progress panel
 * and later swaps it for a JavaFX scene loaded from an FXML file and embedded through a JFXPanel.
 * Device status pushed in through the IMainView setters is cached in fields and forwarded to the
 * FXML controller once it exists. Status that arrives before the scene finishes loading is
 * therefore replayed when setMainController runs. createAndShowGUI must run before showTabPanel,
 * packFrame or exitEvent, since each of them uses the frame it creates.
 */
package com.zaltenor.rfxplayer.view;

import com.zaltenor.rfxplayer.share.IMainModel;
import com.zaltenor.rfxplayer.share.IMainView;
import com.zaltenor.rfxplayer.share.Utils;
import com.zaltenor.rfxplayer.view.about.AboutPanel;
import com.zaltenor.rfxplayer.view.fxml.controller.MainController;
import com.zaltenor.rfxplayer.view.logger.LoggerView;
import com.zaltenor.rfxplayer.view.tab.TabContainerView;
import com.zaltenor.rfxplayer.view.tab.TabView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main view object, containing a tab view and initialization view
 */
public class MainView extends JPanel implements IMainView {
	/**
	 * Kept in the same order as the tabs in tabbedPane, because the change listener looks up the
	 * selected tab by its index in this list.
	 */
	private final List<TabContainerView> tabContainerViews = new ArrayList<>();
	
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final InitProcessingPanel initProcessingPanel;
	private IMainModel model;
	private MainController mainController;
	private JFrame frame;
	/**
	 * Creating a JFXPanel starts the JavaFX runtime; as a field initializer it runs before the
	 * constructor queues work with Platform.runLater.
	 */
	private final JFXPanel jfxPanel = new JFXPanel();
	
	/**
	 * Last values received by the status setters, held so that setMainController can replay them
	 * to a controller created later.
	 */
	private Set<String> transmitterAvailableProtocols;
	private Set<String> receiverAvailableProtocols;
	private Set<String> receiverEnabledProtocols;
	private Set<String> repeaterAvailableProtocols;
	private Set<String> repeaterEnabledProtocols;
	
	private String firmwareVersion;
	private String frequencyH;
	private String floorNoiseH;
	private String selectivityH;
	private String dspTriggerH;
	private String rfLinkTriggerH;
	private String frequencyL;
	private String floorNoiseL;
	private String selectivityL;
	private String dspTriggerL;
	private String rfLinkTriggerL;
	
	private Optional<String> jammingValue;

	public MainView(IMainModel model) {
		super(new BorderLayout());
		this.model=model;
		
		this.tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Notifies the container view whose position in tabContainerViews matches the
				// newly selected tab index.
				tabContainerViews.get(tabbedPane.getSelectedIndex()).selected();
			};
		});
		
		// Start juste the connection panel as logging view
		initProcessingPanel = new InitProcessingPanel(model);
		this.add(initProcessingPanel.getComponent(), BorderLayout.CENTER);
		initProcessingPanel.start();

		// FXML loading runs on the JavaFX application thread. The controller gets whatever frame
		// is set when this runs, which is null if createAndShowGUI has not been called by then.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				FXMLLoader loader;
				try {
					loader = new FXMLLoader(getClass().getResource("/fxml/main.fxml"));
					Parent root = loader.load();
					
					final Scene scene = new Scene(root);
					
					MainController controller=loader.getController();

					controller.setFrame(frame);
					controller.setScene(scene);
					controller.setModel(model);
					controller.setMainView(MainView.this);
					// Replays any status already cached by the setters into the new controller.
					setMainController(controller);
					
					jfxPanel.setScene(scene);					
				} catch (IOException e) {
					// On a load failure the error goes to Utils.error and no controller is set, so
					// later status updates are only cached.
					Utils.error(MainView.this.getClass(), e);
				}
			}
		});

	}

	@Override
	public void appendConnectionLogger(String text) {
		initProcessingPanel.append(text);
		
	}

	@Override
	public void showTabPanel() {
		MainView mainView=this;
		this.initProcessingPanel.stop();
		this.remove(initProcessingPanel.getComponent());
		// Removes the frame's menu bar before the JavaFX scene takes over the center area.
		frame.setJMenuBar(null);
		
		this.add(jfxPanel,BorderLayout.CENTER);
		// Posting through the JavaFX queue first lets earlier JavaFX tasks, such as a pending FXML
		// load, run before the frame is packed; the pack itself goes back to the Swing event
		// thread.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				SwingUtilities.invokeLater(mainView::packFrame);
			}
		});
		
	}
	
	@Override
	public void packFrame() {
		frame.pack();
	}
	
	@Override
	public void addRowAtLoggerView(String[] rowData) {
		LoggerView.getInstance().addRow(rowData);
	}

	public void hideTabPanel() {
		this.remove(this.tabbedPane);
	}

	@Override
	public void setSystemStatus(Set<String> transmitterAvailableProtocols, Set<String> receiverAvailableProtocols,
			Set<String> receiverEnabledProtocols, Set<String> repeaterAvailableProtocols,
			Set<String> repeaterEnabledProtocols, String firmwareVersion, Optional<String> jammingValue) {
		this.transmitterAvailableProtocols=transmitterAvailableProtocols;
		this.receiverAvailableProtocols=receiverAvailableProtocols;
		this.receiverEnabledProtocols=receiverEnabledProtocols;
		this.repeaterAvailableProtocols=repeaterAvailableProtocols;
		this.repeaterEnabledProtocols=repeaterEnabledProtocols;
		this.firmwareVersion=firmwareVersion;
		this.jammingValue=jammingValue;
		// A null controller means the FXML scene is not ready yet, so the values stay cached for
		// setMainController.
		if (mainController!=null)
			mainController.setSystemStatus(transmitterAvailableProtocols, receiverAvailableProtocols,
					receiverEnabledProtocols, repeaterAvailableProtocols,
					repeaterEnabledProtocols, firmwareVersion,
					jammingValue);
	}

	private void addTab(TabContainerView tabContainerView) {
		TabView tabView = new TabView(tabContainerView);
		this.tabbedPane.addTab(tabContainerView.getTitle(), tabContainerView.getIcon(), tabView);
		tabContainerViews.add(tabContainerView);
		
	}

	@Override
	public void setHighRadioStatus(String frequency, String floorNoise, String selectivity, String dspTrigger,
			String rfLinkTrigger) {
		this.frequencyH=frequency;
		this.floorNoiseH=floorNoise;
		this.selectivityH=selectivity;
		this.dspTriggerH=dspTrigger;
		this.rfLinkTriggerH=rfLinkTrigger;
		if (mainController!=null)
			mainController.setHighRadioStatus(frequency, floorNoise, selectivity, dspTrigger, rfLinkTrigger);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void setLowRadioStatus(String frequency, String floorNoise, String selectivity, String dspTrigger,
			String rfLinkTrigger) {
		this.frequencyL=frequency;
		this.floorNoiseL=floorNoise;
		this.selectivityL=selectivity;
		this.dspTriggerL=dspTrigger;
		this.rfLinkTriggerL=rfLinkTrigger;
		if (mainController!=null)
			mainController.setLowRadioStatus(frequency, floorNoise, selectivity, dspTrigger, rfLinkTrigger);
	}

	public JFrame createAndShowGUI() {
		frame = new JFrame("Nordwave | Smart Connected");
		final ImageIcon icon = new ImageIcon(getClass().getResource("/images/logo_zaltenor.png"));

		// Closing the frame ends the JVM, and exitEvent relies on this by sending a closing event.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setIconImage(icon.getImage());

		frame.add(this, BorderLayout.CENTER);

		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	public void aboutEvent() {
		AboutPanel.showWindow();
	}
	
	public void logEvent() {
		LoggerView.showWindow();
	}

	public void exitEvent() {
		// Sends a synthetic closing event so that the frame's default close operation runs as if
		// the user had closed the window.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	public JFrame getFrame() {
		return frame;
	}

	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	public MainController getMainController() {
		return mainController;
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
		
		// A non-null transmitter set marks that setSystemStatus has been called, so a call made
		// with a null set is not replayed. The two radio blocks use their frequency value the same
		// way.
		if (transmitterAvailableProtocols!=null)
			mainController.setSystemStatus(transmitterAvailableProtocols, receiverAvailableProtocols,
					receiverEnabledProtocols, repeaterAvailableProtocols,
					repeaterEnabledProtocols, firmwareVersion,
					jammingValue);
		if (frequencyH!=null)
			mainController.setHighRadioStatus(frequencyH, floorNoiseH, selectivityH, dspTriggerH, rfLinkTriggerH);
		if (frequencyL!=null)
			mainController.setLowRadioStatus(frequencyL, floorNoiseL, selectivityL, dspTriggerL, rfLinkTriggerL);
	}

}
