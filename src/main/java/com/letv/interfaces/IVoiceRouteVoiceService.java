/*
 * Reports a route outcome: an error message, or success flagged by isonePoi.
 */
package com.letv.interfaces;

public interface IVoiceRouteVoiceService {

    public void notifyError(String message);

    public void notifySuccess(boolean isonePoi);
}
