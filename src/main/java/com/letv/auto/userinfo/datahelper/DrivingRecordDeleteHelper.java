/*
 * Asks the server to delete driving records by id and reports the result to a listener.
 * startRequest joins the ids into one comma-separated path segment and sends the delete request.
 * The success and error callbacks then notify the listener that was stored when the request
 * started.
 */
package com.letv.auto.userinfo.datahelper;

import android.content.Context;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.request.RequestCallback;
import com.letv.auto.userinfo.request.ResponseParameters;
import com.letv.auto.userinfo.request.VolleyRequestManager;

import java.util.List;

public class DrivingRecordDeleteHelper implements RequestCallback {
	
	private static final LogHelper sLogger = LogHelper.getLogger(DrivingRecordDeleteHelper.class.getSimpleName());
	private static final String path = "/drive/info/ids/";
	private RecordDeleteListener deleteListener;
	
	/**
	 * A null or empty list only logs a message. No request is sent, and the listener is neither
	 * stored nor called.
	 */
	public void startRequest(List<String> ids,Context context, RecordDeleteListener deleteListener){
		
		if(null == ids || ids.size() == 0)
		{
			sLogger.v("Please delete at least one");
		}else
		{
			this.deleteListener = deleteListener;
			
			StringBuilder sb = new StringBuilder();
			
			// Example: ids ["3","7"] build "3,7,". The trailing comma is dropped and "?" is
			// appended, giving "/drive/info/ids/3,7?". The list is non-empty here, so the delete
			// always has a character to remove.
			for(String str:ids)
			{
				sb.append(str).append(",");
			}
			sb.delete(sb.length()-1, sb.length());
			sb.append("?");
			
			String requestPath = path+sb.toString();
			
			VolleyRequestManager.getInstance().deleteDrivingRecord(requestPath, this, context);
		}
		
	}
	
	@Override
	public void onStart(int requestCode) {
		sLogger.v("DrivingRecordDeleteHelper  onStart : "+requestCode);
		
	}

	@Override
	public void onSuccess(int requestCode, ResponseParameters params) {
		sLogger.v("DrivingRecordDeleteHelper onSuccess requestCode="+requestCode+"params = "+params.responseBody);
		
		// The listener is null if the caller passed null, so it is checked before use.
		if(null != deleteListener)
		{
			deleteListener.onDeleteSuccess();
		}
		
	}

	@Override
	public void onError(int requestCode, ResponseParameters params) {
		sLogger.v("DrivingRecordDeleteHelper onError requestCode="+requestCode+"params = "+params.responseBody);
		
		if(null != deleteListener)
		{
			deleteListener.onDeleteFault();
		}
		
	}

	@Override
	public void onCancel(int requestCode) {
		sLogger.v("DrivingRecordDeleteHelper  onCancel : "+requestCode);
		
		
	}

	@Override
	public void onProgressUpdate(int progress) {
		sLogger.v("DrivingRecordDeleteHelper  onProgressUpdate : "+progress);
		
		
	}
	
	/**
	 * onSuccess calls onDeleteSuccess and onError calls onDeleteFault. A cancelled request calls
	 * neither.
	 */
	public interface RecordDeleteListener{
		
		public void onDeleteSuccess();
		
		public void onDeleteFault();
	}

}
