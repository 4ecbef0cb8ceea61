/*
 * Declares read-only String accessors describing one transcoder status row: entry, rank and
 * reminder, then input fields (protocol, subtype, id, id value, qualifier) and output fields,
 * adding action, dim value and burst.
 */
package com.zaltenor.rfxplayer.share;

/**
 * Public interface for view pane
 */
public interface ITranscoderStatusModel {

    String getEntry();

    String getRank();

    String getReminder();

    String getInputProtocol();

    String getInputSubtype();

    String getInputId();

    String getInputIdValue();

    String getInputQualifier();

    String getOutputProtocol();

    String getOutputId();

    String getOutputIdValue();

    String getOutputAction();

    String getOutputDimValue();

    String getOutputBurst();

    String getOutputQualifier();
}
