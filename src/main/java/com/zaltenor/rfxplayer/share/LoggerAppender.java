/*
 * Forwards each log4j event to the main view as a four-column row of formatted timestamp, level,
 * flattened message and throwable text; no layout is used because the row is built here, and close
 * has nothing to release.
 */
package com.zaltenor.rfxplayer.share;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appender for log4j that print all logs on the interface.
 */
public class LoggerAppender extends AppenderSkeleton {

	private final DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

	private final IMainView view;

	public LoggerAppender(IMainView view) {
		this.view = view;
	}

	@Override
	protected void append(LoggingEvent event) {
		String dateString = dformat.format(new Date(event.getTimeStamp()));
		String throwableStr = "";
		if (event.getThrowableStrRep() != null) {
			// Throwable lines are joined with no separator between them.
			for (String s : event.getThrowableStrRep()) {
				throwableStr += s;
			}
		}
		// Newlines become spaces, carriage returns are dropped and commas removed, so "a,b\r\nc"
		// becomes "a,b\r c", then "a,b c", then "ab c".
		String message = event.getMessage().toString().replaceAll("\n", " ").replaceAll("\r", "").replaceAll(",", "");
		String[] rowData = {dateString, event.getLevel().toString(), message, throwableStr};
		view.addRowAtLoggerView(rowData);
	}

	@Override
	public void close() {

	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
