package com.letv.pp.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.letv.pp.func.Func;
import com.letv.pp.func.LogTool;
import com.letv.pp.listener.OnUpgradeListener;

/**
 * Hosts the CDE engine and the linkshell native library in this process. onStartCommand, onStart
 * and onBind all go through start(), which does nothing once the engine reports a port; clients
 * use the CdeBinder interface.
 */
public class CdeService extends Service
{
	// log tag
	private static final String TAG = "cdeapi";
	
	// key: extra of the ready broadcast carrying the package name
	public static final String KEY_CDE_FLAG = "cde_flag";
	
	// key: cde request the service access class
	public static final String KEY_ACTIVITY_CLASS = "activity_class";
	
	// key: cde start mode, true for first upgrade, false for silent upgrade
	public static final String KEY_CDE_MODE = "cde_mode";
	
	// key: cde request the service to port
	public static final String KEY_CDE_PORT = "cde_port";
	
	// key: cde request the service to parameter
	public static final String KEY_CDE_PARAM = "cde_param";
	
	// key: broadcast cde ready action
	public static final String ACTION_CDE_READY = "com.letv.pp.action.cde_ready";
	
	// key: the key words of the service notification
	public static final String KEY_NOTIFACION_ICON = "notifacion_icon";
	public static final String KEY_NOTIFACION_CONTENTTITLE = "notifacion_contentTitle";
	public static final String KEY_NOTIFACION_CONTENTTEXT = "notifacion_contentText";
	
	// cde service instance
	private LeService mLeService;
	
	// cde binder interface
	private final ICdeBinder.Stub mCdeBinder = new CdeBinder();
	
	// cde service version
	private String mServiceVersion;
	
	// linkshell open flag
	private boolean mLinkshellOpened = false;
	
	// server port
	private long mServicePort = 0;
	
	// cde start time(ms)
	private long mStartTime = 0;
	
	// upgrade download percent
	private int mUpgradePercent = 0;
	
	// current process name
	private String mProcessName;
	
	@Override  
	public void onCreate()
	{
		String logLevel = PreferenceManager.getDefaultSharedPreferences(this).getString("log_level", "default");
		// Only an all-digit stored value is applied; the fallback "default" leaves LogTool's level
		// as it is.
		if (!TextUtils.isEmpty(logLevel) && TextUtils.isDigitsOnly(logLevel))
		{
			//set cde log level
			LogTool.setLogLevel(Integer.parseInt(logLevel));
		}
		
		//get current process name
		mProcessName = Func.getRealProcessName(this, CdeService.class);
		
		LogTool.i(TAG, "[CdeService.onCreate] cde service process name: " + mProcessName + ",log level: " + logLevel);
		
		//next
		super.onCreate();
	}
	
	@Override  
	public void onStart(Intent intent, int startId)
	{
		LogTool.i(TAG, "[CdeService.onStart] intent: " + intent);
		
		//start
		start(intent);
		
		//finish service start
		super.onStart(intent, 1);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		LogTool.i(TAG, "[CdeService.onStartCommand] intent: " + intent);
		
		//start
		start(intent);
		
		//finish service start
		return START_STICKY;
	}

	@Override  
	public IBinder onBind(Intent intent)
	{
		LogTool.i(TAG, "[CdeService.onBind] intent: " + intent);
		
		//start
		start(intent);

		return mCdeBinder;
	}
	
	@Override
	public void onRebind(Intent intent)
	{
		LogTool.i(TAG, "[CdeService.onRebind] intent: " + intent);
		
		super.onRebind(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		LogTool.i(TAG, "[CdeService.onUnbind] intent: " + intent);
		
		return super.onUnbind(intent);
	}
	
	@Override  
	public void onDestroy()
	{
		LogTool.i(TAG, "[CdeService.onDestroy] service port: " + mServicePort);
		
		// Order matters: leave the foreground, stop the native engine, then kill the process.
		// killProcess does not return, so any cleanup must come before it, and the next start
		// begins in a fresh process.
		super.onDestroy();
		
		//remove from foreground
		stopForeground(true);
		
		//stop Cde and Link Shell
		stop();
		
		//kill process clearly
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Start Cde and Link Shell
	 * @param intent
	 */
	@SuppressWarnings("unchecked")
	private void start(Intent intent)
	{
		//Already started, do not start
		if(isOpen())
		{
			// isOpen queries the engine when no port is cached, so repeated start requests from
			// onStartCommand and onBind do not start a second engine once a port exists.
			LogTool.i(TAG, "[CdeService.start] CDE has started.");	
			return;
		}
		
		//Start time
		mStartTime = System.currentTimeMillis();
		
		//parse start parameters
		String param = "";
		// With a null intent the defaults apply: an empty parameter, first-upgrade mode and no
		// foreground notification.
		boolean isFirstUpgrade = true;
        Class<? extends Activity> clazz = null;
        
		if(intent != null)
		{
			param = intent.getStringExtra(KEY_CDE_PARAM);
			isFirstUpgrade = intent.getBooleanExtra(KEY_CDE_MODE, true);
			// A value that is not a Class throws ClassCastException here.
			clazz = (Class<? extends Activity>) intent.getSerializableExtra(KEY_ACTIVITY_CLASS);
		}
		LogTool.i(TAG, "[CdeService.start] start parameter: " + param + ",is first upgrade: " + isFirstUpgrade + ",class: " + clazz);	

		//Make cde as important as possible
		if(clazz!=null)
		{
			// The service goes foreground only when the caller names an activity; tapping the
			// notification opens that activity.
			improveServicePriority(clazz, intent);
		}

		//create a CDE service instance
		if(mLeService == null)
		{
			mLeService = new LeService();
		}
		
		//choose the upgrade mode
		if(isFirstUpgrade)
		{
			//The first upgrade use foreground mode, need display upgrade progress
			firstUpgradeStart(param);
		}
		else
		{
			//The silent upgrade, download the latest files only for next use
			silentUpgradeStart(param);
		}		
	}
	
	/**
	 * Improving Service priority in foreground，make Service resident in memory
	 * @param clazz --- Using the service Activity
	 * @param intent --- activity intent
	 */
	@SuppressWarnings("deprecation")
	private void improveServicePriority(Class<? extends Activity> clazz, Intent intent)
	{
		//Parsing data from the intent
		int icon = intent.getIntExtra(CdeService.KEY_NOTIFACION_ICON, android.R.drawable.ic_media_play);
		// Title and text may be null; the icon defaults to the platform media-play drawable.
		String contentTitle = intent.getStringExtra(CdeService.KEY_NOTIFACION_CONTENTTITLE);
		String contentText = intent.getStringExtra(CdeService.KEY_NOTIFACION_CONTENTTEXT);
        
		//create Notification Object
		Intent i = new Intent(this, clazz);
		// Request code 0 with no flags means calls for the same activity class reuse the same
		// PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
        
        Notification notification = new Notification(icon, contentText, System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.setLatestEventInfo(this, contentTitle, contentText, pi);

        //Make this service run in the foreground, supplying the ongoing
        //notification to be shown to the user while in this state.
        startForeground(101, notification);
	}

	/**
	 * The first upgrade use foreground mode，need display upgrade progress
	 * @param param
	 */
	private void firstUpgradeStart(final String param)
	{
		try
		{
			//set the upgrade listener
			mLeService.setOnUpgradeListener(new OnUpgradeListener()
			{
				@Override  
				public void progress(int percent)
				{
					LogTool.d(TAG, "[CdeService.firstUpgradeStart] CDE upgrade download progress: " + percent + "%");
					
					mUpgradePercent = percent;
				}

	            @Override  
				public void completed(boolean result)
	            {
	            	LogTool.d(TAG, "[CdeService.firstUpgradeStart] CDE upgrade completely,result: " + result + ",spend time: " + (System.currentTimeMillis()-mStartTime));
	            	
	            	// Completion is reported as 100 and startCde runs whatever result says, so a
	            	// failed download is still followed by a start.
	            	mUpgradePercent = 100;
	            	
	            	//upgrade completed, then start CDE
	            	startCde(param);
	            }

				@Override
				public void networkChanged(int networkType)
				{
					doNetworkTypeChanged(networkType);
				}  
	        });
			
			//initial CDE upgrade service 
			mLeService.initService(getApplicationContext(), param);
		}
		catch(Exception ex)
		{
			LogTool.e(TAG, "[CdeService.firstUpgradeStart] " + ex.toString());
		}
	}
	
	/**
	 * Silent upgrade, download the latest files only for next use
	 * @param param
	 */
	private void silentUpgradeStart(final String param)
	{
		try
		{
			//set the upgrade listener
			mLeService.setOnUpgradeListener(new OnUpgradeListener()
			{
				@Override  
				public void progress(int percent)
				{
				}

	            @Override  
				public void completed(boolean result)
	            {
	            }

				@Override
				public void networkChanged(int networkType)
				{
					doNetworkTypeChanged(networkType);
				}  
	        });
		}
		catch(Exception ex)
		{
			LogTool.e(TAG, "[CdeService.silentUpgradeStart] " + ex.toString());
		}
		
		//Start CDE and Link Shell
		startCde(param);
	}
	
	/**
	 * Start CDE and Link Shell
	 * @param param
	 */
	private void startCde(String param)
	{
		try
		{
			//start CDE service
			long serviceHandle = mLeService.startService(getApplicationContext(), param, 0);
			// A positive handle means the engine started; only then are port and version read and
			// linkshell opened.
			if (serviceHandle>0)
			{
				//get port number
				mServicePort = mLeService.getServicePort();
				
				//get CDE version
				mServiceVersion = mLeService.getVersionString();
				
				LogTool.i(TAG, "[CdeService.startCde] CDE start successfully. port: " + mServicePort + ",version: " + mServiceVersion);	
			
				//open linkshell
				openLinkshell();
			}
			else
			{
				LogTool.i(TAG, "[CdeService.startCde] CDE start failed." + "serviceHandle: " + serviceHandle);
			}
			
			//broadcast cde ready status
			Intent intent = new Intent(ACTION_CDE_READY);
			intent.putExtra(KEY_CDE_FLAG, getPackageName());
			try
			{
				sendBroadcast(intent);
				LogTool.i(TAG, "[CdeService.startCde] Send CDE ready status boradcast, process name: " + mProcessName);
			}
			catch(Exception ex)
			{
				// not BOOT_COMPLETED status, will be exception
				LogTool.w(TAG, "[CdeService.startCde] " + ex.toString());
				// registered receivers only, before boot completed
				intent.setFlags(0x04000000);
				sendBroadcast(intent);
				LogTool.i(TAG, "[CdeService.startCde] Send CDE ready status boradcast before boot completed, process name: " + mProcessName);
			}		
		}
		catch (Exception ex)
		{
			LogTool.e(TAG, "[CdeService.startCde] " + ex.toString());	
		}
	
		LogTool.i(TAG, "[CdeService.startCde] CDE and LinkShell start,spend total time : " + (System.currentTimeMillis()-mStartTime));
	}
	
	/**
	 * Stop CDE service
	 */
	private void stop()
	{
		if(mLeService != null)
		{
			long ret = mLeService.stopService();
			LogTool.i(TAG, "[CdeService.stop] stopService result: " + ret + ", " + ((ret == 0) ? "successfully" : "failed")); 
		}
		
		//clear port number
		mServicePort = 0;
	}

	/**
	 * Get the Cde service port
	 * @return
	 */
	private long getServicePort()
	{
		// The port is cached once positive; zero or less means the engine is asked again, so
		// isOpen turns true as soon as the engine reports a port. Exceptions and Errors thrown by
		// the native call are logged and the cached value is returned.
		if(mServicePort<=0 && mLeService!=null)
		{
			try
			{
				mServicePort = mLeService.getServicePort();
			}
			catch (Exception ex)
			{
				LogTool.e(TAG, "[CdeService.getServicePort] exception: " + ex.toString());
			}
			catch (Error err)
			{
				LogTool.e(TAG, "[CdeService.getServicePort] error: " + err.toString());
			}
		}
		return mServicePort;
	}
	
	/**
	 * Determine is opened
	 * @return
	 */
	private boolean isOpen()
	{
		return getServicePort()>0;
	}

	/**
	 * Open linkshell
	 */
	private void openLinkshell()
	{
		try
		{
			//enable cibn according to the service parameters
			boolean isCibn = (mLeService!=null) ? Func.isCibnEnabled(mLeService.getParamsMap()) : false;
			setEnv("LINKSHELL_CONFIG_CIBN", isCibn ? "1" : "");
			
			// set network type
    		setEnv("LINKSHELL_CONFIG_NETWORK_TYPE", "" + mLeService.getNetworkType());
    		
    		//initial linkshell
			long start = System.currentTimeMillis();
			int ret = initLinkShell();
			long spend = System.currentTimeMillis() - start;
			// Set whatever initLinkShell returns; only an exception or Error leaves it false, and
			// then getLinkshellUrl returns an empty string.
			mLinkshellOpened = true;
			LogTool.i(TAG, "[CdeService.openLinkshell] CDE initLinkShell completely, result: " + ret + ",spend time: " + spend);	
		}
		catch (Exception ex)
		{
			LogTool.e(TAG, "[CdeService.openLinkshell] " + ex.toString());	
		}
		catch (Error err)
		{
			LogTool.e(TAG, "[CdeService.openLinkshell] " + err.toString());	
		}
	}
	
	/**
	 * Network changed
	 * @param networkType
	 */
	private void doNetworkTypeChanged(int networkType)
	{
		try
		{
			//set network type
    		setEnv("LINKSHELL_CONFIG_NETWORK_TYPE", "" + mLeService.getNetworkType());	
		}
		catch(Exception ex)
		{
			LogTool.e(TAG, "[CdeService.doNetworkTypeChanged] " + ex.toString());	
		}
		catch(Error err)
		{
			LogTool.e(TAG, "[CdeService.doNetworkTypeChanged] " + err.toString());	
		}
	}
	
	/**
	 * Get the cache Url
	 * @param data
	 * @param ext
	 * @param orgUrl
	 * @param params
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public String getCacheUrlWithData(String data, String ext, String orgUrl, String params)
	{
		String uri = "";
		if(mLeService != null)
		{
			try
			{
				//获取唯一值
				long id = System.currentTimeMillis();
				// The key is the current time in milliseconds, so two calls within the same
				// millisecond get the same key.
				String key = id + "";
				//建立缓存
				boolean cacheOK = mLeService.setKeyDataCache(key,data);
				if(cacheOK)
				{
					//获取原始参数
					String oldParam = "";
					if(orgUrl!=null && orgUrl.length()>0)
					{
						int posBegin = orgUrl.indexOf("?");
						int posEnd = (posBegin>=0) ? orgUrl.indexOf("#", posBegin) : orgUrl.indexOf("#");
						if(posBegin >= 0)
						{
							oldParam = (posEnd>posBegin) ? orgUrl.substring(posBegin+1, posEnd) : orgUrl.substring(posBegin+1);
						}
						//转换原始参数
						if(oldParam!=null)
						{
							oldParam = oldParam.replace("?key=", "?oldkey=");
						}
						if(oldParam!=null)
						{
							oldParam = oldParam.replace("&key=", "&oldkey=");
						}
						if(oldParam!=null)
						{
							oldParam = oldParam.replace("?stream_id=", "?oldstream_id=");
						}
						if(oldParam!=null)
						{
							oldParam = oldParam.replace("&stream_id=", "&oldstream_id=");
						}
					}
					
					String addParam = "";
					if(!TextUtils.isEmpty(params))
					{
						addParam = "&";
					}
					
					uri = String.format("http://127.0.0.1:%d/play/caches/%s.%s?key=%s&%s%s%s", 
							getServicePort(),
							key,
							TextUtils.isEmpty(ext) ? "m3u8" : ext,
							key,
							oldParam,
							addParam,
							params);
				}
				else
				{
					// An empty string is returned when the engine is not created, caching fails,
					// or anything throws.
					uri = "";
				}
			}
			catch(Exception ex)
			{
				uri = "";
				LogTool.e(TAG, "[CdeService.getCacheUrlWithData] " + ex.toString());	
			}
			catch(Error err)
			{
				uri = "";
				LogTool.e(TAG, "[CdeService.getCacheUrlWithData] " + err.toString());	
			}
		}

		//返回链接
		return uri;
	}
	
	/**
	 * Check a WEB page downloading event total duration time span(N.M seconds)
	 * @param url
	 * @return
	 * 		An WEB page downloading event total duration time span(N.M seconds)
	 * 		<br>or
	 * 		-1: URL parameter is invalid
	 * 		-2: The Cde itself function was abnormal
	 * 		-3: The Cde service has not yet turned on
	 */
	public long getStateTotalDuration(String url)
	{
		// -3 covers both an absent engine and a call that threw; -1 and -2 come only from the
		// engine itself. The other state getters follow the same rule.
		long ret = -3;
		if(mLeService != null)
		{
			try
			{
				ret = mLeService.getStateTotalDuration(url);
			}
			catch(Exception ex)
			{
				LogTool.e(TAG, "[CdeService.getStateTotalDuration] " + ex.toString());	
			}
			catch(Error err)
			{
				LogTool.e(TAG, "[CdeService.getStateTotalDuration] " + err.toString());	
			}
		}
		return ret;
	}
	
	/**
	 * Check a WEB page downloaded event time span(N.M seconds)
	 * @param url
	 * @return
	 * 		An WEB page downloaded event time span(N.M seconds)
	 * 		<br>or
	 * 		-1: URL parameter is invalid
	 * 		-2: The Cde itself function was abnormal
	 * 		-3: The Cde service has not yet turned on
	 */
	public long getStateDownloadedDuration(String url)
	{
		long ret = -3;
		if(mLeService != null)
		{
			try
			{
				ret = mLeService.getStateDownloadedDuration(url);
			}
			catch(Exception ex)
			{
				LogTool.e(TAG, "[CdeService.getStateDownloadedDuration] " + ex.toString());	
			}
			catch(Error err)
			{
				LogTool.e(TAG, "[CdeService.getStateDownloadedDuration] "  +  err.toString());	
			}
		}
		return ret;
	}
	
	/**
	 * Check a WEB page has been downloaded percent(0.0~1.0)
	 * @param url
	 * @return
	 * 		0.0~1.0: A WEB page has been downloaded percent
	 * 		<br>or
	 * 		-1.0: URL parameter is invalid or url is not exist
	 * 		-2.0: The cde itself function was abnormal
	 * 		-3.0: The cde service has not yet turned on
	 */
	public double getStateDownloadedPercent(String url)
	{
		// As with the long getters, -3.0 is also returned when the engine call throws.
		double ret = -3;
		if(mLeService != null)
		{
			try
			{
				ret = mLeService.getStateDownloadedPercent(url);
			}
			catch(Exception ex)
			{
				LogTool.e(TAG, "[CdeService.getStateDownloadedPercent] " + ex.toString());	
			}
			catch(Error err)
			{
				LogTool.e(TAG, "[CdeService.getStateDownloadedPercent] " + err.toString());	
			}
		}
		return ret;
	}
	
	/**
	 * Get Cde download speed of latest data(byte per second)
	 * @param url
	 * @return
	 * 		An downloading event that the latest received data speed(byte per second)
	 * 		<br>or
	 * 		-1: URL parameter is invalid or url is not exist
	 * 		-2: The Cde itself function was abnormal
	 * 		-3: The Cde service has not yet turned on
	 */
	public long getStateLastReceiveSpeed(String url)
	{
		long ret = -3;
		if(mLeService != null)
		{
			try
			{
				ret = mLeService.getStateLastReceiveSpeed(url);
			}
			catch(Exception ex)
			{
				LogTool.e(TAG, "[CdeService.getStateLastReceiveSpeed] " + ex.toString());	
			}
			catch(Error err)
			{
				LogTool.e(TAG, "[CdeService.getStateLastReceiveSpeed] " + err.toString());	
			}
		}
		return ret;
	}
	
	/**
	 * Get Cde download speed of urgent data(byte per second)
	 * @param url
	 * @return
	 * 		An downloading event that the urgent received data speed(byte per second)
	 *      <br>or
	 * 		-1: URL parameter is invalid or url is not exist
	 * 		-2: The Cde itself function was abnormal
	 * 		-3: The Cde service has not yet turned on
	 */
	public long getStateUrgentReceiveSpeed(String url)
	{
		long ret = -3;
		if(mLeService != null)
		{
			try
			{
				ret = mLeService.getStateUrgentReceiveSpeed(url);
			}
			catch(Exception ex)
			{
				LogTool.e(TAG, "[CdeService.getStateUrgentReceiveSpeed] " + ex.toString());	
			}
			catch(Error err)
			{
				LogTool.e(TAG, "[CdeService.getStateUrgentReceiveSpeed] " + err.toString());	
			}
		}
		return ret;
	}
	
	public native int setEnv(String key, String value);
	
	public native int initLinkShell();
	
	public native int getTime();
	
	public native String getVersion();
	
	public native String getURLFromLinkShell(String url);
	
	/**
	 * CDE aidl 接口实现 服务端
	 */
	private class CdeBinder extends ICdeBinder.Stub 
	{
		
		/**
		 * Get Cde service version
		 * @return
		 * 		Version string
		 * @category On-call, after starting Cde service to be called
		 */
		@Override
		public String getServiceVersion() throws RemoteException
		{
			// Null until startCde has started the engine.
			return mServiceVersion;
		}

		/**
		 * Get the port number of the local server by Cde service
		 * @return
		 * 		The port number of the local server by Cde service
		 * @category On-call, after starting Cde service to be called
		 */
		@Override
		public long getServicePort() throws RemoteException
		{
			return CdeService.this.getServicePort();
		}
		
		/**
		 * Determine is opened
		 * @return
		 * 		true: opened
		 * @category On-call, after starting Cde service to be called
		 */
		@Override
		public boolean isOpen() throws RemoteException
		{
			return CdeService.this.isOpen();
		}

		/**
		 * Get linkshell proxy url
		 * @param url 
		 * 		url || method |keyvalue|key|url2 ||
		 * @return
		 * 		Return the linkshell proxy url
		 * @category On-call, after starting Cde service to be called
		 */
		@Override
		public String getLinkshellUrl(String url) throws RemoteException
		{
			String uri = "";
			try
			{
				if(mLinkshellOpened)
				{
					uri = getURLFromLinkShell(url);
				}
				else
				{
					uri = "";
				}
			}
			catch(Exception ex)
			{
				LogTool.e(TAG, "[CdeBinder.getLinkshellUrl] " + ex.toString());	
			}
			catch(Error err)
			{
				LogTool.e(TAG, "[CdeBinder.getLinkshellUrl] " + err.toString());	
			}
			
			//return Url
			return uri;
		}
		
		@Override
		public String getCacheUrlWithData(String data, String ext, String orgUrl, String params) throws RemoteException
		{
			return CdeService.this.getCacheUrlWithData(data, ext, orgUrl, params);
		}

		/**
		 * Check a WEB page downloading event total duration time span(N.M seconds)
		 * @param url --- 
		 * 		Call this interface, please first start the Cde service and the URL specified to be downloaded by the Cde acceleration
		 * 		Cde checks only the latest url event,
		 * 		For repeated access to the url Cde monitor will only record the latest information
		 * @return
		 * 		An WEB page downloading event total duration time span(N.M seconds)
		 * 		<br>or
		 * 		-1: URL parameter is invalid
		 * 		-2: The Cde itself function was abnormal
		 * 		-3: The Cde service has not yet turned on
		 * @category Call in real-time, the system will be based on parameters specified url to return the data
		 */
		@Override
		public long getStateTotalDuration(String url) throws RemoteException
		{
			return CdeService.this.getStateTotalDuration(url);
		}
		
		/**
		 * Check a WEB page downloaded event time span(N.M seconds)
		 * @param url --- 
		 * 		Call this interface, please first start the Cde service and the URL specified to be downloaded by the Cde acceleration
		 *		Cde checks only the latest url event,
		 *		For repeated access to the url Cde monitor will only record the latest information
		 * @return
		 * 		An WEB page downloaded event time span(N.M seconds)
		 * 		<br>or
		 * 		-1: URL parameter is invalid
		 * 		-2: The Cde itself function was abnormal
		 * 		-3: The Cde service has not yet turned on
		 * @category Call in real-time, the system will be based on parameters specified url to return the data
		 */
		@Override
		public long getStateDownloadedDuration(String url) throws RemoteException
		{
			return CdeService.this.getStateDownloadedDuration(url);
		}
		
		/**
		 * Check a WEB page has been downloaded percent(0.0~1.0)
		 * @param url --- 
		 * 		Call this interface, please first start the Cde service and the URL specified to be downloaded by the Cde acceleration
		 *		Cde checks only the latest url event,
		 *		For repeated access to the url Cde monitor will only record the latest information
		 * @return
		 * 		0.0~1.0: A WEB page has been downloaded percent
		 * 		<br>or
		 * 		-1: URL parameter is invalid or url is not exist
		 * 		-2: The cde itself function was abnormal
		 * 		-3: The cde service has not yet turned on
		 * @category Call in real-time, the system will be based on parameters specified url to return the data
		 */
		@Override
		public double getStateDownloadedPercent(String url) throws RemoteException
		{
			return CdeService.this.getStateDownloadedPercent(url);
		}
		
		/**
		 * Returns urgent network streaming read data, average speed per byte per second
		 * @param url --- 
		 * 		Call this interface, please first start the Cde service and the URL specified to be downloaded by the Cde acceleration
		 *		Cde checks only the latest url event,
		 *		For repeated access to the url Cde monitor will only record the latest information
		 * @return
		 * 		An downloading event that the urgent received data speed(byte per second)
		 * 		<br>or
		 * 		-1: URL parameter is invalid or url is not exist
		 * 		-2: The Cde itself function was abnormal
		 * 		-3: The Cde service has not yet turned on
		 * @category Call in real-time, the system will be based on parameters specified url to return the data
		 */
		@Override
		public long getStateUrgentReceiveSpeed(String url) throws RemoteException
		{
			return CdeService.this.getStateUrgentReceiveSpeed(url);
		}
		
		/**
		 * Returns latest network streaming read data, average speed per byte per second
		 * @param url --- 
		 * 		Call this interface, please first start the Cde service and the URL specified to be downloaded by the Cde acceleration
		 *		Cde checks only the latest url event,
		 *		For repeated access to the url Cde monitor will only record the latest information
		 * @return
		 * 		An downloading event that the latest received data speed(byte per second)
		 * 		<br>or
		 * 		-1: URL parameter is invalid or url is not exist
		 * 		-2: The Cde itself function was abnormal
		 * 		-3: The Cde service has not yet turned on
		 * @category Call in real-time, the system will be based on parameters specified url to return the data
		 */
		@Override
		public long getStateLastReceiveSpeed(String url) throws RemoteException
		{
			return CdeService.this.getStateLastReceiveSpeed(url);
		}

		/**
		 * Get the Cde upgrade percent
		 * @return
		 */
		@Override
		public int getUpgradePercent() throws RemoteException
		{
			// Updated only by first-upgrade progress; 100 after completion.
			return mUpgradePercent;
		}
	}
}
