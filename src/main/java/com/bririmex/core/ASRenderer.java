/*
 * Passes GLSurfaceView's render-thread callbacks on to ASCore.core. Frames are only cleared until
 * the core exists and no resume is awaited. After coreReadyForGL, the first frame replays surface
 * creation and size and calls setupApp once. Later frames draw the app after appIsLoaded.
 */
package com.bririmex.core;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ASRenderer implements GLSurfaceView.Renderer {
	
	boolean m_isGLInit  = false;
	boolean m_canGLInit = false;
	boolean m_isAppLoaded = false;
	boolean m_waitForResume = false;
	/**
	 * Defaults to 800x600 until onSurfaceChanged reports a real size, which the deferred init in
	 * onDrawFrame replays.
	 */
	int m_width  = 800;
	int m_height = 600;
	
	public ASRenderer() {
		ASCore.logV("ASRenderer","init");		
	}
	
	void appIsLoaded() {
		m_isAppLoaded = true;
	}
	
	void coreReadyForGL() {
		m_canGLInit = true;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if(ASCore.core==null || m_waitForResume) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			return;
		}

		// m_isGLInit is set first and never reset, so this block runs once per renderer.
		if(!m_isGLInit && m_canGLInit) {
			m_isGLInit = true;
			ASCore.core.onSurfaceCreated(m_width, m_height);
			ASCore.core.onSurfaceChanged(m_width, m_height);
			ASCore.core.setupApp();
		}

		if(m_isAppLoaded) {
			ASCore.core.onDrawFrame();
		} else {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		m_width = width;
		m_height = height;
		if(ASCore.core!=null&&m_isGLInit) {
			ASCore.core.onSurfaceChanged(width, height);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(1, 1, 1, 1);
		// Before the deferred init the core is not told, because onDrawFrame will make this call
		// itself.
		if(ASCore.core!=null&&m_isGLInit) {
			ASCore.core.onSurfaceCreated(m_width, m_height);
		}
	}

	void setWaitForResume(boolean waitForResume) {
		m_waitForResume = waitForResume;
	}
}
