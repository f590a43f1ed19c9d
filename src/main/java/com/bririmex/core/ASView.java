package com.bririmex.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * GL view of the activity layout. Touch, key and sensor events reach the core on the GL thread,
 * but only after enableEvents; earlier events are dropped.
 */
public class ASView extends GLSurfaceView {

	final static String TAG = "ASView";

	ASActivity m_activity = null;
	// set from the core's thread, read on the UI and sensor threads
	volatile boolean m_eventsEnabled = false;

	public ASView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setActivity(ASActivity activity) {
		m_activity = activity;
	}

	void enableEvents() {
		ASCore.log(TAG, "enable events");
		m_eventsEnabled = true;
	}

	void queueEventAfterInit(Runnable r) {
		if (m_eventsEnabled) {
			queueEvent(r);
		}
	}

	// same flags as ASActivity.hideSystemUI
	@SuppressLint("InlinedApi")
	void updateSystemUiVisibility() {
		if (m_activity == null || !m_activity.isFullscreen()) {
			return;
		}
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_IMMERSIVE;
		m_activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!m_eventsEnabled || ASCore.core == null) {
			return true;
		}
		try {
			int action = event.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				sendPointer(event, event.getActionIndex(), MotionEvent.ACTION_DOWN);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				sendPointer(event, event.getActionIndex(), MotionEvent.ACTION_UP);
				break;
			default:
				// move: every pointer; a cancel lifts every pointer
				for (int i = 0; i < event.getPointerCount(); i++) {
					sendPointer(event, i, action == MotionEvent.ACTION_CANCEL ? MotionEvent.ACTION_UP : action);
				}
			}
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
		return true;
	}

	// the event is recycled after onTouchEvent, so its values are copied here
	private void sendPointer(MotionEvent event, int index, int action) {
		final int x = (int) event.getX(index);
		final int y = (int) event.getY(index);
		final int id = event.getPointerId(index);
		queueEvent(() -> ASCore.core.setInput(x, y, action, id));
	}

	private static int mapKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return ASCore.KEY_OK;
		case KeyEvent.KEYCODE_DPAD_UP:
			return ASCore.KEY_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return ASCore.KEY_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return ASCore.KEY_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return ASCore.KEY_RIGHT;
		default:
			return -1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final int key = mapKey(keyCode);
		if (key == -1) {
			// back is handled on key up
			return super.onKeyDown(keyCode, event);
		}
		if (m_eventsEnabled && ASCore.core != null) {
			queueEvent(() -> ASCore.core.onKeyDown(key));
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_eventsEnabled) {
				queueEvent(ASView::handleBack);
			}
			return true;
		}
		final int key = mapKey(keyCode);
		if (key == -1) {
			return super.onKeyUp(keyCode, event);
		}
		if (m_eventsEnabled && ASCore.core != null) {
			queueEvent(() -> ASCore.core.onKeyUp(key));
		}
		return true;
	}

	// GL thread: the engine gets the first chance, otherwise the task goes to the background
	private static void handleBack() {
		final boolean[] handled = {false};
		ASCore.callCore(() -> handled[0] = ASNativeCore.handleBackKey());
		if (!handled[0]) {
			ASCore.exit();
		}
	}
}
