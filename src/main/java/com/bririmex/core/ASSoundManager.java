package com.bririmex.core;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Short sound effects in one SoundPool. Ids are the pool's sample ids; the last stream and the
 * volume (0..1) are kept per sample.
 */
public class ASSoundManager {

	final static String TAG = "ASSoundManager";
	final static int MAX_STREAMS = 10;

	private final SoundPool m_soundPool;
	private final HashMap<Integer, Integer> m_streams = new HashMap<>();
	private final HashMap<Integer, Float> m_volumes = new HashMap<>();

	public ASSoundManager() {
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		m_soundPool = new SoundPool.Builder()
				.setMaxStreams(MAX_STREAMS)
				.setAudioAttributes(attributes)
				.build();
	}

	/**
	 * Returns the sample id, or -1 when the file is missing or can not be loaded.
	 */
	public synchronized int loadSound(String name) {
		String fileName = ASCore.getAssetsName(name);
		try {
			if (fileName.startsWith("/")) {
				if (!new File(fileName).exists()) {
					ASCore.log(TAG, "sound not found: " + fileName);
					return -1;
				}
				return m_soundPool.load(fileName, 1);
			}

			AssetFileDescriptor afd = ASCore.core.context().getAssets().openFd(fileName);
			try {
				// the pool keeps its own copy of the descriptor
				return m_soundPool.load(afd, 1);
			} finally {
				afd.close();
			}
		} catch (FileNotFoundException e) {
			ASCore.log(TAG, "sound not found: " + fileName);
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
		return -1;
	}

	public void playSound(int id) {
		play(id, 0);
	}

	public void playLoopedSound(int id) {
		play(id, -1);
	}

	private synchronized void play(int id, int loop) {
		Float volume = m_volumes.get(id);
		float v = (volume != null) ? volume : 1f;
		int streamId = m_soundPool.play(id, v, v, 1, loop, 1f);
		if (streamId != 0) {
			m_streams.put(id, streamId);
		}
	}

	public synchronized void stopSound(int id) {
		Integer streamId = m_streams.remove(id);
		if (streamId != null) {
			m_soundPool.stop(streamId);
		}
	}

	/**
	 * volume is 0..100
	 */
	public synchronized void setVolume(int id, int volume) {
		float v = ASCore.bound(0f, volume / 100f, 1f);
		m_volumes.put(id, v);
		Integer streamId = m_streams.get(id);
		if (streamId != null) {
			m_soundPool.setVolume(streamId, v, v);
		}
	}

	public synchronized void pause() {
		m_soundPool.autoPause();
	}
}
