/*
 * Device and network helpers built on the shared application context from App.getContext(). They
 * cover service and process lookups, a device identifier taken from an interface MAC address or
 * the IMEI, serial strings derived from that IMEI, classification of the current connection into
 * the NET_TYPE_ codes, and MD5 hex digests. isNetworkAvailable and isMobileTrans both use
 * getNetType for their final answer, and the serial methods use getIMEI.
 */
package com.lornelio.player.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lornelio.player.App;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;

public class Util {
	private static final String TAG = Util.class.getSimpleName();
	/**
	 * NET_TYPE_ codes returned by getNetType; NONE is the only negative value.
	 */
	public static final int NET_TYPE_NONE = -1;
	public static final int NET_TYPE_WIFI = 0;
	public static final int NET_TYPE_MOBILE = 1;
	public static final int NET_TYPE_2G = 2;
	public static final int NET_TYPE_3G = 3;
	public static final int NET_TYPE_4G = 4;
	public static final int NET_TYPE_ETHERNET = 5;

	/**
	 * Scans the running services for one whose class name equals clsName; an empty name returns
	 * false without querying the system.
	 */
	public static boolean isServiceRunning(String clsName) {
		boolean ret = false;

		if (!TextUtils.isEmpty(clsName)) {
			ActivityManager mgr = (ActivityManager) App.getContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			Iterator<ActivityManager.RunningServiceInfo> runnings = mgr.getRunningServices(
					Integer.MAX_VALUE).iterator();
			while (runnings.hasNext()) {
				ActivityManager.RunningServiceInfo entry = runnings.next();
				if (entry != null && clsName.equals(entry.service.getClassName())) {
					// The first match ends the scan either way, but it counts as running only when
					// it has a process id; a pid of 0 gives false.
					if (entry.pid != 0)
						ret = true;
					break;
				}
			}
		}
		return ret;
	}
	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) App.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// When getDeviceId returns null, the Settings.Secure ANDROID_ID is used instead.
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = Settings.Secure.getString(App.getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// Only the first 12 characters are kept, so the value must be at least 12 long or
		// substring throws StringIndexOutOfBoundsException.
		imei = imei.substring(0, 12);
		ALog.d("......imei:" + imei);

		return imei;
	}
	
	/**
	 * If the imei is all digits, sn = (length of digit sum + 5) + digit sum + imei;
	 * otherwise every 4 hex characters of the imei are converted to decimal and joined.
	 */
	public static String getSNOld() {
		String sn = "";
		String imei = getIMEI();
		if (!TextUtils.isEmpty(imei)) {
			// All-digit case: for "000000000123" the digit sum is 6, its length 1 plus 5 gives 6,
			// and sn is "66000000000123".
			if (imei.matches("[0-9]+")) {
				BigInteger mac10 = new BigInteger(imei);
				BigInteger result = BigInteger.ZERO;
				// The condition reduces to mac10 not being zero, so the loop adds up the decimal
				// digits from the lowest one upwards.
				while (!(mac10.equals(BigInteger.ZERO) && mac10.remainder(
						BigInteger.TEN).equals(BigInteger.ZERO) && mac10
						.divide(BigInteger.TEN).equals(BigInteger.ZERO))) {
					result = result.add(mac10.remainder(BigInteger.TEN));
					mac10 = mac10.divide(BigInteger.TEN);
				}

				int len1 = result.toString().length() + 5;
				sn = len1 + result.toString() + imei;
			} else {
				StringBuilder builder = new StringBuilder();
				// Each full group of four characters is read as hex: "00ab12cd34ef" gives 171,
				// 4813 and 13551, joined as "171481313551".
				for (int i = 0; i < imei.length() / 4; i++) {
					builder.append(String.valueOf(Integer.valueOf(
							imei.substring(i * 4, i * 4 + 4), 16)));
				}
				// A shorter final group is read as hex too; a 12-character value from getIMEI
				// splits evenly, so this only runs for other lengths.
				if (imei.length() % 4 != 0) {
					builder.append(String.valueOf(Integer.valueOf(imei
							.substring(imei.length() / 4 * 4, imei.length()), 16)));
				}
				sn = builder.toString();
				ALog.d(sn);
			}
		}

		return sn;
	}
	
	/**
	 * The identifier comes from the eth0 MAC, then the wlan0 MAC, then the IMEI, whichever first
	 * yields a non-empty string.
	 */
	public static String getUniqueId() {
		String mac = getMacFromFile("eth0");
		if (TextUtils.isEmpty(mac)) {
			mac = getMacFromFile("wlan0");
			if (TextUtils.isEmpty(mac)) {
				mac = getIMEI();
			}
		}
		ALog.d(mac);
		return mac;
	}
	/**
	 * The imei is read as a hex number; sn = (length of its decimal digit sum + 5)
	 * + digit sum + decimal value.
	 *
	 * @return SN number
	 */
	public static String getSN() {
		String sn = "";
		String imei = getIMEI();
		if (!TextUtils.isEmpty(imei)) {
			// Reads the whole value as hex; a character outside 0-9 and a-f makes parseLong throw
			// NumberFormatException, and 12 hex digits fit in a long.
			Long lVal1 = Long.parseLong(imei, 16);
			long lVal2 = 0;
			String sMac = lVal1.toString();
			int lens = sMac.length();
			// Adds up the decimal digits of the parsed value.
			for (int n = 0; n < lens; n++) {
				String sAt = String.valueOf(sMac.charAt(n));
				int nAt = Integer.valueOf(sAt);
				lVal2 += nAt;
			}

			String sVal2 = String.valueOf(lVal2);
			int len = sVal2.length();
			int len1 = len + 5;
			// For imei "00000000001a": the value is 26, its digit sum is 8, the sum has length 1,
			// so 1 plus 5 gives "6" and sn is "6826".
			sn = len1 + sVal2 + lVal1;
		}
		return sn;
	}
	
	
	/**
	 * Gives false when the service is missing, getNetworkInfo throws, or no Wi-Fi NetworkInfo
	 * exists; otherwise reports whether Wi-Fi is connected.
	 */
	public static boolean isUsingWifiNetwork(final Context context) {
		boolean connected = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connManager != null) {
			NetworkInfo mWifi;
			try {
				mWifi = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(mWifi == null) {
					return connected;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return connected;
			}
			connected = mWifi.isConnected();
		}
		return connected;
	}
	public static boolean isNetworkAvailable() {
		boolean result = false;
		Context context = App.getContext();
		if (context == null) {
			return result;
		}

		// A connected Wi-Fi returns true at once and skips the getNetType check at the end.
		if (isUsingWifiNetwork(context)) {
			return true;
		}

		try {
			ConnectivityManager mgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr != null) {
				NetworkInfo[] infos = mgr.getAllNetworkInfo();
				if (infos != null) {
					for (int i = 0; i < infos.length; i++) {
						ALog.d(infos[i].toString());
						// Any network that is connected, connecting, or merely available sets the
						// result to true.
						if (infos[i].getState() == NetworkInfo.State.CONNECTED
								|| infos[i].getState() == NetworkInfo.State.CONNECTING) {
							result = true;
							break;
						}else if(infos[i].isAvailable()){
							result = true;
							break;
						}
					}
				} else {
					
					// With no array, WIMAX is asked first and ETHERNET only when WIMAX is absent;
					// whichever is used must be available.
					NetworkInfo netinfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
					if(netinfo == null){
						netinfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
						ALog.d("network is available:" + netinfo);
						if(netinfo!=null){
							if(netinfo.isAvailable()){
								result=true;
							}
						}
					}else{
						if(netinfo.isAvailable()){
							result = true;
						}
					}
				}
				
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Any positive result found above is overturned when getNetType sees no connected network,
		// so available but unconnected networks still give false.
		if (result) {
			if (getNetType() == NET_TYPE_NONE) {
				result = false;
				ALog.d("network is not available");
			}
		}
		return result;
	}
	
	/**
	 * True only for the mobile codes MOBILE, 2G, 3G and 4G; Wi-Fi, Ethernet and NONE give false.
	 */
	public static boolean isMobileTrans(){
		int type= getNetType();
		boolean ret=false;
		switch (type) {
		case NET_TYPE_MOBILE:
		case NET_TYPE_2G:
		case NET_TYPE_3G:
		case NET_TYPE_4G:
			ret=true;
			break;
		case NET_TYPE_ETHERNET:case NET_TYPE_WIFI:case NET_TYPE_NONE:
			break;
		}
		return ret;
	}
	
	public static int getNetType() {
		int netType = NET_TYPE_NONE;
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
		// Ethernet is reported when a WIMAX or an ETHERNET NetworkInfo is connected.
		// A connected active Wi-Fi or mobile network below overrides it.
		NetworkInfo netinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		if(netinfo == null || !netinfo.isConnected()){
			netinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if(netinfo!=null && netinfo.isConnected()){
				netType=NET_TYPE_ETHERNET;
			}else{
				ALog.d("+++getNetType is not available1:" + netinfo);
			}
		}else{
			netType = NET_TYPE_ETHERNET;
		}
		
		// The active network's type decides here, and its mobile subtype picks the generation
		// code.
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = NET_TYPE_WIFI;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String _strSubTypeName = networkInfo.getSubtypeName();
				int networkType = networkInfo.getSubtype();
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netType = NET_TYPE_2G;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = NET_TYPE_3G;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = NET_TYPE_4G;
					break;
				default:
					// 中国移动 联通 电信 三种3G制式
					if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
						netType = NET_TYPE_3G;
					}else {
						netType = NET_TYPE_MOBILE;
					}
					break;
				}
			}
		}
		return netType;
	}
	

	/**
	 * Returns the name of the running process with the given pid, or null when the list is null or
	 * has no match.
	 */
	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am
				.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	private static String getMacFromFile(String ifname) {
		String mac = "";
		// Only eth0 and wlan0, in any case, are accepted; any other name throws
		// IllegalArgumentException before a command runs.
		if(!"eth0".equalsIgnoreCase(ifname) && !"wlan0".equalsIgnoreCase(ifname)){
			throw new IllegalArgumentException(ifname + " is not support!!");
		}
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/"+ifname+"/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// Only the first line of the sysfs address file is read; on IOException the empty
			// initial value is returned.
			mac = input.readLine();
			if(!TextUtils.isEmpty(mac)){
				// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
				mac = mac.replace(":", "");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return mac;
	}
	
	
	/**
	 * 对字符串md5加密
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			md.update(str.getBytes());
			// The digest is printed as an unsigned base-16 number, so leading zero nibbles are
			// dropped and the text can be under 32 characters; if an exception occurs, the input
			// is returned unchanged.
			str = new BigInteger(1, md.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return str;
	}
}
