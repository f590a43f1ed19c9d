package com.bririmex.core;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One music track in a MediaPlayer. onPause and onStop pause it for the lifecycle; resume plays
 * again only what they paused.
 */
public class ASSound {

	final static String TAG = "ASSound";

	private final MediaPlayer m_player = new MediaPlayer();
	private boolean m_needsPrepare = false;
	private boolean m_pausedByLifecycle = false;

	/**
	 * Throws when the file can not be opened or prepared.
	 */
	public ASSound(String name) throws IOException {
		String fileName = ASCore.getAssetsName(name);
		try {
			if (fileName.startsWith("/")) {
				m_player.setDataSource(fileName);
			} else {
				AssetFileDescriptor afd = ASCore.core.context().getAssets().openFd(fileName);
				try {
					m_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			}
			m_player.prepare();
		} catch (IOException | RuntimeException e) {
			ASCore.log(TAG, "can not load music " + fileName);
			m_player.release();
			throw e;
		}
	}

	public synchronized void start(boolean loop) throws IOException {
		m_pausedByLifecycle = false;
		if (m_needsPrepare) {
			// a stopped player has to be prepared again
			m_player.prepare();
			m_needsPrepare = false;
		}
		m_player.setLooping(loop);
		m_player.start();
	}

	public synchronized void pause() {
		m_pausedByLifecycle = false;
		if (m_player.isPlaying()) {
			m_player.pause();
		}
	}

	public synchronized void stop() {
		m_pausedByLifecycle = false;
		m_player.stop();
		m_needsPrepare = true;
	}

	/**
	 * volume is 0..100
	 */
	public synchronized void setVolume(int volume) {
		float v = ASCore.bound(0f, volume / 100f, 1f);
		m_player.setVolume(v, v);
	}

	public void onPause() {
		pauseByLifecycle();
	}

	public void onStop() {
		pauseByLifecycle();
	}

	private synchronized void pauseByLifecycle() {
		if (m_player.isPlaying()) {
			m_player.pause();
			m_pausedByLifecycle = true;
		}
	}

	public synchronized void resume() {
		if (m_pausedByLifecycle) {
			m_pausedByLifecycle = false;
			m_player.start();
		}
	}
}
