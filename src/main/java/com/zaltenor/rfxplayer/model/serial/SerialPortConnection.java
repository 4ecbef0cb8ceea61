package com.zaltenor.rfxplayer.model.serial;

import com.zaltenor.rfxplayer.share.StringProperty;
import com.zaltenor.rfxplayer.share.Utils;

import java.awt.Frame;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

import org.apache.log4j.Logger;

/**
 * Class allowing to connect to the Zaltenor board. There will be only one instance
 * of this class since the serial port can be used only from one point at a
 * time. All data sent and read on the serial port are also appended to the
 * shared {@link StringProperty}.
 */
public class SerialPortConnection {

	private static final Object lock = new Object();

	/**
	 * Singleton access.
	 */
	private static final SerialPortConnection instance = new SerialPortConnection();

	private static final StringProperty STRING_PROPERTY = new StringProperty();

	private SerialPort connectedPort;

	private PortReader connectedPortReader;

	/**
	 * Singleton access.
	 * 
	 * @return serial port connection singleton.
	 */
	public static SerialPortConnection getInstance() {
		return instance;
	}

	/**
	 * Method used in order to access text read from the serial port at real
	 * time.
	 * 
	 * @return the {@link StringProperty} with listener which will be invoked on
	 *         "onAppend" method and thus permitting to read in a synchronous
	 *         way the serial port feedback.
	 */
	public static StringProperty getStringProperty() {
		return STRING_PROPERTY;
	}

	/**
	 * Writes the specified string on the serial port, failing if the write does
	 * not complete within the given timeout.
	 * 
	 * @param serialPort
	 *            the serial port to write to.
	 * @param cmd
	 *            the text to send to the serial port.
	 * @param writeTimeout
	 *            the maximum time to wait for the write, in milliseconds.
	 * @throws SerialPortException
	 *             if the port could not be closed after a failed write.
	 * @throws IOException
	 *             if the write timed out, failed or was not successful.
	 */
	private static void writeString(SerialPort serialPort, String cmd, long writeTimeout) throws SerialPortException, IOException {

		// A new single-thread executor per call, shut down in finally, so no worker thread is kept
		// between writes. Shutdown does not interrupt a write still blocked on the worker thread.
		ExecutorService executorService = Executors.newSingleThreadExecutor();

		// Use a background task with a timeout because blocked writes may never return.
		Future<Boolean> writeResult = executorService.submit(new BackgroundWriter(serialPort, cmd));
		boolean success;
		try {
			// Timeout, interruption and an exception thrown by the write all end in the catch
			// below, which closes the port before rethrowing.
			success = writeResult.get(writeTimeout, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			// Close the port since it might be in an inconsistent state.
			if (serialPort != null && serialPort.isOpened()) {
				serialPort.closePort();
			}
			throw new IOException("Could not write to serial port due to timeout.", e);
		} finally {
			executorService.shutdown();
		}

		// Reached only when the write finished in time but jssc reported false; the port stays
		// open on this path.
		if (!success) {
			throw new IOException("Could not write to serial port [" + serialPort.getPortName() + "]");
		}

	}

	/**
	 * Closes any previously connected port, then probes every listed port in order and keeps the
	 * first whose HELLO reply is right. Returns false with connectedPort left null when none
	 * answers.
	 */
	public boolean findDevice(Class clazz) {
		if (connectedPort != null) {
			try {
				connectedPort.removeEventListener();
				connectedPort.closePort();
			} catch (SerialPortException e) {
				Utils.error(clazz, e);
			}
			// Cleared even when closing failed, so a new search never starts from a stale port.
			connectedPort = null;
		}
		// With no ports listed the loop is skipped and the method returns false.
		String[] portNames = SerialPortList.getPortNames();
		Utils.info(getClass(), "Found " + portNames.length + " device.");
		for (String portName : portNames) {
			Utils.info(getClass(), "Try to connect to " + portName);
			SerialPort serialPort = new SerialPort(portName);
			try {
				boolean ret = openAndSetParams(serialPort);
				if (!ret) {
					Utils.error(getClass(), "Can't open " + portName);
					if (serialPort != null && serialPort.isOpened()) {
						serialPort.closePort();// Close serial port
					}
					continue;
				}
				// # where are you and who are you
				for (int i = 0; i < 5; i++) {
					boolean b = tryHello(clazz, serialPort, 200);
					if (b) {
						this.connectedPort = serialPort;
						// The probe removed its temporary listener before returning, so this
						// reader can be added as the port's listener.
						this.connectedPortReader = new PortReader(serialPort);
						serialPort.addEventListener(connectedPortReader, SerialPort.MASK_RXCHAR);
						return true;
					}
				}
				Utils.error(getClass(), "the hello return is not right " + portName);
				if (serialPort != null && serialPort.isOpened()) {
					serialPort.closePort();// Close serial port
				}
			} catch (Exception e) {
				Utils.error(getClass(), e);
				try {
					// This catch also covers openPort failing, where the port may not be open.
					if (serialPort.isOpened()) {
						serialPort.closePort();// Close serial port
					}
				} catch (SerialPortException ex) {
					Utils.error(getClass(), ex);
				}
			}
		}
		return false;
	}

	/**
	 * check that the hello return is right
	 * 
	 * @param clazz
	 *            the caller clazz.
	 * @param serialPort
	 *            the serial port to check.
	 * @param timeout
	 *            the wait step between reads, in milliseconds.
	 * @return true if the device answered with the expected welcome message.
	 */
	private boolean tryHello(Class clazz, SerialPort serialPort, int timeout) throws IOException, SerialPortException {
		String text = writeAndRead(clazz, serialPort, "HELLO", timeout);
		// An empty reply, returned when nothing arrived, never matches this prefix.
		return text.startsWith("ZIA--Welcome to Zaltenor Dongle");
	}

	/**
	 * Writes the specified command on the connected device, optionally
	 * prefixed, then waits for the default delay.
	 */
	public void write(Frame frame, Class clazz, String cmd, boolean needAddPrefix) {
		write(frame, clazz, cmd, 200, needAddPrefix);
	}

	public void write(Frame frame, Class clazz, String cmd) {
		write(frame, clazz, cmd, 200, true);
	}

	/**
	 * Synchronized with both writeAndRead methods so one command and its reply are not mixed with
	 * another. A failed write shows the exit message and ends the JVM. With no open port the
	 * command is only logged.
	 */
	public synchronized void write(Frame frame, Class clazz, String cmd, int delay, boolean needAddPrefix) {
		if (needAddPrefix) {
			cmd = "ZIA++" + cmd;
		}
		if (connectedPort != null && connectedPort.isOpened()) {
			Logger.getLogger(clazz).info("[Send]" + cmd);
			try {
				// Emptied before sending so the reader afterwards holds only this command's reply.
				connectedPortReader.clearText();
				// Echoed before the write, so the shared text shows the command even if the write
				// then fails.
				STRING_PROPERTY.append(cmd + "\r\n");
				writeString(connectedPort, cmd + "\r\n", 200L);
			} catch (Exception e) {
				Utils.error(clazz, e);
				JOptionPane.showMessageDialog(frame, Utils.getLangValue("Exit_Message"));
				System.exit(0);
				return;
			}
			Utils.info(clazz, "[Wait]" + delay + "ms");
			try {
				// Fixed pause after a successful send; an interruption is logged and the pause
				// ends early.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Utils.error(clazz, e);
			}
		} else {
			Utils.error(clazz, "Can't send cmd " + cmd + "because not usb connected");
		}
	}

	/**
	 * Unlike write, the bytes are sent as they are: no prefix, no line ending, no echo to the
	 * shared text and no write timeout. Returns jssc's result, or false when no port is open.
	 */
	public boolean writeUpdate(Frame frame, Class clazz, byte[] cmd) {
		boolean ret = false;
		if (connectedPort != null && connectedPort.isOpened()) {
			try {
				connectedPortReader.clearText();
				ret = connectedPort.writeBytes(cmd);
			} catch (Exception e) {
				Utils.error(clazz, e);
				JOptionPane.showMessageDialog(frame, Utils.getLangValue("Exit_Message"));
				System.exit(0);
				return ret;
			}
		} else {
			Utils.error(clazz, "Can't send cmd " + cmd + "because not usb connected");
		}
		return ret;
	}

	/**
	 * Method allowing to write the specified AT message on the connected device
	 * as well as read all text feedback immediately.
	 * 
	 * @param clazz
	 *            the caller clazz.
	 * @param cmd
	 *            the AT command to send to the serial port.
	 * @return the output printed by the serial port.
	 * @throws SerialPortException
	 *             if there is an error while getting text from serial port.
	 * @throws IOException
	 *             if there is an IO error while getting text from serial port.
	 */
	public synchronized String writeAndRead(Class clazz, String cmd) throws SerialPortException, IOException {
		// Returns "" when no port is open.
		String text = "";
		if (connectedPort != null && connectedPort.isOpened()) {
			cmd = "ZIA++" + cmd;
			connectedPortReader.clearText();
			Logger.getLogger(clazz).info("[Send]" + cmd);
			STRING_PROPERTY.append(cmd + "\r\n");
			writeString(connectedPort, cmd + "\r\n", 200L);
			int tryTime = 0;
			// Stops when the text ends with "\n\r" or after 10 sleeps of 200 ms, 2000 ms in all.
			// Whatever arrived is returned, so the text may be partial or empty.
			while (!connectedPortReader.getText().endsWith("\n\r")) {
				if (tryTime >= 2000) {
					break;
				}
				try {
					tryTime += 200;
					Logger.getLogger(clazz).info("[Wait]200ms");
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Utils.error(getClass(), e);
				}
			}
			text = connectedPortReader.getText();
			Logger.getLogger(clazz).info("[Receive]" + text);
		}
		return text;
	}

	/**
	 * Method allowing to write the specified AT message on the serial device as
	 * well as read all text feedback immediately. It already gets the lock and
	 * will release it as soon as its work is finished.
	 * 
	 * @param clazz
	 *            the caller clazz.
	 * @param serialPort
	 *            the serial port to use.
	 * @param cmd
	 *            the AT command to send to the serial port.
	 * @param delay
	 *            the wait step between reads, in milliseconds.
	 * @return the output printed by the serial port.
	 * @throws SerialPortException
	 *             if there is an error while getting text from serial port.
	 * @throws IOException
	 *             if there is an IO error while getting text from serial port.
	 */
	public synchronized String writeAndRead(Class clazz, SerialPort serialPort, String cmd, int delay) throws SerialPortException, IOException {
		String text = "";
		if (serialPort != null && serialPort.isOpened()) {
			cmd = "ZIA++" + cmd;

			PortReader portReader = new PortReader(serialPort);
			serialPort.addEventListener(portReader, SerialPort.MASK_RXCHAR);

			Logger.getLogger(clazz).info("[Send]" + cmd);
			STRING_PROPERTY.append(cmd + "\r\n");
			writeString(serialPort, cmd + "\r\n", 200L);
			int tryTime = 0;
			// try read text and wait return
			while (!portReader.getText().endsWith("\n\r")) {
				if (tryTime >= 2000) {
					break;
				}
				try {
					tryTime += delay;
					Logger.getLogger(clazz).info("[Wait]" + delay + "ms");
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					Utils.error(getClass(), e);
				}
			}

			// Removed so the port can take another listener on the next attempt or once it becomes
			// the connected port.
			serialPort.removeEventListener();

			text = portReader.getText();
			Logger.getLogger(clazz).info("[Receive]" + text);
		}
		return text;
	}

	/**
	 * Method allowing to open serial port and set its parameters.
	 * 
	 * @param serialPort
	 *            the serial port to connect.
	 * @return will return true if initialization went well, false otherwise.
	 * @throws SerialPortException
	 *             if there is an error while initializing serial port.
	 */
	public boolean openAndSetParams(SerialPort serialPort) throws SerialPortException {
		// Throws if the port cannot be opened; the caller then closes it if needed. The device
		// must use 115200 baud, 8 data bits, 1 stop bit, no parity.
		serialPort.openPort();// Open serial port
		boolean ret = serialPort.setParams(SerialPort.BAUDRATE_115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		if (!ret) {
			return false;
		}
		// RTS/CTS is requested for both directions. If any setting fails the port is left open,
		// and the caller closes it.
		ret = serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
		return ret;
	}

	/**
	 * Listener to serial port received feedback and save in text field.
	 */
	private static class PortReader implements SerialPortEventListener {

		private final SerialPort serialPort;

		private String text = "";

		public PortReader(SerialPort serialPort) {
			this.serialPort = serialPort;
		}

		@Override
		public void serialEvent(SerialPortEvent event) {
			// Reads exactly the byte count the event reports. Only the append to text is locked,
			// so getText and clearText on other threads see whole chunks.
			if (event.isRXCHAR()) {// If data is available
				if (event.getEventValue() > 0) {// Check bytes count in the input
					// buffer
					try {
						String receivedData = serialPort.readString(event.getEventValue());
						synchronized (this) {
							// A reply may arrive over several events; it builds up here until
							// clearText.
							text += receivedData;
						}
						STRING_PROPERTY.append(receivedData);
					} catch (SerialPortException ex) {
						// The chunk is lost. A waiting writeAndRead may then run to its time
						// limit.
						System.out.println("Error in receiving string from COM-port: " + ex);
					}
				}
			}
		}

		public synchronized String getText() {
			return text;
		}

		public synchronized void clearText() {
			text = "";
		}
	}

	/**
	 * Background task writing a string on the serial port.
	 */
	private static class BackgroundWriter implements Callable<Boolean> {

		private SerialPort serialPort;

		private String atCommand;

		public BackgroundWriter(SerialPort serialPort, String atCommand) {
			this.serialPort = serialPort;
			this.atCommand = atCommand;
		}

		@Override
		public Boolean call() throws Exception {
			// Runs on the executor thread. The result is jssc's own success flag.
			return serialPort.writeString(atCommand);
		}

	}

}
