/*
 * Starts a native DRM playback agent for a play URL and returns a local URL the player can open
 * instead. startPlayerAgent picks a mode from the URL scheme, or from the first 8 bytes of a local
 * file or an HTTP range reply. It then starts the matching native agent and polls it for a
 * listening port, and makeUrl turns that port into a loopback or UDP address. startPlayerAgent
 * must run before makeUrl and stopPlayerAgent, since both read the port, playUrl, format and
 * static PlayMode it leaves behind. The other methods pass device setup, binding, lifecycle and
 * display calls to the shared native player and fold its error codes into four classes.
 */
package com.quarolix.udrm.util;

import android.util.Log;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public class UDRMPlaylistProxy {
	private static final String TAG = "UDRMPlaylistProxy";

	/**
	 * startPlayerAgent only stores a detected mode in PlayMode when it lies in the range 0 to 7
	 * spanned by these codes.
	 */
	private static final int PLAY_MODE_DIRECT = 0x00000000;
	private static final int PLAY_MODE_M3U8_NOCHUNK = 0x00000001;
	private static final int PLAY_MODE_M3U8_CHUNK = 0x00000002;
	private static final int PLAY_MODE_HTTP_CHUNK = 0x00000003;
	private static final int PLAY_MODE_PROXY = 0x00000004;
	private static final int PLAY_MODE_UDP_RTP = 0x00000005;
	private static final int PLAY_MODE_MP4 = 0x00000006;
	private static final int PLAY_MODE_PROXY_ASYN = 0x00000007;

	/**
	 * NONE makes makeUrl build the /proxy/ URL form in proxy mode, MP4 the mp4.file form; the
	 * value is also passed to every background agent call.
	 */
	public static final int UDRM_AGENT_FORMAT_NONE = 0x00000000;
	public static final int UDRM_AGENT_FORMAT_MP4 = 0x00000001;

	/**
	 * Shared by every instance; if getInstance throws in the static block it stays null.
	 */
	private static LibUDRMPlayer sInstance = null;
	/**
	 * Static, so the mode chosen by the latest startPlayerAgent call on any instance governs
	 * makeUrl and stopPlayerAgent on all of them.
	 */
	private static int PlayMode = PLAY_MODE_PROXY;
	
	/**
	 * Static as well, so each constructor call replaces the reference held by all instances.
	 */
	private static LibUDRM mLibUDRM;
	

	/**
	 * Port from the last agent start; while it is not positive makeUrl builds nothing and returns
	 * playUrl as it stands.
	 */
	private int port = 0;
	/**
	 * Holds the caller's URL after startPlayerAgent and is rewritten in place by makeUrl, so each
	 * makeUrl call builds on the value left by the previous step.
	 */
	private String playUrl = null;
	private int format = UDRM_AGENT_FORMAT_MP4;

	static {
		Log.i(TAG, "");
		try {
			sInstance = LibUDRMPlayer.getInstance();
		} catch (LibUDRMException e) {
			e.printStackTrace();
		}
	}
	/**
	 * LibUDRMException is printed and swallowed, so construction completes even when log and
	 * device path setup did not run.
	 */
	public UDRMPlaylistProxy(String sdPath){
		Log.i(TAG,"UDRMPlaylistProxy");
        //日志设置第一个参数为开关，第二个参数为日志打印的级别，第三个参数为日志输出路径
		try {
			mLibUDRM = LibUDRM.getInstance();
	        mLibUDRM.UDRMAgentInitLog(3, 3, sdPath+"/udrmagent.log");
	        //设备id存储路径
	        mLibUDRM.UDRMAgentDeviceLocalPath(sdPath+"/.UDRM");	
		} catch (LibUDRMException e) {
			e.printStackTrace();
		}
	}

	public String makeUrl() {
		Log.i(TAG,"makeUrl,and playmode ="+PlayMode);
		if (port > 0) {
			Locale locale = new Locale("en");
			switch (PlayMode) {
			case PLAY_MODE_DIRECT:
				break;
			case PLAY_MODE_M3U8_NOCHUNK:
				playUrl = String.format(locale, "http://127.0.0.1:%d/0.m3u8",
						port);
				break;
			case PLAY_MODE_M3U8_CHUNK:
				playUrl = String
						.format(locale, "http://127.0.0.1:%d/1.m3u8", port);
				break;
			case PLAY_MODE_HTTP_CHUNK:
				playUrl = String
						.format(locale, "http://127.0.0.1:%d/1.ts", port);
				break;
				
			case PLAY_MODE_PROXY:
				if (format == UDRM_AGENT_FORMAT_NONE) {

					playUrl = String.format(locale,
							"http://127.0.0.1:%d/proxy/", port)
							+ (playUrl.startsWith("http://") ? playUrl.substring(7, playUrl.length()) : playUrl);
				} else {
					playUrl = String.format(locale,
							"http://127.0.0.1:%d/mp4.file", port);
				}
				break;
				
			case PLAY_MODE_PROXY_ASYN:
				playUrl = String
						.format(locale, "http://127.0.0.1:%d/proxy.m3u8", port);
				
			    break;
			    
			case PLAY_MODE_UDP_RTP:
				
				// Reads the text after the 6-character ?flag= marker that startPlayerAgent
				// appended; only the value 1 switches playUrl to a udp address on this device's
				// first IPv4 address.
				String str = "?flag=";
				int istart = playUrl.indexOf(str);
				String str_end = playUrl.substring(istart+6);
				if(str_end.equals("1")){
					playUrl = String.format(locale, "udp://%s:%d", getLocalHostIp(),port);
				}
				
				break;
				
			case PLAY_MODE_MP4:
				playUrl = String.format(locale, "http://127.0.0.1:%d/mp4.file",
						port);
				break;
			}
		} else {
			Log.i(TAG,"port <= 0");
		}
		return  playUrl;
	}

	/**
	 * Detects the mode, starts the matching agent and returns its port; for modes that start no
	 * agent the returned port is whatever an earlier call left.
	 */
	public int startPlayerAgent(String url,String authenticationInfo) {
		Log.i(TAG,"startPlayerAgent");
		int playMode = PLAY_MODE_DIRECT;
		playUrl = url;
		File file = new File(playUrl);
		if(file.exists()){
			playMode = getLocalPlaymode(file);
		}else{
			// Scheme tests run in this order, so udp or rtp wins before http; any other non-file
			// string is treated as a proxy target with format NONE.
			if (playUrl.startsWith("udp") || playUrl.startsWith("rtp")) {
				playMode = PLAY_MODE_UDP_RTP;
			} else if (playUrl.startsWith("http")) {
				playMode = HttpGetPlaymode(playUrl);
			}else{
				playMode = PLAY_MODE_PROXY;
				format = UDRM_AGENT_FORMAT_NONE;
			}
		}
		// The sniffers return -1 when the bytes match nothing or reading fails; that falls outside
		// the range, so PlayMode keeps the previous call's mode and the switch below runs that old
		// mode.
		if((playMode <= PLAY_MODE_PROXY_ASYN) && (playMode >=PLAY_MODE_DIRECT)){
			PlayMode = playMode;
		}else{
			Log.i(TAG,"playMode>7 or < 0,and playMode ="+PlayMode);
		}
		switch (PlayMode) {
		case PLAY_MODE_DIRECT:
			break;

		case PLAY_MODE_PROXY:
			
			// The suffix check here replaces any format the byte sniffer set, so only a name
			// ending in .mp4 selects MP4 in proxy mode.
			boolean isMp4 = playUrl.endsWith(".mp4");
			if (isMp4) {
				format = UDRM_AGENT_FORMAT_MP4;
			}else{
				format = UDRM_AGENT_FORMAT_NONE;
			}
			// In proxy mode the authorization URL is handed to the native player before the agent
			// starts; in the chunked cases below it is set after the start.
			sInstance.BackgroundAgentSetAuthorizationURL(format, 1, authenticationInfo);
			port = StartBackgroundAgent(url);
			break;

		case PLAY_MODE_PROXY_ASYN:
			sInstance.M3U8ChunkedAgentSetAuthorizationURL(authenticationInfo);
			port = StartM3u8ChunkAgent(url);
			break;
			
		case PLAY_MODE_UDP_RTP:
			// The ?flag=1 suffix is passed to the agent and later read back by makeUrl.
			playUrl = url+"?flag=1";
			port = StartM3u8ChunkAgent(playUrl);
			sInstance.M3U8ChunkedAgentSetAuthorizationURL(authenticationInfo);
			break;
			
		case PLAY_MODE_MP4:
			break;
			
		case PLAY_MODE_M3U8_NOCHUNK:
		case PLAY_MODE_M3U8_CHUNK:
		case PLAY_MODE_HTTP_CHUNK:
			port = StartM3u8ChunkAgent(url);
			sInstance.M3U8ChunkedAgentSetAuthorizationURL(authenticationInfo);
			break;
		}

		return port;
	}

	/**
	 * Returns -1 if init fails; otherwise polls for a port and returns the last value read, which
	 * may still be 0 or less if the agent never reported one.
	 */
	private int StartBackgroundAgent(String pchPlayURl) {
		Log.i(TAG,"StartBackgroundAgent");
		int tryTimes = 50;
		int socketPort = -1;
		int ret = sInstance.BackgroundAgentInit(format, pchPlayURl, 8098);
		if (ret < 0) {
			return socketPort;
		}
		socketPort = sInstance.BackgroundAgentGetPort(format);
		// Up to 50 retries 50 ms apart, about 2.5 s; an interrupt restores the thread's flag and
		// stops polling early.
		while ((socketPort <= 0) && (tryTimes > 0)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
			socketPort = sInstance.BackgroundAgentGetPort(format);
			tryTimes--;
		}
		return socketPort;
	}

	public int stopPlayerAgent() {
		Log.i(TAG,"stopPlayerAgent");
		int ret = -1;
		// Must see the same PlayMode and format as the start call; every non-proxy mode, including
		// direct, deinitializes the chunked agent.
		if (PlayMode == PLAY_MODE_PROXY) {
			ret = sInstance.BackgroundAgentDeinit(format);
		} else {
			ret = sInstance.M3U8ChunkedAgentDeinit();
		}
		return ret;
	}
	
	public int destroyUdrmAgent(){
		return 0;
	}
	
	public int initUdrmAgent(){
		return 0;
	}

	public int setUdrmAgentEnv(String userName,String token,String macAddress,String deviceType,String drmUrl){
		Log.i(TAG,"setUdrmAgentEnv and usename = "+userName+",macAddress = "+macAddress+",deviceName = "+deviceType+",drmUrl = "+drmUrl);
		// A rejected URL maps -111 through mappedErrorNum to -4 without calling the native player;
		// drmUrl must be non-null.
		boolean rightFul = isUrlRightful(drmUrl);
		Log.i(TAG, "setUdrmAgentEnv rightFul : "+rightFul);
		if(!rightFul){
			return mappedErrorNum(-111);
		}	
		int serEnv = sInstance.UDRMAgentSetEnv(userName, token, macAddress, deviceType, drmUrl);
		if(serEnv == 0){
			Log.i(TAG,"UDRMInit serenv :"+serEnv+",setenv succesful");
		}
		return mappedErrorNum(serEnv);
	}
	
	/**
	 * Needs both a :// and a later colon: with scheme http and host h, the form ending in :8080
	 * gives indices 4 and 8 and passes, while the form without a port gives 4 twice and fails.
	 */
	private boolean isUrlRightful(String drmUrl){
		Log.i(TAG,"isUrlRightful");
		int indext1 = drmUrl.indexOf("://");
		int indext2 = drmUrl.lastIndexOf(":");
		return (indext1 >= 0 && indext2 >= 0 && indext1 != indext2) ;
	}
	
	public int checkUdrmAgentBindStatus(){
		Log.i(TAG,"checkUdrmAgentBindStatus");
		int deviceStatus = sInstance.UDRMAgentCheckBindStatus();
		return mappedErrorNum(deviceStatus);
	}
	
	public int bindUdrmAgent(String userName, String token,
			String macAddress, String deviceType) {
		Log.i(TAG,"bindUdrmAgent and userName = "+userName+",macAddress = "+macAddress+",deviceName = "+deviceType);
		int bindErrorCode = -1;
		bindErrorCode = sInstance.UDRMAgentBindDevice(userName, token,
				macAddress, deviceType);
		// On failure the bind code itself is discarded; the mapped status from getDebugError is
		// returned, while success returns 0.
		if(bindErrorCode != 0){
			int debugError = getDebugError();
			return mappedErrorNum(debugError);
		}
		
		return bindErrorCode;

	}
	
	private int getDebugError(){
		int debugErrostatus = -1;
		// Element 0 passes the buffer capacity of 1024 in, and element 1 is read back as the
		// message length used to build the string.
		int[] u32ErrorMsgDebugLength = new int[2];
		byte[] pchErrorMsgDebug = new byte[1024];
		u32ErrorMsgDebugLength[0] = pchErrorMsgDebug.length;
		debugErrostatus = sInstance.UDRMAgentGetDebugError(pchErrorMsgDebug, u32ErrorMsgDebugLength);
		String debugErrorInfo = new String(pchErrorMsgDebug, 0,
				u32ErrorMsgDebugLength[1]);
		Log.i(TAG, "UDRMInit error : "+debugErrostatus+",debugErrorInfo : "+debugErrorInfo);
			
		return debugErrostatus;
	}
	
	public int setOnUdrmAgentNotifyListener(UdrmPlayerListener.OnUdrmNotifyListener udrmNotifyListener){
		Log.i(TAG,"setOnUdrmAgentNotifyListener");
		return sInstance.setOnUDRMNotifyListener(udrmNotifyListener);
	}
	
	// Collapses native agent error codes into four public error classes; other values pass through unchanged
	private int mappedErrorNum(int errorNum){
		Log.i(TAG,"mappedErrorNum errorNum : "+errorNum);
		// For example -111 falls in the first group and becomes -4, -4 itself becomes -2, and 0 or
		// any positive value reaches default and is returned unchanged.
		int mappedErrorNum = errorNum;
		switch(errorNum){
		case -158: case -155: case -154: case -153: case -149:
		case -146: case -145: case -144: case -143: case -142:
		case -141: case -140: case -139: case -138: case -137:
		case -136: case -135: case -134: case -133: case -132:
		case -131: case -130: case -129: case -128: case -127:
		case -126: case -123: case -121: case -120: case -119:
		case -117: case -116: case -113: case -112: case -111:
		case -103: case -101: case -98: case -97: case -96:
		case -95: case -94: case -93: case -92: case -91:
		case -90: case -89: case -88: case -87: case -86:
		case -85: case -84: case -83: case -82: case -81:
		case -80: case -79: case -78: case -62: case -61:
		case -60: case -59: case -58: case -57: case -56:
		case -46: case -45: case -34: case -22: case -21:
		case -20: case -19: case -18: case -17: case -15:
		case -10: case -8: case -7: case -6: case -5:
		case -3: case -2: case -1:
			mappedErrorNum = -4;
			break;
			
		case -157: case -156: case -148: case -147: case -125:
		case -124: case -77: case -76: case -75: case -74:
		case -73: case -72: case -71: case -69: case -67:
		case -66: case -55: case -53: case -52: case -47:
		case -44: case -43: case -42: case -39: case -33:
		case -32: case -31: case -30: case -29: case -28:
		case -27: case -26: case -25: case -24: case -23:
			mappedErrorNum = -1;
			break;
			
		case -152: case -151: case -150: case -122: case -110:
		case -109: case -108: case -107: case -106: case -105:
		case -104: case -102: case -54: case -38: case -37:
		case -36: case -35: case -16: case -14: case -13:
		case -12: case -9:
			mappedErrorNum = -3;
			break;
			
		case -118: case -115: case -114: case -100: case -99:
		case -70: case -68: case -65: case -64: case -63:
		case -51: case -50: case -49: case -48: case -41:
		case -40: case -11: case -4:
			mappedErrorNum = -2;
			break;
			
		default:
			break;
		}
		return mappedErrorNum;
		
	}

	
	/**
	 * Static pass-throughs to the native player's lifecycle hooks; they need no instance of this
	 * class.
	 */
	public static void nativeOnCreate() {
		LibUDRMPlayer.nativeOnCreate();
	}

	public static void nativeOnResume() {
		LibUDRMPlayer.nativeOnResume();
	}

	public static void nativeOnPause() {
		LibUDRMPlayer.nativeOnPause();
	}

	public static void nativeOnStop() {
		LibUDRMPlayer.nativeOnStop();
	}

	public void setDisplay(SurfaceHolder holder) {
		sInstance.setDisplay(holder);
	}
	
	public int UDRMAgentOTTStart(String pchAccountName,
			String pchAccountPassword, String pchMACAddr,
			String pchDeviceName, String pchPlayURL,
			String pchAuthorizationURL, int instance) {
		return sInstance.UDRMAgentOTTStart(pchAccountName, pchAccountPassword, pchMACAddr,
				pchDeviceName, pchPlayURL, pchAuthorizationURL,sInstance.mLibUDRMInstance);
	}
	
	
	public void UDRMAgentOTTStop(){
		sInstance.UDRMAgentOTTStop();
	}

	/**
	 * Same start-and-poll scheme as StartBackgroundAgent, on the chunked agent: -1 on init
	 * failure, else the last port read after at most 50 waits of 50 ms.
	 */
	private int StartM3u8ChunkAgent(String pchPlayURL) {
		Log.i(TAG,"StartM3u8ChunkAgent");
		int tryTimes = 50;
		int socketPort = -1;

		int ret = sInstance.M3U8ChunkedAgentInit(pchPlayURL, 8098);
		if (ret < 0) {
			return socketPort;
		}
		socketPort = sInstance.M3U8ChunkedAgentGetPort();
		while ((socketPort <= 0) && (tryTimes > 0)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
			socketPort = sInstance.M3U8ChunkedAgentGetPort();
			tryTimes--;
		}
		return socketPort;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface order, or an empty string when none
	 * exists or the interface list cannot be read.
	 */
	public String getLocalHostIp() {
		Log.i(TAG,"getLocalHostIp");
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("jdoe", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
	}
	
	public int SetDeinterlace(int deinterlace){
		return sInstance.UDRMAgentSetDeinterlace(deinterlace);
	}

	public static int SetScaleMode(int mode){
		return LibUDRMPlayer.SetScaleMode(mode);
	}
	/**
	 * Returns -1 when the file cannot be opened or read; a readable file is classified by
	 * getPlaymode from its first bytes.
	 */
	private int getLocalPlaymode(File file){
		int playMode = -1;
		
		FileInputStream fis = null;
		byte[] arr;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] by = new byte[8];
			// A single read may fill fewer than 8 bytes; the unfilled positions stay 0 and are
			// still tested by getPlaymode.
			if (-1 != fis.read(by)) {
				baos.write(by);
				baos.close();
			}
			arr = baos.toByteArray();
			int j = 0;
			for(; j < arr.length;j++){
				Log.i(TAG,"arr["+j+"] :" +arr[j]);
			}
			
			// The copied array only feeds the log loop; classification uses the read buffer
			// itself.
			playMode = getPlaymode(by);
			Log.i(TAG,"playMode :"+playMode);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return playMode;
	}
	
	/**
	 * Every match yields PLAY_MODE_PROXY and differs only in the format field it sets; tests run
	 * in order, so a first byte of 0x23 wins over the bytes 4 to 7 check, and no match returns -1
	 * with format untouched.
	 */
	private int getPlaymode(byte[] by){
		int playmode = -1;
		if (by[0] == 0x23) {
			playmode = PLAY_MODE_PROXY;
			format = UDRM_AGENT_FORMAT_NONE;
		} else if (by[4] == 0x66 && by[5] == 0x74 && by[6] == 0x79 && by[7] == 0x70) {
			playmode = PLAY_MODE_PROXY;
			format = UDRM_AGENT_FORMAT_MP4;
		} else if(by[0] == 0x47){
			playmode = PLAY_MODE_PROXY;
			format = UDRM_AGENT_FORMAT_NONE;
		}
		return playmode;
	}
	/**
	 * Asks the server for the first 8 bytes only, with a 5 s connect and 1 s read timeout; any
	 * IOException yields -1 and the connection is always disconnected.
	 */
	private int HttpGetPlaymode(String playurl){
		Log.i(TAG,"HttpGetPlaymode start");
		int playmode = -1;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(playurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(1000);
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Range", "bytes=0-7");
			InputStream is = conn.getInputStream();
			byte[] by = new byte[8];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (-1 != is.read(by)) {
				baos.write(by);
				baos.close();
			}
			byte[] arr = baos.toByteArray();
			int j = 0;
			for(; j < arr.length;j++){
				Log.i(TAG,"arr["+j+"] :" +arr[j]);
			}
			
			playmode = getPlaymode(by);
			Log.i(TAG,"playmode :"+playmode);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(conn != null){
				conn.disconnect();
			}
		}
		Log.i(TAG,"HttpGetPlaymode end");
		return playmode;
		
	}
}
