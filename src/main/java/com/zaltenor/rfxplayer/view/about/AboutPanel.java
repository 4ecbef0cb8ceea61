/*
 * Shows an about window with a logo and a few lines of version and runtime text. The panel is
 * built once, eagerly, and placed in a lazily created frame that showWindow reuses and closeWindow
 * disposes.
 */
package com.zaltenor.rfxplayer.view.about;

import com.google.common.base.Joiner;
import com.zaltenor.rfxplayer.share.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class AboutPanel extends Panel {
	private static final AboutPanel instance = new AboutPanel();

	private static JFrame frame = null;

	private final String[] text;

	private final String htmlText;

	private AboutPanel() {
		super(new BorderLayout());
		setBackground(Color.WHITE);

		ClassLoader classLoader = getClass().getClassLoader();
		URL resource = classLoader.getResource("ZI-Blue-logo-01.png");
		JLabel image = new JLabel(new ImageIcon(resource));
		Border border = image.getBorder();
		Border margin = new EmptyBorder(20, 20, 20, 20);
		// The empty border sits inside the label's existing border to add padding around the logo.
		image.setBorder(new CompoundBorder(border, margin));
		add(image, BorderLayout.CENTER);
		text = new String[] { "", "Nordwave RFPlayer 1.6.1", "JRE: " + System.getProperty("java.version"),
				"© 2017 NORDWAVE ALL RIGHTS RESERVED" };
		// Joining with <br> inside <html> makes the JLabel render each entry on its own line, and
		// the empty first entry adds a blank line under the logo.
		htmlText = "<html>" + Joiner.on("<br>").join(text) + "</html>";
		JLabel label = new JLabel(htmlText);
		border = label.getBorder();
		margin = new EmptyBorder(10, 10, 10, 10);
		label.setBorder(new CompoundBorder(border, margin));
		add(label, BorderLayout.SOUTH);
	}

	public static void showWindow() {
		// Create the window only once
		if (frame == null) {
			frame = new JFrame(Utils.getLangValue("About"));
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.add(instance, BorderLayout.CENTER);
		}

		// Show window
		frame.pack();
		frame.setVisible(true);
	}

	public static void closeWindow() {
		if (frame == null) {
			return;
		}
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		// Resetting to null makes the next showWindow build a new frame, since the closing event
		// disposes this one.
		frame = null;
	}
}
