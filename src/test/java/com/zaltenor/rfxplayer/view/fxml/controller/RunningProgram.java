package com.zaltenor.rfxplayer.view.fxml.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltenor.rfxplayer.main.Main;
import com.zaltenor.rfxplayer.model.serial.SerialPortConnection;
import com.zaltenor.rfxplayer.view.MainView;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.JFrame;

/**
 * The program as its users start it (Main.main), on the dongle stand-in: started once per test JVM
 * and left running, with helpers to drive it on the FX thread and read the serial traffic.
 */
final class RunningProgram {

	private static final long TIMEOUT_MS = 20000;

	private static MainView view;

	private RunningProgram() {
	}

	/** Starts the program once and waits until it shows its tabs. */
	static synchronized MainView view() {
		// Main.main runs at most once per JVM, guarded by synchronized. Later tests reuse its
		// windows and whatever state earlier tests left.
		if (view == null) {
			assertTrue("run under stubs/rfplayer/with-device", new File("/dev/ttyACM0").exists());
			Main.main(new String[0]);
			// Both the controller and the JFXPanel must be present, or helpers would see a
			// half-built view.
			waitFor("the tabs", () -> findView() != null && findView().getMainController() != null
					&& isShowingTabs(findView()));
			view = findView();
		}
		return view;
	}

	static MainController main() {
		return view().getMainController();
	}

	static boolean isShowingTabs(MainView mainView) {
		for (Component component : mainView.getComponents()) {
			if (component instanceof JFXPanel) {
				return true;
			}
		}
		return false;
	}

	private static MainView findView() {
		for (Frame frame : Frame.getFrames()) {
			// Only direct children of the content pane of a visible JFrame are searched.
			if (frame instanceof JFrame && frame.isVisible()) {
				for (Component component : ((JFrame) frame).getContentPane().getComponents()) {
					if (component instanceof MainView) {
						return (MainView) component;
					}
				}
			}
		}
		return null;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			// The deadline is checked only after the condition fails, so a condition true at the
			// last poll still passes. fail throws and ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the call on the FX thread of the running program, after what is queued there, and returns its result. */
	static <T> T fx(Callable<T> call) {
		view();
		CompletableFuture<T> result = new CompletableFuture<>();
		// runLater queues behind events already posted, so effects of earlier fx calls are in
		// place before the call runs.
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			// Timeout, interrupt and the call's own failure all surface as AssertionError carrying
			// the cause.
			throw new AssertionError(e);
		}
	}

	static void fx(Runnable action) {
		fx(() -> {
			action.run();
			return null;
		});
	}

	static String traffic() {
		// The whole traffic text only grows, and callers slice it by a length taken earlier.
		return SerialPortConnection.getStringProperty().getText();
	}

	/** Runs the action on the FX thread and waits until the traffic after it holds the command, sent once. */
	static void assertSends(String command, Runnable action) {
		int mark = traffic().length();
		fx(action);
		String sent = "ZIA++" + command + "\r\n";
		waitFor(command, () -> traffic().indexOf(sent, mark) >= 0);
		// split with -1 keeps a trailing empty piece, so pieces minus one equals occurrences. "xS"
		// gives ["x",""], which is 1. Without -1 it gives ["x"], which is 0.
		assertEquals("times sent: " + command, 1, traffic().substring(mark).split(Pattern.quote(sent), -1).length - 1);
	}
}
