/*
 * Catches D-pad left and right key-down events while the media controller is visible, passes them
 * to a registered IRemoteKeyListener and consumes them. Every other event, and these two when no
 * listener is set or the controller is hidden, goes to the standard MediaController handling.
 */
package com.lornelio.player.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

import com.lornelio.player.util.ALog;

public class CustomMediaController extends MediaController {

	IRemoteKeyListener iRemoteKeyListener;
	public CustomMediaController(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys reach the listener only while the controller is showing, so a hidden controller
		// keeps its default key behaviour.
		if(this.isShowing())
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// With no listener the event is not consumed and falls through to the superclass
				// below.
				if(null != iRemoteKeyListener)	// 快退
				{
					ALog.d(event.toString());
					iRemoteKeyListener.OnLeftKeyDown();
					return true;
				}
			}

			else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if(null != iRemoteKeyListener)	// 快进
				{
					ALog.d(event.toString());
					iRemoteKeyListener.OnRightKeyDown();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Passing null restores default left/right handling.
	 */
	public void setRometaListener(IRemoteKeyListener iListener)	// 设置按键侦听接口
	{
		iRemoteKeyListener = iListener;
	}

	public interface IRemoteKeyListener		// 按键侦听接口, 通知外部响应按键事件
	{
		public void OnLeftKeyDown();		// Left
		public void OnRightKeyDown();		// Right
	}
}
