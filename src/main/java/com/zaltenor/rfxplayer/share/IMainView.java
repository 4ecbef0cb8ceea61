package com.zaltenor.rfxplayer.share;

import java.awt.Component;
import java.util.Optional;
import java.util.Set;

/**
 * Public interface for the view of the MVC of this application
 */
public interface IMainView {

	void appendConnectionLogger(String loggerText);

	void setSystemStatus(Set<String> ss, Set<String> ids, Set<String> ss1, Set<String> ids1, Set<String> outputActionsSet, String selectedProtocol, Optional<String> selectedId);

	void setLowRadioStatus(String protocol, String id, String rank, String reminder, String action);

	void setHighRadioStatus(String protocol, String id, String rank, String action, String outputSubType);

	Component getComponent();

	void showTabPanel();

	void packFrame();

	void addRowAtLoggerView(String[] rowData);
}
