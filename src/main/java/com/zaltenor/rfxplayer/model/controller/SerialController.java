/*
 * Connects to the RFPlayer device over the serial port and pushes its system and radio status into
 * the main view. initSerialPort queues one task on a single worker thread. That task retries
 * findDevice every two seconds until it succeeds, is stopped or gives up, then runs
 * refreshSystemStatus and refreshRadioStatus in that order. Each refresh sends a status command,
 * parses the XML reply into its model and passes the values to mainView. setMainView must be
 * called before initSerialPort, since the task writes to mainView.
 */
package com.zaltenor.rfxplayer.model.controller;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.zaltenor.rfxplayer.model.model.RadiosModel;
import com.zaltenor.rfxplayer.model.model.SystemModel;
import com.zaltenor.rfxplayer.model.serial.SerialPortConnection;
import com.zaltenor.rfxplayer.share.IMainView;

import java.awt.Component;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;

import jssc.SerialPortException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class SerialController
{

	private static final Logger                   LOGGER   = Logger.getLogger(SerialController.class);
	/**
	 * Wait between connection attempts in milliseconds; the log message shows it as delay / 1000 =
	 * 2 seconds.
	 */
	private static final int                      delay    = 2000;
	private final        SystemModel              systemModel;
	private final        RadiosModel              radiosModel;
	/**
	 * A single worker thread, so repeated initSerialPort calls queue and run one after another;
	 * the listening decorator enables the callback in initSerialPort.
	 */
	private final        ListeningExecutorService executor;
	/**
	 * The connection loop checks this after each wait; setting it to true makes the running task
	 * return false at its next check.
	 */
	public               boolean                  needStopThread;
	private              IMainView                mainView;
	private              JFrame                   frame;


	public SerialController()
	{
		systemModel = new SystemModel();
		radiosModel = new RadiosModel();
		executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
		this.needStopThread = false;
	}


	public void setNeedStopThread(boolean needStopThread)
	{
		this.needStopThread = needStopThread;
	}


	public Component getMainView()
	{
		return mainView.getComponent();
	}


	public void setMainView(IMainView mainView)
	{
		this.mainView = mainView;
	}


	public void initSerialPort()
	{
		final ListenableFuture<Boolean> ret = executor.submit(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception
			{
				// Clears any stop request made before this task started, so only a request made
				// while the loop runs ends it.
				needStopThread = false;
				int index = 1;
				SerialPortConnection connection = SerialPortConnection.getInstance();
				while (true)
				{
					loggerInit("[Connection][" + index + "] Connect ... ");
					// getClass() here is the anonymous Callable's class, not SerialController.
					boolean found = connection.findDevice(getClass());
					if (found)
					{
						break;
					}
					loggerInit("[Connection][" + index + "] Can't find RFPlayer try in " + (delay / 1000) + "s");
					try
					{
						//noinspection BusyWait
						Thread.sleep(delay);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// Trace: attempt 1 fails, sleep, index becomes 2; the limit below trips when
					// index reaches 1000, after 999 failed attempts and about 1998 s of sleeping.
					index++;
					if (needStopThread)
					{
						loggerInit("[Connection][" + index + "] Stopped");
						return false;
					}
					if (index >= 1000)
					{
						loggerInit("[Connection][" + index + "] time out, please restart app");
						return false;
					}
				}
				loggerInit("[Connection][" + index + "] Success connect to RFPlayer");
				// The radio status is fetched only after the system status succeeded; either
				// failure makes the result false, and the tab panel stays hidden.
				if (!refreshSystemStatus())
				{
					return false;
				}
				if (!refreshRadioStatus())
				{
					return false;
				}
				return true;
			}
		});

		// Passing SwingUtilities::invokeLater as the executor runs both callbacks on the Swing
		// event thread; loggerInit and the refreshes run on the worker thread.
		Futures.addCallback(ret, new FutureCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean)
			{
				if (aBoolean)
				{
					mainView.showTabPanel();
					mainView.packFrame();
				}
			}


			@Override
			public void onFailure(Throwable throwable)
			{
				LOGGER.error("connection task failed", throwable);
			}
		}, SwingUtilities::invokeLater);
	}


	private void loggerInit(String text)
	{
		LOGGER.info(text);
		mainView.appendConnectionLogger(text);
	}


	public boolean refreshSystemStatus()
	{
		final SerialPortConnection connection = SerialPortConnection.getInstance();
		LOGGER.info("[Status] get system status");
		try
		{
			final String response = connection.writeAndRead(getClass(), "STATUS SYSTEM XML");
			// Drops the first five characters of the reply before parsing; a shorter reply throws
			// StringIndexOutOfBoundsException, which the last handler catches, so the method
			// returns false.
			final String xmlString = response.substring(5);
			systemModel.parser(xmlString);
			mainView.setSystemStatus(
					systemModel.getTransmitterAvailableProtocols(),
					systemModel.getReceiverAvailableProtocols(),
					systemModel.getReceiverEnabledProtocols(),
					systemModel.getRepeaterAvailableProtocols(),
					systemModel.getRepeaterEnabledProtocols(),
					systemModel.getFirmwareVersion(),
					systemModel.getJammingValue());
			return true;
		}
		catch (SerialPortException e)
		{
			LOGGER.error("serial port exception", e);
		}
		catch (ParserConfigurationException e)
		{
			LOGGER.error("parser exception", e);
		}
		catch (IOException e)
		{
			LOGGER.error("parser exception", e);
		}
		catch (SAXException e)
		{
			LOGGER.error("parser exception", e);
		}
		catch (Exception e)
		{
			LOGGER.error("other exception", e);
		}
		return false;
	}


	public boolean refreshRadioStatus()
	{
		final SerialPortConnection connection = SerialPortConnection.getInstance();
		LOGGER.info("[Status] get radio status");
		try
		{
			// This method has no catch-all handler, so an unchecked exception propagates out of
			// it, for example from a too-short reply or from a reply without a band. Inside
			// initSerialPort that fails the task and reaches onFailure.
			final String response = connection.writeAndRead(getClass(), "STATUS RADIO XML");
			final String xmlString = response.substring(5);
			radiosModel.parser(xmlString);
			mainView.setLowRadioStatus(
					radiosModel.getLowRadioModel().getFrequency(),
					radiosModel.getLowRadioModel().getFloorNoise(),
					radiosModel.getLowRadioModel().getSelectivity(),
					radiosModel.getLowRadioModel().getDspTrigger(),
					radiosModel.getLowRadioModel().getRfLinkTrigger()
			);
			mainView.setHighRadioStatus(
					radiosModel.getHighRadioModel().getFrequency(),
					radiosModel.getHighRadioModel().getFloorNoise(),
					radiosModel.getHighRadioModel().getSelectivity(),
					radiosModel.getHighRadioModel().getDspTrigger(),
					radiosModel.getHighRadioModel().getRfLinkTrigger()
			);
			return true;
		}
		catch (SerialPortException e)
		{
			LOGGER.error("serial port exception", e);
		}
		catch (ParserConfigurationException e)
		{
			LOGGER.error("parser exception", e);
		}
		catch (IOException e)
		{
			LOGGER.error("parser exception", e);
		}
		catch (SAXException e)
		{
			LOGGER.error("parser exception", e);
		}
		return false;
	}


	public void setFrame(JFrame frame)
	{
		this.frame = frame;
	}
}
