/*
 * Bridges the view and the serial link. Plain sends and update payloads go straight to the shared
 * SerialPortConnection instance. Status queries write a command, read the reply, strip its first
 * five characters and parse the rest as XML into a status model. Window, view and port setup are
 * forwarded to a SerialController created in the constructor.
 */
package com.zaltenor.rfxplayer.model;

import com.zaltenor.rfxplayer.model.controller.SerialController;
import com.zaltenor.rfxplayer.model.model.ParrotStatusModel;
import com.zaltenor.rfxplayer.model.model.TranscoderStatusModel;
import com.zaltenor.rfxplayer.model.serial.SerialPortConnection;
import com.zaltenor.rfxplayer.share.IMainModel;
import com.zaltenor.rfxplayer.share.IMainView;
import com.zaltenor.rfxplayer.share.IParrotStatusModel;
import com.zaltenor.rfxplayer.share.ITranscoderStatusModel;
import com.zaltenor.rfxplayer.share.StringProperty;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFrame;

public class MainModel implements IMainModel
{

	private final SerialController controller;


	public MainModel()
	{
		controller = new SerialController();
		// Opens the port at construction, before setFrame and setMainView have given the
		// controller a window or view.
		controller.initSerialPort();
	}


	@Override
	public void sendToUsb(Frame frame, Class clazz, String cmd, boolean needAddPrefix)
	{
		SerialPortConnection.getInstance().write(frame, clazz, cmd, needAddPrefix);
	}


	private String writeAndReadUsb(Class clazz, String cmd) throws Exception
	{
		return SerialPortConnection.getInstance().writeAndRead(clazz, cmd);
	}


	@Override
	public void sendUpdate(Frame frame, Class clazz, byte[] cmd)
	{
		SerialPortConnection.getInstance().writeUpdate(frame, clazz, cmd);
	}


	@Override
	public void sendToUsb(Frame frame, Class clazz, String cmd)
	{
		// Defaults needAddPrefix to true, so this overload always sends the prefixed form.
		sendToUsb(frame, clazz, cmd, true);
	}


	@Override
	public boolean isFactoryMode()
	{
		// The path is relative, so the check runs against the current working directory, and only
		// the file's presence matters, not its contents.
		final File file = new File("FACTORY12344321.PASS");
		final boolean factoryMode = file.exists();
		return factoryMode;
	}


	public void setFrame(JFrame frame)
	{
		controller.setFrame(frame);
	}


	public void setMainView(IMainView view)
	{
		controller.setMainView(view);
	}


	public void initSerialPort()
	{
		controller.initSerialPort();
	}


	@Override
	public StringProperty getStringProperty()
	{
		return SerialPortConnection.getStringProperty();
	}


	@Override
	public ITranscoderStatusModel readTranscoderStatus(Class clazz, String cmd) throws Exception
	{
		final String response = writeAndReadUsb(clazz, cmd);
		// Skips five leading characters before parsing; a reply shorter than five characters
		// throws StringIndexOutOfBoundsException, which reaches the caller.
		final String xmlString = response.substring(5);
		final TranscoderStatusModel model = new TranscoderStatusModel();
		model.parser(xmlString);
		return model;
	}


	@Override
	public IParrotStatusModel readParrotStatus(Class clazz, String cmd) throws Exception
	{
		final String response = writeAndReadUsb(clazz, cmd);
		final ParrotStatusModel model = new ParrotStatusModel();
		final String xmlString = response.substring(5);
		model.parser(xmlString);
		return model;
	}


	@Override
	public void refreshSystemStatus()
	{
		controller.refreshSystemStatus();
	}
}
