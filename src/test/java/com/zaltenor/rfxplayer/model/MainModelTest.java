package com.zaltenor.rfxplayer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltenor.rfxplayer.model.serial.SerialPortConnection;
import com.zaltenor.rfxplayer.share.ITranscoderStatusModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The serial job over the dongle (or its stand-in): a command sent is read back in the status.
 */
public class MainModelTest {

	@Test
	public void transcoderEntrySentIsReadBack() throws Exception {
		// Fails at once with the setup hint when no device node exists, before any search is
		// tried.
		assertTrue("run under stubs/rfplayer/with-device", new File("/dev/ttyACM0").exists());
		MainModel model = new MainModel();
		assertTrue(SerialPortConnection.getInstance().findDevice(getClass()));
		// searching again while connected closes the port it held before opening it again
		assertTrue(SerialPortConnection.getInstance().findDevice(getClass()));
		// toRealPath is needed because /proc/self/fd links point at the resolved file. A count of
		// exactly 1 shows that the second findDevice released the descriptor of the first.
		assertEquals(1, openCount(Paths.get("/dev/ttyACM0").toRealPath()));

		model.sendToUsb(null, getClass(), "TRANSCODER ENTRY 7 X10 D8 QUALIFIER 2 TO DIM RTS ID 300 %43 BURST 11 [kitchen]");
		ITranscoderStatusModel status = model.readTranscoderStatus(getClass(), "STATUS TRANSCODER ENTRY 7 XML");

		assertEquals("7", status.getEntry());
		assertEquals("kitchen", status.getReminder());
		assertEquals("X10", status.getInputProtocol());
		assertEquals("D8", status.getInputId());
		assertEquals("55", status.getInputIdValue());
		assertEquals("2", status.getInputQualifier());
		assertEquals("DIM", status.getOutputAction());
		assertEquals("RTS", status.getOutputProtocol());
		assertEquals("300", status.getOutputIdValue());
		assertEquals("43", status.getOutputDimValue());
		assertEquals("11", status.getOutputBurst());
	}

	@Test
	public void sendFromAnotherThreadLeavesTheReplyBeingRead() throws Exception {
		assertTrue("run under stubs/rfplayer/with-device", new File("/dev/ttyACM0").exists());
		SerialPortConnection connection = SerialPortConnection.getInstance();
		assertTrue(connection.findDevice(getClass()));
		// as the jamming combo does on the FX thread while the connection task reads the radio status
		Thread jamming = new Thread(() -> {
			try {
				// The pause lets writeAndRead start waiting for its reply before the JAMMING write
				// goes out on the same port.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			connection.write(null, getClass(), "JAMMING 7");
		});
		jamming.start();
		String reply = connection.writeAndRead(getClass(), "STATUS RADIO XML");
		jamming.join();

		// Passing the reply as the message shows what was read when it is not the radio status.
		assertTrue(reply, reply.startsWith("ZIA--<radioStatus"));
	}

	/** How many of this JVM's file descriptors are open on the file. */
	private static long openCount(Path file) throws IOException {
		// Linux only: each entry is a symbolic link from one of this JVM's descriptors to the file
		// it has open.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file);
				} catch (IOException e) {
					// A descriptor can close between the listing and the read, so it is counted as
					// not matching.
					return false;
				}
			}).count();
		}
	}
}
