/*
 * Static helpers used across the application: log4j logging keyed by the caller class, icon
 * loading from classpath resources, reminder text trimming, translated string lookup and a modal
 * JavaFX help dialog. Translations come from a properties file picked by the language stored in
 * user preferences. On first use that language falls back to the default locale. The loaded table
 * is cached until the preferred language is changed.
 */
package com.zaltenor.rfxplayer.share;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.prefs.Preferences;

import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class Utils {
	/**
	 * Cached translation table, loaded lazily by initLang and set back to null by setPrefLang so
	 * the next lookup reloads it.
	 */
	private static Properties LANG = null;

	public static ImageIcon createImageIcon(String path) {
		URL imgURL = Utils.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			error(Utils.class, "Couldn't find file: " + path);
			return null;
		}
	}

	public static void error(Class clazz, String s) {
		Logger.getLogger(clazz).error(s);
	}

	public static void error(Class clazz, Throwable t) {
		Logger.getLogger(clazz).error("[Error]" + t.getMessage(), t);
	}

	public static void info(Class clazz, String s) {
		Logger.getLogger(clazz).info(s);
	}

	public static void debug(Class clazz, String s) {
		Logger.getLogger(clazz).debug(s);
	}


	public static Icon getImage(String path) {
		ClassLoader classLoader = Utils.class.getClassLoader();
		URL resource = classLoader.getResource(path);
		return new ImageIcon(resource);
	}

	/**
	 * Removes every square bracket and keeps at most 30 characters, e.g. "[abc]" becomes "abc"; an
	 * empty input is returned unchanged.
	 */
	public static String filterReminderText(String texte) {
		if (texte.isEmpty()) {
			return texte;
		}
		texte = texte.replaceAll("\\[", "").replaceAll("\\]", "");
		if (texte.length() > 30) {
			return texte.substring(0, 30);
		}
		return texte;
	}

	/**
	 * Returns the translation for key, or the key itself when the entry is missing or empty, so
	 * the screen still shows readable text.
	 */
	public static String getLangValue(String key) {
		initLang();
		String p = LANG.getProperty(key);
		if (p != null && !p.isEmpty()) {
			return p;
		} else {
			return key;
		}
	}

	private static void initLang() {
		if (LANG == null) {
			String lang = getDefaultLang();
			LANG = new Properties();
			String langResource = "lang/lang.properties";
			// Only a case-insensitive "fr" selects the French file; any other language uses the
			// default file.
			if ("fr".equalsIgnoreCase(lang)) {// currently we support only "fr"
				langResource = "lang/lang_fr_FR.properties";
			}
			try (InputStream in = Utils.class.getClassLoader().getResourceAsStream(langResource)) {
				LANG.load(in);
			} catch (IOException e) {
				Logger.getLogger(Utils.class).error(e.getMessage(), e);
			}
		}
	}

	private static String getPrefLang() {
		Preferences preferences = Preferences.userRoot().node(Utils.class.getName());
		return preferences.get("lang", null);
	}

	public static void setPrefLang(String lang) {
		Preferences preferences = Preferences.userRoot().node(Utils.class.getName());
		preferences.put("lang", lang);
		LANG = null;// Reset for next read
	}

	/**
	 * Reads the stored language; when none is stored, it saves the default locale's language so
	 * later calls return that same value.
	 */
	public static String getDefaultLang() {
		String lang = getPrefLang();
		if (lang == null) {
			Locale locale = Locale.getDefault();
			// Language code (e.g. "fr"), as compared in initLang
			lang = locale.getLanguage();
			setPrefLang(lang);
		}
		return lang;
	}

	public static void showHelp(String message) {
		TextArea textArea = new TextArea(getLangValue(message));
		textArea.setEditable(false);
		textArea.setWrapText(true);
		Stage dialog = new Stage();
		dialog.initStyle(StageStyle.UTILITY);
		Scene scene = new Scene(textArea, 800, 600);
		dialog.setMaxWidth(Double.MAX_VALUE);
		dialog.setMaxHeight(Double.MAX_VALUE);
		dialog.setScene(scene);
		dialog.initModality(Modality.APPLICATION_MODAL);
		dialog.show();
	}
}
