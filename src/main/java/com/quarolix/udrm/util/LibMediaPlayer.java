/*
 * Wraps one android.media.MediaPlayer and keeps its own integer play state, which the MediaPlayer
 * callbacks and the control methods both update. A caller sets the display, optionally sets an
 * initial offset, then calls UDRMAgentOTTStart, which resets the player, registers every listener,
 * moves to OPENING and prepares asynchronously. onPrepared then starts playback, applies the
 * offset and moves to PLAYING. Buffering, error, info and completion callbacks later move the
 * state or set the buffering and live flags that the getters read. Stop and completion both reset
 * the player, so each new playback needs another UDRMAgentOTTStart.
 */
package com.quarolix.udrm.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

/*
* DRM库使用的播放核心类，可以返回播放状态信息，
* 提供播放状态、进度及buffering回调等接口
* */
public class LibMediaPlayer {
	private static final String TAG = "Demo||LibMediaPlayer";

	/**
	 * Created once in the constructor and reused across playbacks through reset().
	 */
	MediaPlayer mediaPlayer;

	/**
	 * Only read inside UDRMAgentOTTStart, so setDisplay must be called before starting for video
	 * to appear.
	 */
	SurfaceHolder mHolder;

	public static final int PLAY_STATE_NoTHINGSPECIAL = 0;	//播放器没有特殊状态

	public static final int PLAY_STATE_OPENING = 1; 	//播放器正在打开资源
	public static final int PLAY_STATE_BUFRRING = 2;	//播放器正在buffering
	public static final int PLAY_STATE_PLAYING = 3; 	//播放器正在播放
	public static final int PLAY_STATE_PAUSED = 4;		//播放器处于暂停状态
	public static final int PLAY_STATE_STOPPED = 5;		//播放器处于停止状态
	public static final int PLAY_STATE_ENDED = 6;		//播放器结束状态

	public static final int PLAY_STATE_ERROR = 7;		//播放器通用错误
	public static final int PLAY_STATE_FATAL_ERROR = 8; 	//播放器严重错误
	private boolean isLive = false; 	//播放资源是否是直播资源
	private boolean isBuffering = false;//是否正在buffering
	private int playState = PLAY_STATE_NoTHINGSPECIAL;			//播放器状态
	private int bufferPercent;			//播放器buffering时播放器缓冲类的百分比
	/**
	 * Set by UDRMClientOTTSetInitialPlaybackTime and consumed once by onPrepared.
	 */
	private long initalPlayBackTime = 0; //将要跳转的播放时间点

	public LibMediaPlayer() {
		Log.i(TAG, "LibMediaPlayer");
		mediaPlayer = new MediaPlayer();
		playState = PLAY_STATE_NoTHINGSPECIAL;
	}

	public void setDisplay(SurfaceHolder holder) {
		Log.i(TAG, "setDisplay");
		mHolder = holder;
	}


	public void UDRMAgentOTTStart(String pchAccountName, String pchAccountPassword, String pchMACAddr, String pchDeviceName, String path, String pchAuthorizationURL, int instance) {
		Log.i(TAG, "UDRMAgentOTTStart");
		try {
			// Cleared because a previous source may have reported MEDIA_INFO_NOT_SEEKABLE.
			isLive = false;
			playState = PLAY_STATE_NoTHINGSPECIAL;
			// reset() returns the player to the Idle state, the only state in which MediaPlayer
			// accepts setDataSource. Listeners are registered before prepareAsync so the prepared
			// callback cannot be missed.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			setOnBufferingUpdateListener();
			setOnErrorListener();
			setOnVideoSizeChangedListener();
			setOnSeekCompleteListener();
			setOnCompletionListener();
			setOnPreparedListener();
			setOnInfoListener();
			// Must be set before prepareAsync, because onPrepared starts playback only when the
			// state is still OPENING.
			playState = PLAY_STATE_OPENING;
			mediaPlayer.setDataSource(path);
			mediaPlayer.setDisplay(mHolder);
			mediaPlayer.prepareAsync();

		} catch (Exception e) {
			// Any failure while setting the source or preparing leaves FATAL_ERROR, and nothing is
			// rethrown to the caller.
			playState = PLAY_STATE_FATAL_ERROR;
			e.printStackTrace();
		}

	}

	/**
	 * Toggles only between PLAYING and PAUSED; in any other state the call does nothing.
	 */
	public void UDRMAgentOTTPause() { //暂停或恢复播放
		Log.i(TAG, "UDRMAgentOTTPause");
		if (playState == PLAY_STATE_PLAYING) {
			mediaPlayer.pause();
			playState = PLAY_STATE_PAUSED;
			bufferPercent = 100;
		} else if(playState == PLAY_STATE_PAUSED) {
			mediaPlayer.start();
			playState = PLAY_STATE_PLAYING;
			bufferPercent = 100;
		}
	}

	public void UDRMAgentOTTStop() {
		Log.i(TAG, "UDRMAgentOTTStop");
		// After stop and reset the player is Idle again and ready for the next UDRMAgentOTTStart.
		mediaPlayer.stop();
		mediaPlayer.reset();
		playState = PLAY_STATE_STOPPED;
		bufferPercent = 0;
		isBuffering = false;
	}

	/**
	 * Reports BUFRRING while the stored state stays PLAYING. For example, after
	 * MEDIA_INFO_BUFFERING_START with playState 3, the call returns 2 until BUFFERING_END clears
	 * the flag.
	 */
	public int UDRMAgentOTTGetPlayState() {
		Log.i(TAG, "UDRMAgentOTTGetPlayState");
		if (playState == PLAY_STATE_PLAYING && isBuffering) {
			return PLAY_STATE_BUFRRING;
		}
		return playState;
	}


	public long UDRMClientOTTGetCurrentPlaybackTime() {
		Log.i(TAG, "UDRMClientOTTGetCurrentPlaybackTime");
		// Live sources report 0 here and for duration, because NOT_SEEKABLE sets isLive.
		return isLive?0:mediaPlayer.getCurrentPosition();
	}

	public long UDRMClientOTTGetDuration() {
		Log.i(TAG, "UDRMClientOTTGetDuration");
		return isLive?0:mediaPlayer.getDuration();
	}

	public void UDRMClientOTTSetCurrentPlaybackTime(long ulTimeInMs) {
		Log.i(TAG, "UDRMClientOTTSetCurrentPlaybackTime");
		if (!isLive) {
			// Skipped for live sources. The millisecond value is narrowed to the int that
			// MediaPlayer.seekTo takes.
			mediaPlayer.seekTo((int) ulTimeInMs);
		}
	}

	public void setOnBufferingUpdateListener() {
		mediaPlayer.setOnBufferingUpdateListener(
				new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						// Saved for getBufferPercent, which reports it only in the BUFRRING state.
						bufferPercent = percent;
						// Moves a stalled PLAYING state to BUFRRING, and back to PLAYING once the
						// player plays again.
						if (playState == PLAY_STATE_PLAYING && !isPlaying()) {
							playState = PLAY_STATE_BUFRRING;
						} else if (playState == PLAY_STATE_BUFRRING && isPlaying()) {
							playState = PLAY_STATE_PLAYING;
						}
					}
				}
		);
	}

	public void setOnErrorListener() {
		mediaPlayer.setOnErrorListener(
				new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.i(TAG, "Listener...setOnErrorListener" + " what : " + what + ", extra : " + extra);
						// An error after stop leaves STOPPED in place. Returning true keeps
						// MediaPlayer from also calling the completion listener, which would set ENDED.
						if (playState != PLAY_STATE_STOPPED) {
							playState = PLAY_STATE_ERROR;
							bufferPercent = 0;
						}
						return true;
					}
				}
		);
	}


	public void setOnVideoSizeChangedListener() {
		mediaPlayer.setOnVideoSizeChangedListener(
				new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						// Only logs, and no state depends on the size.
						Log.i(TAG, "Listener...setOnVideoSizeChangedListener");
					}
				}
		);
	}


	public void setOnSeekCompleteListener() {
		mediaPlayer.setOnSeekCompleteListener(
				new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						// Only logs, so seek completion changes neither playState nor the
						// buffering values.
						Log.i(TAG, "Listener...setOnSeekCompleteListener");
					}
				}
		);
	}


	public void setOnCompletionListener() {
		mediaPlayer.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.i(TAG, "Listener...setOnCompletionListener");
						// The player is stopped and reset here, so afterwards pause does nothing
						// and playback needs a new start.
						playState = PLAY_STATE_ENDED;
						bufferPercent = 0;
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
				}
		);
	}


	public void setOnPreparedListener() {
		mediaPlayer.setOnPreparedListener(
				new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.i(TAG, "Listener...setOnPreparedListener");
						// A prepared callback in any other state does not start playback.
						if (playState == PLAY_STATE_OPENING) {
							mediaPlayer.start();
							// The seek follows start() and passes through the isLive check. The
							// offset is cleared so a later start begins at 0 unless it is set
							// again.
							if (initalPlayBackTime > 0) {
								UDRMClientOTTSetCurrentPlaybackTime(initalPlayBackTime);
								initalPlayBackTime = 0;
							}
							playState = PLAY_STATE_PLAYING;
							bufferPercent=100;
						}
					}
				}
		);
	}


	public void setOnInfoListener() {
		mediaPlayer.setOnInfoListener(
				new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						Log.i(TAG, "Listener...setOnInfoListener" + " what: " + what + ","+ "extra : " + extra);
						switch (what) {
							case MediaPlayer.MEDIA_INFO_BUFFERING_START:
								isBuffering = true;
								break;
							case MediaPlayer.MEDIA_INFO_BUFFERING_END:
								isBuffering = false;
								break;
							case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
								// Marks the source as live until the next UDRMAgentOTTStart, which
								// zeroes position and duration and blocks seeks.
								isLive = true;
								break;
						}
						// Returning false leaves the info event otherwise unhandled.
						return false;
					}
				}
		);
	}

	public int getVideoWidth(){
		return mediaPlayer.getVideoWidth();
	}

	public int getVideoHeight(){
		return mediaPlayer.getVideoHeight();
	}

	/**
	 * Only stores the offset for the next onPrepared, and the return value is always 0.
	 */
	public int UDRMClientOTTSetInitialPlaybackTime(long ulOffset) {
		initalPlayBackTime = ulOffset;
		return 0;
	}

	/**
	 * PLAYING gives 100, BUFRRING gives the last reported percent, and every other state,
	 * including PAUSED, gives 0.
	 */
	public int getBufferPercent() {
		if (playState == PLAY_STATE_PLAYING) {
			return 100;
		} else if(playState == PLAY_STATE_BUFRRING) {
			return bufferPercent;
		}
		return 0;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * This and start() and pause() below call MediaPlayer directly and leave playState unchanged,
	 * unlike UDRMAgentOTTPause.
	 */
	public void seekTo(int miles) {
		mediaPlayer.seekTo(miles);
	}

	public void start(){
		mediaPlayer.start();
	}

	public void pause(){
		mediaPlayer.pause();
	}
	/**
	 * Returns the stored state without the isBuffering mapping that UDRMAgentOTTGetPlayState
	 * applies.
	 */
	public int getPlayState(){
		return playState;
	}
}
