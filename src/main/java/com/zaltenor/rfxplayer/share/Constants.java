package com.zaltenor.rfxplayer.share;

/**
 * Constants shared by the views.
 */
public class Constants {

	/**
	 * Transmitter protocols, in the order the views list them.
	 */
	public static final String[] PROTOCOLS = { "VISONIC433", "VISONIC868", "CHACON", "DOMIA", "X10", "X2D433", "X2D868",
			"X2DSHUTTER", "X2DELEC", "X2DGAS", "RTS", "BLYSS", "PARROT", "KD101", "FS20" };
}
