/*
 * Starts the application by building the model and the view up front. Then, on the Swing event
 * thread, it installs a view-bound log appender, creates and wires the window, and opens the
 * serial port.
 */
package com.zaltenor.rfxplayer.main;

import com.zaltenor.rfxplayer.model.MainModel;
import com.zaltenor.rfxplayer.share.LoggerAppender;
import com.zaltenor.rfxplayer.view.MainView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.LogManager;

public class Main
{

	private final MainModel  model;
	private final MainView   view;
	private JFrame frame;


	private Main()
	{
		model = new MainModel();
		view = new MainView(model);
	}


	public static void main(String[] args)
	{
		Main main = new Main();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				// Turns off bold Metal fonts; this must be set before any component is created to
				// take effect.
				UIManager.put("swing.boldMetal", Boolean.FALSE);

				main.initLoggerAppender();
				main.initViewAndModel();
				main.initSerialPort();
			}
		});
	}


	private void initViewAndModel()
	{
		view.createAndShowGUI();
		// The frame exists only after createAndShowGUI, so it is fetched and handed to model and
		// view afterwards.
		frame = view.getFrame();
		model.setFrame(frame);
		view.setFrame(frame);
		model.setMainView(view);
	}


	private void initLoggerAppender()
	{
		LoggerAppender appender = new LoggerAppender(view);
		LogManager.getRootLogger().addAppender(appender);
	}


	private void initSerialPort()
	{
		model.initSerialPort();
	}
}
