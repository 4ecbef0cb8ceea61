package com.zaltenor.rfxplayer.view.list;

import com.zaltenor.rfxplayer.view.tab.reception.Protocol;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ListCheckBox extends JPanel {

	public interface Listener {
		void selectionChanged(Protocol key, boolean selected);
	}

	private final Map<Protocol, JCheckBox> m_checkBoxes = new HashMap<Protocol, JCheckBox>();

	// when true, action listener is muted
	private boolean m_muteActionListener = false;

	public ListCheckBox(int rows, int cols) {
		super(new GridLayout(rows, cols));
	}

	public void add(final Protocol key, final boolean selected, final Listener listener) {
		final JCheckBox checkBox = new JCheckBox(key.getValue(), selected);

		// add action listener that will listen on the check box and notify to the listener given in argument if a selection changes.
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// check not muted
				if (!m_muteActionListener) {
					listener.selectionChanged(key, checkBox.isSelected());
				}
			}
		});

		// add the check box to the ui
		add(checkBox);

		// save the check box in the map
		m_checkBoxes.put(key, checkBox);
	}

	public void setSelection(Protocol key, boolean selected) {
		m_checkBoxes.get(key).setSelected(selected);
	}

	public void addAll(final Protocol[] keys, final Listener listener, boolean selected) {
		for (Protocol key : keys) {
			add(key, selected, listener);
		}
	}

	public void setProtocols(final Set<String> availableProtocols, Set<String> enabledProtocols) {
		// mute the notifications
		m_muteActionListener = true;

		for (Protocol protocol : Protocol.values()) {
			String value = protocol.getValue();

			boolean available = availableProtocols.contains(value);
			boolean enable = enabledProtocols.contains(value);

			m_checkBoxes.get(protocol).setEnabled(available);
			m_checkBoxes.get(protocol).setSelected(enable);
		}

		// unmute the notifications
		m_muteActionListener = false;
	}
}
