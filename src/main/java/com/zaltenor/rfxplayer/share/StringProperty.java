/*
 * Accumulates appended text in a buffer and passes each new fragment to the one registered
 * listener, while getText returns everything appended so far.
 */
package com.zaltenor.rfxplayer.share;

/**
 * Utils class to read in a synchronous way serial port.
 */
public class StringProperty {

	private final StringBuilder stringBuilder = new StringBuilder();

	private Listener listener;

	public void append(String string) {
		stringBuilder.append(string);
		if (listener != null) {
			listener.onAppend(string);
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public String getText() {
		return stringBuilder.toString();
	}

	public static interface Listener {

		void onAppend(String string);

	}

}
