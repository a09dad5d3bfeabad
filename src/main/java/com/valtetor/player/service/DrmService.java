package com.valtetor.player.service;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lornelio.player.util.ALog;
import com.lornelio.player.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DrmService {

	private static final String KEY = "YOUR_DRM_KEY";
	/**
	 * Starts at 9000 and is overwritten by each startDecoder result, including non-positive
	 * results on failure. The URL builders and listening checks all read it.
	 */
	private static int port = 9000;
    public static final String TAG = DrmService.class.getName();
    
	private static DrmService sInstance;

	private DrmService() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance. Every call, not just the
	 * first, runs startService, which costs one listening check when the decoder is already up.
	 */
	public synchronized static DrmService getService() {
		if (null == sInstance) {
			sInstance = new DrmService();
			sInstance.initDrmDecoder();
			
		}

		sInstance.startService();
		return sInstance;
	}

	@SuppressLint("LongLogTag")
	public boolean initDrmDecoder() {
		boolean rtn =false;
		try {
			// The trailing NUL makes the byte array given to native code NUL-terminated. getBytes
			// uses the platform default charset.
			String logPath = Environment.getExternalStorageDirectory().getPath() + "/ALog.txt" + '\0';
			port = startDecoder(logPath.getBytes());
			ALog.d("DrmService  Is try to start port:" + port + ",127.0.0.1:" + port);
			// Success here depends only on a positive return value, not on the listening check.
			if (port > 0) {
				ALog.d("DrmService running checked port:" + port + ",127.0.0.1:" + port);
				Log.e("解码器端口port=" , port +"----启动成功");
				rtn = true;
			} else {
				ALog.d("DrmService  Start port failure:," + port);
				Log.e("解码器端口port=" , port +"----启动失败");
			}
		} catch(Exception e) {
			e.printStackTrace();
			ALog.e("DrmService initDrmDecoder erro  " + e.toString());
		}
		return rtn;
	}

	@SuppressLint("LongLogTag")
	public boolean startService() {
		boolean rtn =false;
		int errorCount = 0;
		try {
			// Each pass restarts the decoder and waits 200 ms. The break comes once errorCount
			// reaches 6, so there are at most six attempts (about 1.2 s) before the final check
			// decides the result.
			while (!IsStart()) {
				String logPath = Environment.getExternalStorageDirectory().getPath() + "/ALog.txt" + '\0';
				port = startDecoder(logPath.getBytes());
				ALog.d("DrmService  Is try to start port:" + port + ",127.0.0.1:" + port);
				if (port <= 0) {
					ALog.d("DrmService  Start port failure:," + port);
				}
				Thread.sleep(200);
				errorCount++;
				if (errorCount > 5) {
					ALog.d("DrmService  Start port over 5 times: ," + errorCount);
					break;
				}
			}
			if (IsStart()) {
				ALog.d("DrmService running checked port:" + port + ",127.0.0.1:" + port);
				rtn = true;
				return rtn;
			}
		} catch(Exception e) {
			e.printStackTrace();
		
			ALog.e("DrmService initDrmDecoder error  " + e.toString());
			
		}
		return rtn;
	}

	@SuppressLint("LongLogTag")
	public Uri getUrlV12Version(String mdecodedurl)
	{
		Uri rtn_uri = Uri.EMPTY;
		try
		{
			// The source string is appended without URL encoding. Compared with getUrlV11Version,
			// this version only adds an empty vid parameter.
			rtn_uri = Uri.parse("http://127.0.0.1:"+ Integer.toString(port) +"/zqc.ts?key="+ KEY + "&clientid=" + Util.getUniqueId() + "&vid=" + "&source=" + mdecodedurl);
		}catch (Exception e){
			e.printStackTrace();
		}
		ALog.d(rtn_uri.toString());

		// The check only logs, and the URL is returned whether or not the decoder is listening.
		if (IsStart()) {
			ALog.d("DrmService getUrl running checked port:" + port + ",127.0.0.1:" + port);
		} else {
			ALog.d("DrmService getUrl not running checked port:" + port + ",127.0.0.1:" + port);
		}
		return rtn_uri;
	}

	@SuppressLint("LongLogTag")
	public Uri getUrlV11Version(String mdecodedurl)
	{
		Uri rtn_uri = Uri.EMPTY;
		try{
			rtn_uri = Uri.parse("http://127.0.0.1:"+ Integer.toString(port) +"/zqc.ts?key="+ KEY + "&clientid=" + Util.getUniqueId() + "&source=" + mdecodedurl);
		}catch (Exception e){
			e.printStackTrace();
		}
		if (IsStart()) {
			ALog.d("DrmService getUrl running checked port:" + port + ",127.0.0.1:" + port);
		} else {
			ALog.d("DrmService getUrl not running checked port:" + port + ",127.0.0.1:" + port);
		}
		return rtn_uri;
	}


	/**
	 * The return value is taken as the listening port, and a value of 0 or less is treated as a
	 * failed start.
	 */
	public native int startDecoder(byte[] path);

	static {
		// Runs when the class is first used. If the library cannot be loaded, that first use fails
		// with UnsatisfiedLinkError.
		System.loadLibrary("decode");
	}


	private boolean IsStartNormal() {
		boolean isAvailable = false;
		try {
			// Looks for the loopback address followed by the port in decimal on any netstat line.
			// A failure to run or read the command gives false.
			Process p= Runtime.getRuntime().exec("netstat");
			BufferedReader br =new BufferedReader(new InputStreamReader(p.getInputStream()),1024);
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.contains("127.0.0.1:" + port)) {
					isAvailable = true;
					break;
				}
			}
			br.close();
			p.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}


	private boolean IsStart() {
		boolean isAvailable = false;
		// The threshold is API 23 (Android 6.0).
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			isAvailable = IsStart6();
		} else {
			isAvailable = IsStartNormal();
		}
		return isAvailable;
	}

	// /proc/net/tcp lists local addresses as little-endian hex, so 127.0.0.1 is 0100007F
	private boolean IsStart6() {
		boolean isAvailable = false;
		try {
			Process p= Runtime.getRuntime().exec("cat /proc/net/tcp");
			BufferedReader br =new BufferedReader(new InputStreamReader(p.getInputStream()),1024);
			String line = null;
			while ((line = br.readLine()) != null) {
				// The port is written as four uppercase hex digits, so 9000 gives "2328" and the
				// search is for "0100007F:2328".
				if (line.contains("0100007F:" + String.format("%04X", port))) {
					isAvailable = true;
					break;
				}
			}
			br.close();
			p.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}

}
