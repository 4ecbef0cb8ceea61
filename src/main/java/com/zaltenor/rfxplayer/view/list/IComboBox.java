/*
 * Defines read-only accessors for a labeled, keyed list of choices with a tooltip.
 */
package com.zaltenor.rfxplayer.view.list;

public interface IComboBox {
	String getLabel();

	String getKey();

	String[] getOptions();

	String[] getValues();

	String getTooltip();
}
