/*
 * Listener passed with each request; implementers get start, success and error with a
 * ResponseParameters, cancel, and progress.
 */
package com.letv.auto.userinfo.request;

public interface RequestCallback {

	public void onStart(int type);
	public void onSuccess(int type, ResponseParameters params);
	public void onError(int type, ResponseParameters params);
	public void onCancel(int type);
	public void onProgressUpdate(int progress);
}
