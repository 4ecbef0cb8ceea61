/*
 * Drives the one running program through RunningProgram and checks the menus and help buttons. It
 * covers the language switch, the tab help window, the logger and About frames, and the hidden
 * calibration item. Reads and clicks on FX controls go through fx. The Swing frames are polled
 * with waitFor because they show up later. The program and its settings are shared by every test
 * in the JVM, so the language test ends back in English.
 */
package com.zaltenor.rfxplayer.view.fxml.controller;

import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.fx;
import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.main;
import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.traffic;
import static com.zaltenor.rfxplayer.view.fxml.controller.RunningProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltenor.rfxplayer.share.Utils;
import com.zaltenor.rfxplayer.view.logger.LoggerView;

import java.awt.Frame;
import java.util.regex.Pattern;

import javafx.event.ActionEvent;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The jobs of the menus and the help buttons: language, help, logger, about and factory calibration.
 */
public class MenusTest {

	@Test
	public void frenchRelabelsAndIsRememberedThenEnglishRestores() {
		MainController main = main();
		fx(() -> main.onFrenchClick(null));
		assertEquals("Syst\u00e8me", fx(() -> main.systemTabText.getText()));
		assertEquals("R\u00e9initialisation usine", fx(() -> main.getSystemTabController().resetButton.getText()));
		assertTrue(fx(() -> main.frenchMenu.isSelected() && !main.englishMenu.isSelected()));
		// This is read after fx has returned, so the switch has already run on the FX thread.
		assertEquals("fr", Utils.getDefaultLang());

		fx(() -> main.onEnglishClick(null));
		assertEquals("System", fx(() -> main.systemTabText.getText()));
		assertEquals("Factory reset", fx(() -> main.getSystemTabController().resetButton.getText()));
		assertEquals("en", Utils.getDefaultLang());
	}

	@Test
	public void helpButtonOpensTheTabHelp() {
		fx(() -> main().receptionTabController.helpButton.fire());
		// The help window is recognised as a Stage whose root is a TextArea. If none is showing,
		// this gives null and the text lookup below fails inside fx as an AssertionError.
		Stage help = fx(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof Stage && window.getScene().getRoot() instanceof TextArea) {
					return (Stage) window;
				}
			}
			return null;
		});
		assertEquals(Utils.getLangValue("Reception_tooltip"), fx(() -> ((TextArea) help.getScene().getRoot()).getText()));
		fx(() -> help.close());
	}

	@Test
	public void loggerShowsLogLinesAndAboutOpens() {
		MainController main = main();
		fx(() -> main.onLogClick());
		waitFor("the logger window", () -> isShowing(Utils.getLangValue("Logger")));
		DefaultTableModel table = LoggerView.getInstance().getTableModel();
		// Rows are counted before sending, so the search below only scans log lines added after
		// this point.
		int rows = table.getRowCount();
		fx(() -> main.sendSystemTabUpdate("HELLO"));
		waitFor("the log line", () -> {
			for (int i = rows; i < table.getRowCount(); i++) {
				// Column 2 holds the logged text: the [Send] tag followed by the command with its
				// ZIA++ prefix.
				if ("[Send]ZIA++HELLO".equals(table.getValueAt(i, 2))) {
					return true;
				}
			}
			return false;
		});

		fx(() -> main.onAboutClick());
		waitFor("the About window", () -> isShowing(Utils.getLangValue("About")));
	}

	@Test
	public void calibrationMenuIsHiddenAndItsActionSendsCalibration() {
		MainController main = main();
		assertFalse(fx(() -> main.factoryMenu.isVisible()));
		// The traffic length is marked first so that only what the action sends is matched.
		int mark = traffic().length();
		// The item is hidden, so its handler is called directly with a new event instead of
		// through a click.
		fx(() -> main.calibration.getOnAction().handle(new ActionEvent()));
		// Any number is accepted after CALIBRATION. The rest, including the CRLF ending, must
		// match exactly.
		assertTrue(Pattern.compile("ZIA\\+\\+CALIBRATION \\d+ 10000000\r\n").matcher(traffic().substring(mark)).find());
	}

	private static boolean isShowing(String title) {
		for (Frame frame : Frame.getFrames()) {
			if (title.equals(frame.getTitle()) && frame.isShowing()) {
				return true;
			}
		}
		return false;
	}
}
