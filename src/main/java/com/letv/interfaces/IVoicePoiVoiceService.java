/*
 * Reports a POI outcome: an error with a message, or success.
 */
package com.letv.interfaces;

public interface IVoicePoiVoiceService {

    public void notifyError(String message);

    public void notifySuccess();
}
