/*
 * Builds the startup Swing panel, which stacks an indeterminate progress bar, a status label and a
 * button that opens the logger window. Callers place it with getComponent and report progress
 * through append, which also repaints the bar.
 */
package com.zaltenor.rfxplayer.view;

import com.zaltenor.rfxplayer.share.IMainModel;
import com.zaltenor.rfxplayer.share.Utils;
import com.zaltenor.rfxplayer.view.logger.LoggerView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Panel shown at startup during initialization process
 */
public class InitProcessingPanel {

	private final JPanel panel = new JPanel();
	/**
	 * The 0 to 100 range only applies if indeterminate mode is later switched off; while
	 * indeterminate, the bar animates with no value.
	 */
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JLabel label = new JLabel(Utils.getLangValue("Connexion"));
	private final JButton button = new JButton(Utils.getLangValue("Show_Logger"));

	public InitProcessingPanel(IMainModel model) {
		// The vertical BoxLayout stacks children in add order: bar, then label, then button.
		this.panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		this.progressBar.setIndeterminate(true);
		this.progressBar.setPreferredSize(new Dimension(200, 25));
		this.progressBar.setStringPainted(true);

		this.panel.add(this.progressBar);
		this.panel.add(label);
		this.panel.add(button);
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LoggerView.showWindow();
			}
		});
	}

	public void start() {
		progressBar.repaint();
	}

	public void stop() {
	}

	/**
	 * Replaces the label text rather than adding to it, so only the latest message shows.
	 */
	public void append(String text) {
		label.setText(text);
		progressBar.repaint();
	}

	public Component getComponent() {
		return panel;
	}

}
