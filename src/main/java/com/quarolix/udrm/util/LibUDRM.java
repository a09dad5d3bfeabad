/*
 * Wraps one shared LibUDRMPlayer instance and one LibMediaPlayer per object, passing DRM-agent,
 * playback, video-output, EPG, program-search and network-admin calls to them. The static
 * PlayerMode decides whether playback calls go to libMediaPlayer or to sInstance. The static
 * PlayMode decides whether UDRMAgentOTTStart first starts a local agent and rewrites the play URL
 * to point at it. UDRMAgentOTTGetPlayState also acts as a watchdog: each poll compares the
 * playback position with the previous poll and seeks or restarts when playback stalls or fails.
 * Both modes are read at every call, so set them before starting playback; otherwise stop and seek
 * reach a different backend or agent than the one started.
 */
package com.quarolix.udrm.util;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Every instance shares the static modes and sInstance, but each has its own libMediaPlayer and
 * its own watchdog fields; getInstance always hands out the one built in the static block.
 */
public class LibUDRM{
	private static final String TAG = "DEMO||LibUDRM";

	/**
	 * Used by the watchdog: when less than 5000 ms of a known duration remains, a stall or error
	 * is treated as the end of the file instead of something to recover from.
	 */
	private static final int END_OF_FILE_TIME = 5 * 1000; // ms
	/**
	 * Used by the watchdog: the position must stay unchanged for more than 10000 ms before it
	 * seeks or restarts.
	 */
	private static final int RETRY_TIMEOUT = 10 * 1000; // ms

	/**
	 * Mode 0 routes to libMediaPlayer. Other values reach sInstance in most dispatchers, but
	 * isPlaying tests for 1 and sends anything else to the media-player branch.
	 */
	private static final int PLAYER_MODE_MEDIAPLAYER = 0;
	private static final int PLAYER_MODE_FFMPEG = 1;
	/**
	 * Selects the local agent started in UDRMAgentOTTStart and how current time, duration and
	 * seeking are worked out. Modes 1 to 3 share the M3U8 chunk agent, 4 uses the background
	 * agent, and 5 uses the chunk agent with a UDP URL.
	 */
	private static final int PLAY_MODE_DIRECT = 0;
	private static final int PLAY_MODE_M3U8_NOCHUNK = 1;
	private static final int PLAY_MODE_M3U8_CHUNK = 2;
	private static final int PLAY_MODE_HTTP_CHUNK = 3;
	private static final int PLAY_MODE_PROXY = 4;
	private static final int PLAY_MODE_UDP_RTP = 5;

	/**
	 * Compared with the state numbers the backends return. UDRMAgentOTTStart also returns
	 * PLAY_STATE_ERROR (7) when an agent gives no usable port.
	 */
	private static final int PLAY_STATE_NoTHINGSPECIAL = 0;
	private static final int PLAY_STATE_OPENING = 1;
	private static final int PLAY_STATE_BUFRRING = 2;
	private static final int PLAY_STATE_PLAYING = 3;
	private static final int PLAY_STATE_PAUSED = 4;
	private static final int PLAY_STATE_STOPPED = 5;
	private static final int PLAY_STATE_ENDED = 6;
	private static final int PLAY_STATE_ERROR = 7;

	public static final int UDRM_ERROR_OK = 0;
	/**
	 * Format key for the background agent; UDRMAgentOTTStart chooses MP4 only for URLs ending in
	 * "mp4".
	 */
	public static final int UDRM_AGENT_FORMAT_NONE = 0;
	public static final int UDRM_AGENT_FORMAT_MP4 = 1;

	/**
	 * Static and shared by every instance; changed only through setPlayerMode.
	 */
	private static int PlayerMode = PLAYER_MODE_MEDIAPLAYER;
	private static int PlayMode = PLAY_MODE_DIRECT;

	/**
	 * Set by a proxy-mode start and read by StopBackgroundAgent, so a stop deinitialises the
	 * background agent of the format chosen at the last proxy start.
	 */
	private int format = UDRM_AGENT_FORMAT_NONE;

	public int mLibUDRMInstance = 0;

	private LibMediaPlayer libMediaPlayer = new LibMediaPlayer();

	/**
	 * Position seen at the previous watchdog poll; a stall is detected against it, and recovery
	 * seeks back to it.
	 */
	private long lastPlayTime = 0;
	/**
	 * System.nanoTime() when the position last moved or playback was last started or stopped; the
	 * stall timeout is measured from here.
	 */
	private long lastTimePlayTimeNoChange = 0;
	/**
	 * The URL exactly as the caller passed it, stored before any rewrite, so watchdog and seek
	 * restarts rebuild the local agent URL from the original address.
	 */
	private String lastURL;
	/**
	 * Last media-player state seen by UDRMAgentOTTGetPlayState; isPlaying reads it, so in
	 * media-player mode isPlaying only reflects the most recent poll.
	 */
	private int playStateMedia;
	/**
	 * 1 lets the watchdog recover from error or ended states. It is set to 0 when the watchdog
	 * stops playback near the end, and set back to 1 by every UDRMAgentOTTStart.
	 */
	private long needRestart = 1;
	/**
	 * Gates the whole watchdog block in UDRMAgentOTTGetPlayState; when false, backend states are
	 * returned unchanged.
	 */
	private boolean replayMode = true;

	/**
	 * Filled in the static block. If LibUDRMPlayer.getInstance throws, the exception is only
	 * printed and this stays null, so every call forwarded to it throws NullPointerException.
	 */
	private static LibUDRMPlayer sInstance = null;

	/**
	 * The object returned by getInstance. It is created before the player lookup, so it exists
	 * even when that lookup fails.
	 */
	private static LibUDRM sLibUdrmInstance = null;

	public LibUDRM() {
	}

	static {
		sLibUdrmInstance = new LibUDRM();
		try {
			sInstance = LibUDRMPlayer.getInstance();
		} catch (LibUDRMException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the surface only to the backend chosen by PlayerMode at this moment; switching modes
	 * afterwards leaves the other backend without this surface.
	 */
	public void setDisplay(SurfaceHolder holder) {
		if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
			Log.i(TAG, "setDisplay mediaplayer");
			libMediaPlayer.setDisplay(holder);
		} else {
			Log.i(TAG, "setDisplay ffmpeg");
			sInstance.setDisplay(holder);
		}
	}

	/**
	 * Gives each backend its own surface whatever PlayerMode is, so either backend has somewhere
	 * to draw if the mode is set later.
	 */
	public void setDisplay2(SurfaceHolder holder, SurfaceHolder softholder) {
		Log.i(TAG, "setDisplay2");
		libMediaPlayer.setDisplay(holder);
		sInstance.setDisplay(softholder);
	}

	public void init() throws LibUDRMException {
		Log.i(TAG, "init()");
		sInstance.init();
	}

	/**
	 * Returns the object built in the static block without creating anything; nothing here raises
	 * the declared exception.
	 */
	public static LibUDRM getInstance() throws LibUDRMException {
		Log.i(TAG, "getInstance()");
		return sLibUdrmInstance;
	}

	public boolean useIOMX() {
		Log.i(TAG, "useIOMX 1");

		return sInstance.useIOMX();
	}

	/**
	 * Static synchronized methods lock on the class, so the two useIOMX setters never run at the
	 * same time as each other.
	 */
	public synchronized static void useIOMX(boolean iomx_on) {
		Log.i(TAG, "useIOMX 2");
		LibUDRMPlayer.useIOMX(iomx_on);
	}

	public synchronized static void useIOMX(Context context) {
		Log.i(TAG, "useIOMX 3");
		LibUDRMPlayer.useIOMX(context);
	}

	public int[] fetch_cpu_info() {
		Log.i(TAG, "fetch_cpu_info");
		return LibUDRMPlayer.fetch_cpu_info();
	}

	/**
	 * Starts from true, so in media-player mode the answer is false unless the cached
	 * playStateMedia equals PLAY_STATE_PLAYING.
	 */
	public boolean isPlaying() {
		boolean playing = true;
		if (PlayerMode == PLAYER_MODE_FFMPEG) {
			Log.i(TAG, "isPlaying ffmepg");
			playing = sInstance.isPlaying();
		} else {
			Log.i(TAG, "isPlaying mediaplayer");
			if (playStateMedia != PLAY_STATE_PLAYING) {
				playing = false;
			}
		}
		return playing;
	}
	
	public void nativeInit(boolean isGetNewDRMID) throws LibUDRMException {
		Log.i(TAG, "nativeInit 1");
		sInstance.nativeInit(isGetNewDRMID);
	}

	public int UDRMAgentInit() {
		Log.i(TAG, "nativeInit 2");
		return sInstance.UDRMAgentInit();
	}

	public int UDRMAgentGetDRMVersion(byte[] pchDRMVersion,
			int[] u32DRMVersionLength) {
		Log.i(TAG, "UDRMAgentGetDRMVersion");
		return sInstance.UDRMAgentGetDRMVersion(pchDRMVersion,
				u32DRMVersionLength);
	}

	public int UDRMAgentGetDRMDeviceType() {
		Log.i(TAG, "UDRMAgentGetDRMDeviceType");
		return sInstance.UDRMAgentGetDRMDeviceType();
	}

	private String DRMURL = null;

	public int UDRMAgentSetEnv(String pchAccountName, String pchAccountPassword,
			String pchMACAddr, String pchDeviceName, String pchDRMURL) {
		// Logs account name, MAC, device name and DRM URL, but not the password.
		Log.i(TAG, "UDRMAgentSetEnv : name : " + pchAccountName
				+ ",mac :" + pchMACAddr
				+ ",device name :" + pchDeviceName + ",drmurl : " + pchDRMURL);
		DRMURL = pchDRMURL;
		return sInstance.UDRMAgentSetEnv(pchAccountName, pchAccountPassword,
				pchMACAddr, pchDeviceName, pchDRMURL);
	}

	public int UDRMAgentGetCertCommonName(byte[] pchCommonName,
			int[] u32CommanNameLength) {
		Log.i(TAG, "UDRMAgentGetCertCommonName");
		return sInstance.UDRMAgentGetCertCommonName(pchCommonName,
				u32CommanNameLength);
	}

	public int UDRMAgentGetCertValidTime(byte[] pchValidFrom,
			int[] u32ValidFromLength, byte[] pchValidTo, int[] u32ValidToLength) {
		Log.i(TAG, "UDRMAgentGetCertValidTime");
		return sInstance.UDRMAgentGetCertValidTime(pchValidFrom,
				u32ValidFromLength, pchValidTo, u32ValidToLength);
	}

	public int UDRMAgentGetLastError(byte[] pchErrorMsg,
			int[] u32ErrorMsgLength) {
		Log.i(TAG, "UDRMAgentGetLastError");
		return sInstance.UDRMAgentGetLastError(pchErrorMsg, u32ErrorMsgLength);
	}

	public int UDRMAgentGetDebugError(byte[] pchErrorMsgDebug,
			int[] u32ErrorMsgDebugLength) {
		Log.i(TAG, "UDRMAgentGetDebugError");
		return sInstance.UDRMAgentGetDebugError(pchErrorMsgDebug,
				u32ErrorMsgDebugLength);
	}

	public int UDRMAgentGetDRMStage(byte[] pchDRMStage,
			int[] u32DRMStageLength) {
		Log.i(TAG, "UDRMAgentGetDRMStage");
		return sInstance.UDRMAgentGetDRMStage(pchDRMStage, u32DRMStageLength);
	}

	public int UDRMAgentDestroy() {
		Log.i(TAG, "UDRMAgentDestroy");
		return sInstance.UDRMAgentDestroy();
	}

	public int UDRMAgentCheckDeviceStatus() {
		Log.i(TAG, "UDRMAgentCheckDeviceStatus");
		return sInstance.UDRMAgentCheckDeviceStatus();
	}

	/**
	 * Resets the stall timer first, so a watchdog poll right after a stop or restart does not see
	 * an old timestamp. In proxy mode it stops the background agent; in every other mode,
	 * including direct, it deinitialises the M3U8 chunk agent.
	 */
	public void UDRMAgentOTTStop() {
		Log.i(TAG, "UDRMAgentOTTStop");
		lastTimePlayTimeNoChange = System.nanoTime();
		// Stop MediaPlayer
		if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
			libMediaPlayer.UDRMAgentOTTStop();
		} else {
			// Stop FFMPEG
			sInstance.UDRMAgentOTTStop();
		}
		// Stop Proxy Agent
		if (PlayMode == PLAY_MODE_PROXY) {
			StopBackgroundAgent();
		} else {
			StopM3u8ChunkAgent();
		}
	}

	private String lastPlayerURL;
	/**
	 * Starts the chunk agent with 8098 as the port argument, then polls for its port every 50 ms,
	 * at most 50 times (about 2.5 s). It returns -1 if init fails, otherwise the last polled
	 * value, which may still be 0 or negative if the agent never became ready.
	 */
	private int StartM3u8ChunkAgent(String pchPlayURl) {
		Log.i(TAG, "StartM3u8ChunkAgent");
		int port;
		int counter = 50;
		int returnResult = sInstance.M3U8ChunkedAgentInit(pchPlayURl, 8098);
		if (returnResult < 0) {
			port = -1;
		} else {
			port = sInstance.M3U8ChunkedAgentGetPort();
			// For example, if the port is 0 at first and 9000 on the third poll, the loop ends
			// after three sleeps and returns 9000.
			while (port <= 0 && counter > 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt is logged, kept on the thread and ends the polling.
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}
				port = sInstance.M3U8ChunkedAgentGetPort();
				--counter;
			}
		}
		return port;
	}
	
	private int StopM3u8ChunkAgent() {
		Log.i(TAG, "StopM3u8ChunkAgent");
		return sInstance.M3U8ChunkedAgentDeinit();
	}

	/**
	 * Same init-then-poll pattern as StartM3u8ChunkAgent, but with the background agent and keyed
	 * by format, so the port is looked up for the same format that was initialised.
	 */
	private int StartBackgroundAgent(int FormatType, String pchPlayURl) {
		int port;
		int counter = 50;
		int returnResult = sInstance.BackgroundAgentInit(FormatType,
				pchPlayURl, 8098);
		if (returnResult < 0) {
			port = -1;
		} else {
			port = sInstance.BackgroundAgentGetPort(FormatType);
			while (port <= 0 && counter > 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}
				port = sInstance.BackgroundAgentGetPort(FormatType);
				--counter;
			}
		}
		return port;
	}

	private int StopBackgroundAgent() {
		Log.i(TAG, "StopBackgroundAgent");
		// Uses the field format rather than a parameter, so it matches the format of the last
		// proxy start, or NONE if there has been none.
		return sInstance.BackgroundAgentDeinit(format);
	}

	/**
	 * Records the original URL, re-arms needRestart and stops any running playback and agent. It
	 * then starts the agent for PlayMode, rewrites the URL to the agent's local address and hands
	 * it to the backend. It returns PLAY_STATE_ERROR when an agent gives no port, UDRM_ERROR_OK
	 * for the media player, or sInstance's own result.
	 */
	public int UDRMAgentOTTStart(String pchAccountName, String pchAccountPassword,
			String pchMACAddr, String pchDeviceName, String pchPlayURL,
			String pchAuthorizationURL, int mLibUDRMHandle) {
		Log.i(TAG, "UDRMAgentOTTStart,playmode: " + PlayMode);
		lastTimePlayTimeNoChange = System.nanoTime();
		lastURL = pchPlayURL;
		needRestart = 1;
		// Stopping first shuts down the previous player and agent before a new agent is
		// initialised. Watchdog and seek restarts depend on this too, because they call this
		// method again on a running player.
		UDRMAgentOTTStop();

		switch (PlayMode) {
		case PLAY_MODE_DIRECT:
			break;
		case PLAY_MODE_M3U8_NOCHUNK: {
			int port = StartM3u8ChunkAgent(pchPlayURL);
			if (port > 0) {
				pchPlayURL = String.format(Locale.US, "http://127.0.0.1:%d/0.m3u8", port);
			} else {
				return PLAY_STATE_ERROR;
			}
			break;
		}
		case PLAY_MODE_M3U8_CHUNK: {
			int port = StartM3u8ChunkAgent(pchPlayURL);
			if (port > 0) {
				pchPlayURL = String.format(Locale.US, "http://127.0.0.1:%d/1.m3u8", port);
			} else {
				return PLAY_STATE_ERROR;
			}
			break;
		}
		case PLAY_MODE_HTTP_CHUNK: {
			int port = StartM3u8ChunkAgent(pchPlayURL);
			if (port > 0) {
				// HTTP chunk mode reads the agent's output as a single transport stream, 1.ts.
				pchPlayURL = String.format(Locale.US, "http://127.0.0.1:%d/1.ts", port);
			} else {
				return PLAY_STATE_ERROR;
			}
			break;
		}
		case PLAY_MODE_PROXY: {
			if (pchPlayURL.substring(pchPlayURL.lastIndexOf(".") + 1).equals(
					"mp4")) {
				format = UDRM_AGENT_FORMAT_MP4;
			} else {
				format = UDRM_AGENT_FORMAT_NONE;
			}
			// The authorization URL is handed to the agent before it is initialised, under the
			// same format key.
			sInstance.BackgroundAgentSetAuthorizationURL(format, 1,
					pchAuthorizationURL);
			int port = StartBackgroundAgent(format, pchPlayURL);
			if (port > 0) {
				if (format == UDRM_AGENT_FORMAT_NONE) {
					String remote_uri = pchPlayURL.startsWith("http://") ? pchPlayURL.substring(7,
							pchPlayURL.length()) : pchPlayURL;
					pchPlayURL = "http://127.0.0.1:" + port + "/proxy/"
							+ remote_uri;
				} else {
					// MP4 content is fetched from the agent's fixed /mp4.file path instead of a
					// proxied remote path.
					pchPlayURL = "http://127.0.0.1:" + port + "/mp4.file";
				}
			} else {
				return PLAY_STATE_ERROR;
			}
			break;
		}
		case PLAY_MODE_UDP_RTP: {
			// The flag is appended before the agent is started, so the agent receives the URL with
			// "?flag=1" on it.
			pchPlayURL = pchPlayURL + "?flag=1";
			int port = StartM3u8ChunkAgent(pchPlayURL);
                        
			if (port > 0) {
			        // indexOf finds the first "?flag=". If the caller's URL already had "?flag=0",
			        // the remainder is "0?flag=1", which is not "1", and the player gets the
			        // flagged source URL instead of a UDP address.
			        int i= pchPlayURL.indexOf("?flag=");
			        String flag=pchPlayURL.substring(i+6);
			        if (flag.equals("1")) {
			                /*-local host ip address-*/
			                String local_ip = getLocalHostIp();
			                pchPlayURL = String.format(Locale.US, "udp://%s:%d", local_ip, port);
			        }
			} else {
				return PLAY_STATE_ERROR;
			}
			break;
		}
		default:
			break;
		}

		Log.d("LibUDRM", "PlayerMode :" + PlayerMode);
		Log.i("LibUDRM", "pchAuthorizationURL : " + pchAuthorizationURL);
		if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
			libMediaPlayer.UDRMAgentOTTStart(pchAccountName, pchAccountPassword,
					pchMACAddr, pchDeviceName, pchPlayURL, pchAuthorizationURL,
					mLibUDRMHandle);
			lastPlayerURL = pchPlayURL;
			return UDRM_ERROR_OK;
		} else {
			lastPlayerURL = pchPlayURL;
			// The FFmpeg path passes sInstance.mLibUDRMInstance, not the mLibUDRMHandle argument,
			// which reaches only the media-player path.
			return sInstance.UDRMAgentOTTStart(pchAccountName, pchAccountPassword,
					pchMACAddr, pchDeviceName, pchPlayURL, pchAuthorizationURL,
					sInstance.mLibUDRMInstance);
		}
	}

    /**
     * Walks the interfaces in enumeration order and returns the first address that is not loopback
     * and whose text is IPv4. It returns "" when there is no such address or when listing the
     * interfaces throws SocketException.
     */
    public String getLocalHostIp()
    {
        String ipaddress = "";
        try
        {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements())
            {
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements())
                {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ip
                                    .getHostAddress()))
                    {
                        return ipaddress = ip.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException e)
        {
            // The log text is Chinese for a failure to get the local IP address; the method then
            // returns the empty string.
            Log.e("jdoe", "获取本地ip地址失败");
            e.printStackTrace();
        }
        return ipaddress;

    }   
	/**
	 * Callers should poll this method regularly, because stall detection depends on successive
	 * calls. While playing or buffering, an unchanged non-zero position for over 10 s leads to a
	 * seek back to it. On a live stream (duration 0 or less) it restarts instead, and when under 5
	 * s is left it stops. An error or ended state is turned back into playing by a restart or seek
	 * unless playback already stopped near the end.
	 */
	public int UDRMAgentOTTGetPlayState() {
		Log.i(TAG, "UDRMAgentOTTGetPlayState");

		int playState;
		if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
			playState = libMediaPlayer.UDRMAgentOTTGetPlayState();
			// Cached for isPlaying, which has no other source of media-player state.
			playStateMedia = playState;
		} else {
			playState = sInstance.UDRMAgentOTTGetPlayState();
		}
		Log.i(TAG, "UDRMAgentOTTGetPlayState : " + playState);

		if (replayMode) {
			if (playState == PLAY_STATE_PLAYING
					|| playState == PLAY_STATE_BUFRRING) {
				// playback position stuck: retry after RETRY_TIMEOUT
				if ((UDRMClientOTTGetCurrentPlaybackTime() == lastPlayTime)
						&& (UDRMClientOTTGetCurrentPlaybackTime() != 0)) {
					long currentTime = System.nanoTime();
					// Nanoseconds are divided by 1,000,000 to compare with RETRY_TIMEOUT in ms;
					// e.g. 12,000,000,000 ns gives 12000 > 10000.
					if (((currentTime - lastTimePlayTimeNoChange) / 1000000) > RETRY_TIMEOUT) {
						if (UDRMClientOTTGetDuration() > 0) {
							// With duration 62000 and position 60000, 2000 < 5000, so playback is
							// stopped and needRestart cleared; with duration 600000 it seeks back
							// to 60000 instead.
							if (UDRMClientOTTGetDuration()
									- UDRMClientOTTGetCurrentPlaybackTime() < END_OF_FILE_TIME) {
								UDRMAgentOTTStop();
								needRestart = 0;
							} else {
								UDRMClientOTTSetCurrentPlaybackTime(lastPlayTime);
							}
						} else {
							UDRMAgentOTTStop();
							// Restarts with empty credentials and lastURL as both the play and
							// authorization URL; OTTStart resets needRestart and the stall timer.
							UDRMAgentOTTStart("", "", "", "", lastURL, lastURL, 0);
						}
					}
					// Reported as playing during a stall and its recovery. The seek branch does
					// not reset the timer, so each later poll at the same position seeks again
					// until the position moves.
					playState = PLAY_STATE_PLAYING;
				} else {
					lastTimePlayTimeNoChange = System.nanoTime();
				}
				// Read again here, so the stored value is a fresh reading, not necessarily the one
				// just compared.
				lastPlayTime = UDRMClientOTTGetCurrentPlaybackTime();
				
			} else if (playState == PLAY_STATE_ERROR
					|| playState == PLAY_STATE_ENDED) {
				// After a near-end stop has cleared the flag, error and ended states pass through
				// to the caller.
				if (needRestart == 1) {
					if (UDRMClientOTTGetDuration() <= 0) {
						playState = PLAY_STATE_PLAYING;
						UDRMAgentOTTStop();
						UDRMAgentOTTStart("", "", "", "", lastURL, lastURL, 0);
					} else {
						// For example, duration 600000 and lastPlayTime 598000 leave 2000, which
						// is not over 5000, so ENDED is returned; at lastPlayTime 100000 it seeks
						// back and reports playing.
						if (UDRMClientOTTGetDuration() - lastPlayTime > END_OF_FILE_TIME) {
							playState = PLAY_STATE_PLAYING;
							UDRMClientOTTSetCurrentPlaybackTime(lastPlayTime);
						}
					}
				}
			} else {
				// Any other state, such as paused or opening, resets the timer, so time spent
				// there never counts toward a stall.
				lastTimePlayTimeNoChange = System.nanoTime();
			}
		}
		return playState;
	}

	public long UDRMClientOTTGetInitialPlaybackTime() {
		Log.i(TAG, "UDRMClientOTTGetInitialPlaybackTime");
		return 0;
	}

	/**
	 * In FFmpeg mode the player's initial time is subtracted. In the chunk modes the agent's
	 * initial playback time is added back, because a seek restarts the agent at that offset. For
	 * example, an offset of 120000 with 5000 played reports 125000.
	 */
	public long UDRMClientOTTGetCurrentPlaybackTime() {
		Log.i(TAG, "UDRMClientOTTGetCurrentPlaybackTime ,playmode : " + PlayMode);
		long returnResult = 0;
		if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
			returnResult = libMediaPlayer.UDRMClientOTTGetCurrentPlaybackTime();
		} else {
			returnResult = sInstance.UDRMClientOTTGetCurrentPlaybackTime()
					- sInstance.UDRMClientOTTGetInitialPlaybackTime();
		}
		switch (PlayMode) {
		case PLAY_MODE_M3U8_NOCHUNK:
		case PLAY_MODE_M3U8_CHUNK:
		case PLAY_MODE_HTTP_CHUNK:
			returnResult += sInstance.M3U8ChunkedAgentGetInitialPlaybackTime();
			break;
		default:
			break;
		}
		return returnResult;
	}

	/**
	 * Returns -1 when the duration is 0 or less, which includes UDP and unknown modes since their
	 * duration is -1. In direct and proxy mode the media-player seek result is not captured, so 0
	 * is returned.
	 */
	public int UDRMClientOTTSetCurrentPlaybackTime(long currentPlaybackTime) {
		Log.i(TAG, "UDRMClientOTTSetCurrentPlaybackTime ,playmode : " + PlayMode);
		int returnResult = 0;
		if (UDRMClientOTTGetDuration() <= 0) {
			return -1;
		}
		switch (PlayMode) {
		case PLAY_MODE_DIRECT:
		case PLAY_MODE_PROXY: {
			if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
				libMediaPlayer.UDRMClientOTTSetCurrentPlaybackTime(currentPlaybackTime);
			} else {
				returnResult = sInstance.UDRMClientOTTSetCurrentPlaybackTime(currentPlaybackTime);
			}
		}
			break;
		case PLAY_MODE_M3U8_NOCHUNK:
		case PLAY_MODE_M3U8_CHUNK:
		case PLAY_MODE_HTTP_CHUNK: {
			// The offset is stored after the old chunk agent is deinitialised and before
			// UDRMAgentOTTStart restarts it from lastURL, so seeking in these modes is a full
			// restart.
			UDRMAgentOTTStop();
			returnResult = sInstance.M3U8ChunkedAgentSetInitialPlaybackTime(currentPlaybackTime);
			UDRMAgentOTTStart("", "", "", "", lastURL, lastURL, 0);
		}
			break;
		default:
			break;
		}
		return returnResult;
	}

	/**
	 * Unlike a seek, this only stores the start offset and does not stop or restart anything. UDP
	 * and unknown modes return 0 without a call.
	 */
	public int UDRMClientOTTSetInitialPlaybackTime(long initialPlaybackTime) {
		Log.i(TAG, "UDRMClientOTTSetInitialPlaybackTime ,playmode : " + PlayMode);
		int returnResult = 0;
		switch (PlayMode) {
		case PLAY_MODE_DIRECT:
		case PLAY_MODE_PROXY:
			if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
				returnResult = libMediaPlayer.UDRMClientOTTSetInitialPlaybackTime(initialPlaybackTime);
			} else {
				returnResult = sInstance.UDRMClientOTTSetInitialPlaybackTime(initialPlaybackTime);
			}
			break;
		case PLAY_MODE_M3U8_NOCHUNK:
		case PLAY_MODE_M3U8_CHUNK:
		case PLAY_MODE_HTTP_CHUNK:
			returnResult = sInstance.M3U8ChunkedAgentSetInitialPlaybackTime(initialPlaybackTime);
			break;
		default:
			break;
		}
		return returnResult;
	}

	/**
	 * Starts at -1, so UDP and unknown modes report -1. That makes
	 * UDRMClientOTTSetCurrentPlaybackTime refuse seeks and makes the watchdog treat them as live.
	 */
	public long UDRMClientOTTGetDuration() {
		Log.i(TAG, "UDRMClientOTTGetDuration ,playmode :" + PlayMode);
		long returnResult = -1;

		switch (PlayMode) {
		case PLAY_MODE_DIRECT:
		case PLAY_MODE_PROXY:
			if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
				returnResult = libMediaPlayer.UDRMClientOTTGetDuration();
			} else {
				returnResult = sInstance.UDRMClientOTTGetDuration();
			}
			break;
		case PLAY_MODE_M3U8_NOCHUNK:
		case PLAY_MODE_M3U8_CHUNK:
		case PLAY_MODE_HTTP_CHUNK:
			returnResult = sInstance.M3U8ChunkedAgentGetDuration();
			break;
		default:
			break;
		}

		return returnResult;
	}

	public int UDRMAgentDeviceLocalPath(String pchLocalDevicePath) {
		Log.i(TAG, "UDRMAgentDeviceLocalPath");
		return sInstance.UDRMAgentDeviceLocalPath(pchLocalDevicePath);
	}

	public int UDRMAgentBindDevice(String pchAccountName, String pchAccountPassword,
			String pchMACAddr, String pchDeviceName) {
		Log.i(TAG, "UDRMAgentBindDevice");
		return sInstance.UDRMAgentBindDevice(pchAccountName, pchAccountPassword,
				pchMACAddr, pchDeviceName);
	}

	public int UDRMAgentGetBindedDeviceList(String pchAccountName, byte[] pchDeviceList) {
		Log.i(TAG, "UDRMAgentGetBindedDeviceList");
		return sInstance.UDRMAgentGetBindedDeviceList(pchAccountName,
				pchDeviceList);
	}

	public int UDRMAgentUnbindDevice(String pchAccountName, String pchAccountPassword,
			String pchDRMID, String pchMACAddr, String pchDeviceName) {
		Log.i(TAG, "UDRMAgentUnbindDevice");
		return sInstance.UDRMAgentUnbindDevice(pchAccountName,
				pchAccountPassword, pchDRMID, pchMACAddr, pchDeviceName);
	}

	public int UDRMAgentCheckBindStatus() {
		Log.i(TAG, "UDRMAgentCheckBindStatus");
		return sInstance.UDRMAgentCheckBindStatus();
	}

	/**
	 * In FFmpeg mode a zero duration skips the pause entirely; negative durations still pause.
	 */
	public void UDRMAgentOTTPause() {
		if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
			Log.i(TAG, "UDRMAgentOTTPause mediaplayer");
			libMediaPlayer.UDRMAgentOTTPause();
		} else {
			Log.i(TAG, "UDRMAgentOTTPause ffmpeg");
			if (sInstance.UDRMClientOTTGetDuration() != 0) {
				sInstance.UDRMAgentOTTpause();
			}
		}

	}
	
	/**
	 * In media-player mode the video-output calls return -1 and do nothing; pauseVout and
	 * resumeVout below forward in both modes.
	 */
	public  static int initVout(){
		Log.i(TAG, "initVout");
		if (PlayerMode == PLAYER_MODE_MEDIAPLAYER){
			return -1;
		}else{
			return LibUDRMPlayer.initVout();
		}
	}

	public  static int resizeVout(int desktopWidth, int desktopHeight){
		Log.i(TAG, "resizeVout");
		if (PlayerMode == PLAYER_MODE_MEDIAPLAYER){
			return -1;
		}else{
			return LibUDRMPlayer.resizeVout(desktopWidth, desktopHeight);
		}
	}
	
	public  static int pauseVout(int desktopWidth, int desktopHeight){
		Log.i(TAG, "pauseVout");
		return LibUDRMPlayer.pauseVout(desktopWidth,desktopHeight);
	}
	public  static int resumeVout(int desktopWidth, int desktopHeight){
		Log.i(TAG, "resumeVout");
		return LibUDRMPlayer.resumeVout(desktopWidth,desktopHeight);
	}
	public  static int render(){
		Log.i(TAG, "render");
		if (PlayerMode == PLAYER_MODE_MEDIAPLAYER){
			return -1;
		}else{
			return LibUDRMPlayer.render();
		}
	}
	 
	 public  static int releaseVout(){
		 Log.i(TAG, "releaseVout");
		 if (PlayerMode == PLAYER_MODE_MEDIAPLAYER){
				return -1;
			}else{
				return LibUDRMPlayer.releaseVout();
		 }
	 }
	
	/*
	 * for udrm class
	 */
	public int UDRMAgentOTTGetBufferingPostion() {
                Log.i(TAG, "UDRMAgentOTTGetBufferingPostion");
		return (PlayerMode == PLAYER_MODE_MEDIAPLAYER) ? libMediaPlayer
				.getBufferPercent() : sInstance.UDRMAgentOTTGetBufferingPostion();
	}

	public int getVideoWidth() {
                Log.i(TAG, "getVideoWidth");
		return (PlayerMode == PLAYER_MODE_MEDIAPLAYER) ? libMediaPlayer
				.getVideoWidth() : sInstance.getVideoWidth();
	}

	public int getVideoHeight() {
                Log.i(TAG, "getVideoHeight");
		return (PlayerMode == PLAYER_MODE_MEDIAPLAYER) ? libMediaPlayer
				.getVideoHeight() : sInstance.getVideoHeight();
	}

	public int UDRMAgentGetDRMID(byte[] u8DRMID, int[] length) {
	        Log.i(TAG, "UDRMAgentGetDRMID");
		return sInstance.UDRMAgentGetDRMID(u8DRMID, length);
	}

	public int UDRMAgentInitLog(int LogType, int LogLevel, String LogFile) {
	        Log.i(TAG, "UDRMAgentInitLog");
		return sInstance.UDRMAgentInitLog(LogType, LogLevel, LogFile);
	}

	public int UDRMClientOTTSetBackwardTime(long backwardTime) {
	        Log.i(TAG, "UDRMClientOTTSetBackwardTime");
		// Media-player mode has no backward-time support here and returns -1.
		return (PlayerMode == PLAYER_MODE_MEDIAPLAYER) ? -1 : sInstance
				.UDRMClientOTTSetBackwardTime(backwardTime);
	}

	public int UDRMClientOTTSetNetworkStatus(int status) {
	        Log.i(TAG, "UDRMClientOTTSetNetworkStatus");
		// Goes to the same sInstance call as UDRMAgentSetNetworkStatus, but returns -1 in
		// media-player mode instead of forwarding.
		return (PlayerMode == PLAYER_MODE_MEDIAPLAYER) ? -1 : sInstance
				.UDRMAgentSetNetworkStatus(status);
	}
	
	public int UDRMAgentSetNetworkStatus(int status) {
		Log.i(TAG, "UDRMAgentSetNetworkStatus");
		return sInstance.UDRMAgentSetNetworkStatus(status);
	}
	

	public int UDRMClientOTTSetDeinterlace(int mode) {
	        Log.i(TAG, "UDRMClientOTTSetDeinterlace");
		return (PlayerMode == PLAYER_MODE_MEDIAPLAYER) ? -1 : sInstance
				.UDRMAgentSetDeinterlace(mode);
	}

	/**
	 * Static because it reads only the static PlayerMode and calls a static LibUDRMPlayer method.
	 */
	public static int UDRMClientOTTSetScaleMode(int ScaleMode) {
		Log.i(TAG, "UDRMClientOTTSetScaleMode");
		return (PlayerMode == PLAYER_MODE_MEDIAPLAYER) ? -1 : LibUDRMPlayer.SetScaleMode(ScaleMode);
	}

	public int UDRMClientUnbindAllDevice(String usename, String password) {
	        Log.i(TAG, "UDRMClientUnbindAllDevice");
		return LibUDRMPlayer.UDRMClientUnbindAllDevice(usename, password);
	}

	/*
	 * for LibUDRM
	 */
	public static int UDRMEPGSaveToFile(String filepath) {
	        Log.i(TAG, "UDRMEPGSaveToFile");
		return LibUDRMPlayer.UDRMEPGSaveToFile(filepath);
	}

	public static int UDRMEPGLoadFromFile(String filepath) {
	        Log.i(TAG, "UDRMEPGLoadFromFile");
		return LibUDRMPlayer.UDRMEPGLoadFromFile(filepath);
	}

        public static int UDRMImageEnhancement(int nmode, int nde, int nsha,int nshm,double dstrength,
                                        int ncole,int nhist,double dbrightness,double dcontrast,
                                        double dhue,double dsaturation) {
                Log.i(TAG, "UDRMImageEnhancement");
                return LibUDRMPlayer.UDRMImageEnhancement(nmode, nde, nsha,
                                                          nshm, dstrength, ncole, nhist,
                                                          dbrightness, dcontrast, dhue, dsaturation);
        }

	public static void UDRMEPGGetPresentEventById(int id, byte[] buffer, int[] length) {
	        Log.i(TAG, "UDRMEPGGetPresentEventById");
		LibUDRMPlayer.UDRMEPGGetPresentEventById(id, buffer, length);
	}

	public static void UDRMEPGGetFollowingEventById(int id, byte[] buffer, int[] length) {
	        Log.i(TAG, "UDRMEPGGetFollowingEventById");
		LibUDRMPlayer.UDRMEPGGetFollowingEventById(id, buffer, length);
	}

	public static void UDRMEPGFilePath(String path) {
	        Log.i(TAG, "UDRMEPGFilePath");
		LibUDRMPlayer.UDRMEPGFilePath(path);
	}

	/*
	 * activity life cycle
	 */
	public static void nativeOnCreate() {
	        Log.i(TAG, "nativeOnCreate");
		LibUDRMPlayer.nativeOnCreate();
	}

	public static void nativeOnResume() {
	        Log.i(TAG, "nativeOnResume");
		LibUDRMPlayer.nativeOnResume();
	}

	public static void nativeOnPause() {
	        Log.i(TAG, "nativeOnPause");
		LibUDRMPlayer.nativeOnPause();
	}

	public static void nativeOnStop() {
	        Log.i(TAG, "nativeOnStop");
		LibUDRMPlayer.nativeOnStop();
	}

	public int UDRMPlayerGetLastError(byte[] pchErrorMsg, int[] u32ErrorMsgLength){
            Log.i(TAG, "UDRMPlayerGetLastError");
		return sInstance.UDRMPlayerGetLastError(pchErrorMsg, u32ErrorMsgLength);
	}
	
	/**
	 * Static pass-through to LibUDRMPlayer; it does not read PlayerMode or PlayMode.
	 */
	public static int StartM3u8TSSplitterServer(String ts_uri, String svrhost, int svrport,
			int chunksize, String json) {
	        Log.i(TAG, "StartM3u8TSSplitterServer");
		return LibUDRMPlayer.StartM3u8TSSplitterServer(ts_uri, svrhost, svrport,
				chunksize, json);
	}

	public static int StopM3u8TSSplitterServer() {
		return LibUDRMPlayer.StopM3u8TSSplitterServer();
	}

	public static int GetM3u8TSSplitterServerUriState() {
		return LibUDRMPlayer.GetM3u8TSSplitterServerUriState();
	}

	
/*
	programSearch search start up
*/
	public int UDRMProgramSearchStartup(String szhost, int port, int mode, int freq, int qam, int rate, int timeout)
	{
		// The program-search calls below forward to sInstance unchanged, with no mode checks.
		Log.i(TAG, "program search start up");
		return sInstance.UDRMProgramSearchStartup(szhost, port, mode, freq, qam, rate, timeout);
	}

	/*
	programSearch shutdown
	*/
	public int UDRMProgramSearchShutdown(int reserved)
	{
		Log.i(TAG, "program search shutdown");
		return sInstance.UDRMProgramSearchShutdown(reserved);
	}

	/*
	get program item information
	*/
	public int UDRMProgramSearchGetItemsJson(int nStartPos,int num,byte[] buffer,int []length, String info)
	{
		Log.i(TAG, "get program item json");
		return sInstance.UDRMProgramSearchGetItemsJson(nStartPos, num, buffer, length,info);
	}

	public int UDRMProgramSearchGetItemsJsonTotal(int nStartPos,int num,byte[] buffer,int[]length,String  info)
	{
		Log.i(TAG, "get program json total");
		return sInstance.UDRMProgramSearchGetItemsJsonTotal(nStartPos, num, buffer, length, info);
	}
	/*
	program search get item count
	*/
	public int UDRMProgramSearchGetItemCount()
	{
		Log.i(TAG, "program search get item count ");
		return sInstance.UDRMProgramSearchGetItemCount();
	}

	public int UDRMProgramSearchGetItemCountTotal()
	{
		Log.i(TAG, "int get program total count");
		return sInstance.UDRMProgramSearchGetItemCountTotal();
	}
	/*
	program search get processing progress
	*/
	public float UDRMProgramSearchGetProcessingProgress()
	{
		Log.i(TAG, "float GetProcessingProgress");
		return sInstance.UDRMProgramSearchGetProcessingProgress();
	}
	
	/*
	load program search information from configuration file
	*/
	public void UDRMSearchLoadData(String pchFileName)
	{
		Log.i(TAG, "UDRMSearchLoadData");
		sInstance.UDRMSearchLoadData(pchFileName);
	}

	/*
	save program search information to configuration file
	*/
	public void UDRMSearchSaveData(String pchFileName)
	{
		Log.i(TAG, "UDRMSearchSaveData");
		sInstance.UDRMSearchSaveData(pchFileName);
	}

	public static long GetNumberOfDataRecvFromWebServer()
	{
		Log.i(TAG, "GetNumberOfDataRecvFromWebServer");
		return LibUDRMPlayer.GetNumberOfDataRecvFromWebServer();
	}

	/**
	 * Static methods still go through sInstance, so they need the static block to have found a
	 * LibUDRMPlayer.
	 */
	public static int UDRMProgramSearchSetEnv(String pchFreqPath,String pchFilterPath,String pcFilterId)
	{
		Log.i(TAG, "UDRMProgramSearchSetEnv");
		return sInstance.UDRMProgramSearchSetEnv(pchFreqPath,pchFilterPath,pcFilterId);
	}

	public static int UDRMNetworkAdminConfigSave(String pcNetworkPath)
	{
		Log.i(TAG, "UDRMNetworkAdminConfigSave");
		return sInstance.UDRMNetworkAdminConfigSave(pcNetworkPath);
	}
	public static int UDRMNetWorkAdminConfigRead(String pcNetworkPath,byte[] pcCustomUri, int[]CustomUrilength, byte[] pcLocalUri, int[] LocalUrilength,byte[] pcMulticastUri,int[]MulticastUrilength,byte[] pcLinkMulticast, int[]LinkMulticastlength)
	{
		Log.i(TAG, "UDRMNetWorkAdminConfigRead");
		return sInstance.UDRMNetWorkAdminConfigRead(pcNetworkPath, pcCustomUri,CustomUrilength, pcLocalUri, LocalUrilength,pcMulticastUri,MulticastUrilength,pcLinkMulticast,LinkMulticastlength);
	}
	public static int UDRMNetworkAdminLinkSet(int niLinkMode,String pcLinkUri,String pcLinkMulticast )
	{
		Log.i(TAG, "UDRMNetworkAdminLinkSet");
		return sInstance.UDRMNetworkAdminLinkSet(niLinkMode, pcLinkUri, pcLinkMulticast);
	}
	
	public static int UDRMNetworkAmdinLinkIsMCReady()
	{
		Log.i(TAG, "UDRMNetworkAmdinLinkIsMCReady");
		return sInstance.UDRMNetworkAmdinLinkIsMCReady();
	}
		
	public static int UDRMNetworkAdminLinkGet(byte[] pcLinkUri,int[]u32Linklength)
	{
		Log.i(TAG, "UDRMNetworkAdminLinkGet");
		return sInstance.UDRMNetworkAdminLinkGet(pcLinkUri, u32Linklength);
	}
	
	public static int UDRMNetworkAdminMulticastThreadExit()
	{
		Log.i(TAG, "UDRMNetworkAdminMulticastThreadExit");
		return sInstance.UDRMNetworkAdminMulticastThreadExit();
	}
	
	public static int UDRMM3u8RecvDataFlag()
	{
		Log.i(TAG, "UDRMM3u8RecvDataFlag");
		return sInstance.UDRMM3u8RecvDataFlag();
	}
	
	/**
	 * Any int is accepted. A value outside 0 to 5 makes UDRMAgentOTTStart play the URL as given,
	 * and makes the duration -1.
	 */
	public static void setPlayMode(int Mode) {
		Log.i(TAG, "setPlayMode");
		PlayMode = Mode;
	}

	/**
	 * Any int is accepted; see PLAYER_MODE_MEDIAPLAYER for how values other than 0 and 1 are
	 * routed.
	 */
	public static void setPlayerMode(int Mode) {
		Log.i(TAG, "setPlayerMode");
		PlayerMode = Mode;
	}
	
	public int UDRMProgramSearchS2Startup(int searchMode, String pchSourceUrl, int urlLen)
	{
        Log.i(TAG, "UDRMProgramSearchS2Startup");
        return sInstance.UDRMProgramSearchS2Startup(searchMode, pchSourceUrl, urlLen);
	}
	
	/**
	 * Both getters return the static values, so they report the mode set by any caller, not one
	 * per instance.
	 */
	public int getPlayerMode() {
        Log.i(TAG, "getPlayerMode");
        return PlayerMode;
    }

    public int getPlayMode() {
        Log.i(TAG, "getPlayMode");
        return PlayMode;
    }
}
