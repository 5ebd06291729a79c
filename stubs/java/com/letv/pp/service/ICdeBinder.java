/*
 * Stand-in for the Letv CDE playback SDK (not available): the CDE service's binder interface,
 * written by hand in the form an AIDL interface takes. Only in-process binding is supported
 * (asInterface returns the local object).
 */
package com.letv.pp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICdeBinder extends IInterface {
    String getServiceVersion() throws RemoteException;

    long getServicePort() throws RemoteException;

    boolean isOpen() throws RemoteException;

    String getLinkshellUrl(String url) throws RemoteException;

    String getCacheUrlWithData(String data, String ext, String orgUrl, String params) throws RemoteException;

    long getStateTotalDuration(String url) throws RemoteException;

    long getStateDownloadedDuration(String url) throws RemoteException;

    double getStateDownloadedPercent(String url) throws RemoteException;

    long getStateUrgentReceiveSpeed(String url) throws RemoteException;

    long getStateLastReceiveSpeed(String url) throws RemoteException;

    int getUpgradePercent() throws RemoteException;

    abstract class Stub extends Binder implements ICdeBinder {
        private static final String DESCRIPTOR = "com.letv.pp.service.ICdeBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICdeBinder asInterface(IBinder binder) {
            return binder == null ? null : (ICdeBinder) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
