package com.zaltenor.rfxplayer.share;

/**
 * Public interface for view pane
 */
public interface IParrotStatusModel {

	String getId();

	String getReminder();

	String getRank();

	String getAction();

}
