package com.zaltenor.rfxplayer.share;

import java.awt.Frame;

/**
 * Public interface for the model of the MVC of this application.
 */
public interface IMainModel {

   /**
    * The flag lets the caller choose whether the command gets a prefix.
    */
   void sendToUsb(Frame frame, Class clazz, String cmd, boolean needAddPrefix);

   /**
    * Takes raw bytes, unlike the string forms.
    */
   void sendUpdate(Frame frame, Class clazz, byte[] cmd);

   void sendToUsb(Frame frame, Class clazz, String cmd);

   /**
    * Check if the application is on Factory mode
    */

   boolean isFactoryMode();

   StringProperty getStringProperty();

   /**
    * Both read methods may throw any exception, so callers must handle failure.
    */
   ITranscoderStatusModel readTranscoderStatus(Class clazz, String cmd) throws Exception;

   IParrotStatusModel readParrotStatus(Class clazz, String cmd) throws Exception;

   void refreshSystemStatus();
}
