/*
 * Declares what the main window offers: appending connection log text and logger rows, showing
 * system and low/high radio status, and giving access to its component, tab panel and frame
 * packing.
 */
package com.zaltenor.rfxplayer.share;

import java.awt.Component;
import java.util.Optional;
import java.util.Set;

/**
 * Public interface for the view of the MVC of this application
 */
public interface IMainView {

	void appendConnectionLogger(String loggerText);

	/**
	 * The jamming value is an Optional, so a system status can be shown with no jamming reading.
	 */
	void setSystemStatus(Set<String> transmitterAvailableProtocols, Set<String> receiverAvailableProtocols, Set<String> receiverEnabledProtocols, Set<String> repeaterAvailableProtocols, Set<String> repeaterEnabledProtocols, String firmwareVersion, Optional<String> jammingValue);

	void setLowRadioStatus(String frequency, String floorNoise, String selectivity, String dspTrigger, String rfLinkTrigger);

	void setHighRadioStatus(String frequency, String floorNoise, String selectivity, String dspTrigger, String rfLinkTrigger);

	Component getComponent();

	void showTabPanel();

	void packFrame();

	void addRowAtLoggerView(String[] rowData);
}
