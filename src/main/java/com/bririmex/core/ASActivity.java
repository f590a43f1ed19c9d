/*
 * Sets up an activity that shows a splash layout with a progress bar over an OpenGL view. It
 * creates the global ASCore through runAsync and then runs a consent check that ends in
 * ASCore.core.initAfterConsent. Work moves through two handlers: a lazily started static helper
 * thread for background tasks, and a main-looper handler for UI changes. When posting fails, the
 * task runs inline on the caller's thread. The lifecycle callbacks forward to ASCore.core when it
 * exists and toggle the renderer's wait-for-resume flag and bug reporting, so rendering is held
 * while the activity is stopped, paused or destroyed.
 */
package com.bririmex.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;

import y2.b_2;
import y2.c_2;
import y2.d_2;
import y2.e_2;
import y2.f_2;

public class ASActivity extends Activity
{
    // ----------------------------------------------------
    // fields

    final static String TAG = "ASActivity";
    /**
     * Shared by every instance and created on first use by initHelperHandler; onDestroy quits the
     * thread and nulls both fields, so the next call starts a fresh thread.
     */
    static HandlerThread m_handlerThread = null;
    static Handler m_helperHandler = null;

    /**
     * The view fields stay null until onCreate looks them up, which is why setLoadingProgress and
     * setSplashScreenImage check for null.
     */
    ProgressBar m_loadingProgress;
    ImageView m_logo;
    LinearLayout m_logoLayout;
    RelativeLayout m_relativeLayout;

    ASView m_view = null;
    ASRenderer m_renderer = null;
    ASActivity m_context = null;
    /**
     * Taken from the IS_FULLSCREEN boolean resource in onCreate and returned by isFullscreen.
     */
    boolean m_fullscreen = false;

    /**
     * Bound to the main looper on first use by initUIHandler, so every runnable posted through it
     * runs on the UI thread.
     */
    Handler m_uiHandler = null;

    private c_2 m_consentInformation;
    private b_2 m_consentForm;
    /**
     * checkConsent sets this to false at the start and consentCheckFinished sets it to true.
     */
    private boolean m_consentCheckFinished = false;
    /**
     * Holds the highest progress shown, in thousandths, so the bar only ever moves forward.
     */
    int m_lastProgress = 0;

    // ----------------------------------------------------
    // methods

    // creates the helper thread on first use
    static Handler getHelperHandler()
    {
        // Returns null when creating the thread throws, after reporting the error; callers treat
        // null as a reason to run the task inline.
        try {
            if(m_helperHandler == null) {
                initHelperHandler();
            }

            return m_helperHandler;
        }
        catch (Exception e) {
            ASCore.sendBug(e);
            return null;
        }
    }

    // ----------------------------------------------------

    @SuppressLint("InlinedApi")
    private void hideSystemUI() {
        // The layout flags keep the content sized as if the bars were hidden, so it does not jump
        // when they appear; IMMERSIVE (not sticky) lets a swipe bring the bars back until the
        // flags are applied again.
        ASCore.log(TAG, "hideSystemUI");

        // Enables regular immersive mode.
        View decorView = getWindow().getDecorView();
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiFlags);
    }

    // ----------------------------------------------------

    static void initHelperHandler() {
        // A repeated call does nothing, so only one helper thread exists at a time.
        if(m_helperHandler != null) {
            return;
        }

        m_handlerThread = new HandlerThread("ASCoreHelper");
        m_handlerThread.start();
        // Because the handler is bound to the thread's looper, posted runnables run one after
        // another, in order, on that single thread.
        m_helperHandler = new Handler(m_handlerThread.getLooper());
    }

    // ----------------------------------------------------

    public static boolean postRunnableCore(Runnable r) {
        // Returns true only when the helper queue accepted the runnable; a null handler, a
        // rejected post or an exception all give false.
        try {
            Handler h = getHelperHandler();

            if(h != null) {
                return h.post(r);
            }
        }
        catch (Exception e) {
            ASCore.sendBug(e);
        }

        return false;
    }

    // ----------------------------------------------------

    public static void postRunnableDelayedCore(Runnable r, int delay) {
        // If the helper is unavailable, the task runs at once on the calling thread and the delay
        // is ignored; for example, a 500 ms delay becomes immediate.
        try {
            Handler h = getHelperHandler();

            if(h != null) {
                if(h.postDelayed(r, delay)) {
                    return;
                }
            }
        }
        catch (Exception e) {
            ASCore.sendBug(e);
        }

        try {
            // can not start new thread, just call task immediately
            r.run();
        }
        catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    // ----------------------------------------------------

    static void runAsync(Runnable r)
    {
        // The null check comes first because the fallback would call run on a null runnable.
        if(r == null) {
            return; // will crash otherwise
        }

        try {
            // On a false result, the task falls through and runs synchronously on the current
            // thread; any exception it throws is reported rather than passed to the caller.
            if(postRunnableCore(r)) {
                return;
            }
        }
        catch (Exception e) {
            ASCore.sendBug(e);
        }

        try {
            // can not start new thread, just call task immediately
            r.run();
        }
        catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    // ----------------------------------------------------

    void appIsLoaded()
    {
        // Hops to the UI handler and then through runOnUiThread, so the splash is hidden and the
        // renderer is told on the UI thread; ASCore.core must already exist.
        postRunnable(() -> {
            ASCore.core.context().runOnUiThread(() -> {
                m_logoLayout.setVisibility(View.GONE);
                m_renderer.appIsLoaded();
                ASCore.resetOrientation();
            });
        });
    }

    // ----------------------------------------------------

    Handler getUiHandler() {
        // Lazy creation lets runnables be posted before or after onCreate without setup order
        // mattering.
        if(m_uiHandler == null) {
            initUIHandler();
        }

        return m_uiHandler;
    }

    // ----------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The core gets the result first; if it returns true the result counts as handled and the
        // default handling is skipped.
        if(ASCore.core != null)
            if(ASCore.core.onActivityResult(requestCode, resultCode, data))
                return;

        // else
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ----------------------------------------------------

    void checkConsent() {
        ASCore.log("ConsentDlg", "check consent");

        // Cleared so the flag reads true again only after this particular check completes.
        m_consentCheckFinished = false;

        try {
            // Monkey runs skip consent entirely and go straight to post-consent initialisation.
            if (ASCore.isMonkey()) {
                consentCheckFinished();
                return;
            }

            d_2 params = new d_2.a_2()
                          .a();

            // Create a ConsentInformation object.
            m_consentInformation = f_2.a(this);

            // status 1: consent not required
            if(m_consentInformation.a() != 1) {
                // lastConsentCheck is compared with today's day id. For example, with a saved 100
                // and today 465 the gap is 365, which is at least 360, so today is saved and reset
                // is called on m_consentInformation. Math.abs also makes a backwards clock count
                // as elapsed days.
                int currentDay = ASCore.core.dayID();
                final int CHECK_DELTA_DAYS = 360;
                int lastCheck = ASCore.loadSetting("lastConsentCheck", ASCore.core.dayID(), true);
                int deltaDays = Math.abs(ASCore.core.days(lastCheck, currentDay));

                // The logged count turns negative when the reset is overdue.
                ASCore.log("ConsentDlg", "next reset in " + String.valueOf(CHECK_DELTA_DAYS - deltaDays) + " days");

                if(deltaDays >= CHECK_DELTA_DAYS) {
                    ASCore.saveSetting("lastConsentCheck", currentDay);
                    m_consentInformation.reset();
                }
            }
            else {
                consentCheckFinished(); // not required
                return;
            }

            // Set the ConsentInfoUpdateListener.
            m_consentInformation.c(
                    this,
                    params,
                    // The ConsentInformation.OnConsentInfoUpdateSuccessListener
                    () -> {
                        // The ConsentInformation state was updated.
                        // You are now ready to check if a form is available.
                        if (m_consentInformation.b()) {
                            // With a form available, loading it continues the flow; otherwise the
                            // check ends here.
                            loadForm();
                        } else {
                            consentCheckFinished(); // not required or already set
                        }
                    },
                    // The ConsentInformation.OnConsentInfoUpdateFailureListener
                    e -> {
                        // Handle the error.
                        consentCheckFinished();  // try anyway
                        // On failure the check is ended first so startup still proceeds, and only
                        // then is the error logged.
                        logConsentError(e);
                    });
        }
        catch (Exception e) {
            ASCore.sendBug(e);
            // Any exception while setting up the check also ends it, so initAfterConsent is still
            // reached.
            consentCheckFinished(); // try anyway
        }
    }

    // ----------------------------------------------------

    @Override
    public void onBackPressed() {
        if(m_view != null) {
            // The default handler is not called, so Back does not finish the activity; instead a
            // synthetic key-up goes to the GL view and the app decides what it means.
            m_view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0));
        }
    }

    // ----------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ASCore.log(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

        if(ASCore.core != null) {
            // Rotation or a size change alters the cutout insets and banner size, so both are
            // recomputed here.
            ASCore.core.updateDisplayCutouts();
            ASCore.core.resetBanner(); // otherwise, will be not resized
        }
    }

    // ----------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ASCore.logV("AS ASActivity", "onCreate()", true);

        super.onCreate(savedInstanceState);

        // ASCore.core is static and outlives a recreated activity in the same process. Starting a
        // restart task and exiting the process makes every static start again from scratch. If
        // this throws, the error is reported and startup goes on, later replacing ASCore.core.
        if(ASCore.core != null) {
            try {
                // core still exists from an earlier run, restart the whole app
                ASCore.logV("AS ASActivity", "restart app", true);
                Intent intent = getPackageManager().getLaunchIntentForPackage( getPackageName() );
                ComponentName componentName = intent.getComponent();
                Intent mainIntent = Intent.makeRestartActivityTask( componentName );
                startActivity( mainIntent );
                Runtime.getRuntime().exit(0);
            }
            catch (Exception e) {
                ASCore.sendBug(e);
            }
        }

        // for use in handler! can not use this inside class, that handler is made
        m_context = this;

        // setup bug handler
        try {
            ASBug bugSender = ASCore.bugSender();
            // Reporting is switched on before the handler is installed, so early crashes are sent
            // as well.
            ASBug.setEnabled(true);

            if(bugSender != null) {
                bugSender.setAppData(this);
                // Uncaught exceptions on any thread without its own handler go to bugSender.
                Thread.setDefaultUncaughtExceptionHandler(bugSender);
            }
        }
        catch (Exception e) {
            ASCore.logV("ASActivity", "can't init bug tracker", true);
        }

        // working with web view without that can cause strange exception:
        // android.webkit.WebView$EnsureFactoryThreadException: A WebView method was called on thread
        // with multiproccess support only for API level 28 and above
        try {
            // The suffix must be set before any WebView is created in the process, and naming it
            // after the process keeps separate processes from sharing one data directory.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                WebView.setDataDirectorySuffix(processName);
                ASCore.logV("ASActivity", "web view use dir suffix: " + processName, true);
            }

            // A throwaway WebView is created here on the main thread to start WebView early,
            // before other code uses it.
            WebView webView = new WebView(this);
            ASCore.logV("ASActivity", "web view running on process: " + webView.getProgress(), true);
        }
        catch (Exception e) {
            ASCore.logV("ASActivity", "can't setup web view", true);
        }

        // setup custom title bar
        try {
            // The theme and requestWindowFeature must come before setContentView; after it,
            // requesting a window feature throws.
            boolean isFullscreen = getResources().getBoolean(R.bool.IS_FULLSCREEN);

            if(isFullscreen) {
                m_fullscreen = true;

                setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                hideSystemUI();
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            else {
                m_fullscreen = false;
                setTheme(android.R.style.Theme_NoTitleBar);
            }
        }
        catch (Exception e) {
            ASCore.logV("ASActivity", "can't update title bar", true);
        }

        // setup ui view
        setContentView(R.layout.as_main);

        m_logoLayout = findViewById(R.id.splash);
        m_relativeLayout = findViewById(R.id.main_layout);
        m_loadingProgress = findViewById(R.id.loadingProgress);
        m_logo  = findViewById(R.id.imageView2);

        // setup open GL view
        m_renderer = new ASRenderer();
        // The ES 2.0 client version has to be set before setRenderer. Keeping the EGL context on
        // pause avoids reloading GL resources after a resume.
        m_view = findViewById(R.id.glview);
        m_view.setActivity(this);
        m_view.setEGLContextClientVersion(2);
        m_view.setRenderer(m_renderer);
        m_view.setPreserveEGLContextOnPause(true);
        m_view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // get keyboard input
        m_view.setFocusableInTouchMode(true);

        // Called after m_view is assigned, so the window-insets listener can be attached to it.
        if(m_fullscreen) {
            enableFullscreen();
        }

        m_renderer.setWaitForResume(false); // now it's safe to render

        // The core is built off the UI thread in a fixed order: create, init, measure cutouts,
        // notify the renderer, and only then post the consent check.
        runAsync(() -> {
            ASCore.logV("AS ASActivity", "load core");
            ASCore.core = new ASCore(m_context);
            ASCore.core.init();
            ASCore.core.updateDisplayCutouts();
            m_renderer.coreReadyForGL();
            m_renderer.setWaitForResume(false); // just in case
            ASAdManager.postRunnable(() -> {
                checkConsent();
            });
        });
    }

    // ----------------------------------------------------

    @Override
    public void onDestroy()
    {
        // will be not used anymore
        ASBug.setEnabled(false);
        ASCore.log(TAG, "onDestroy()");

        if(ASCore.core != null) {
            ASCore.core.destroy();
        }

        if(m_renderer != null) {
            // Rendering is held while the core is torn down.
            m_renderer.setWaitForResume(true); // do not crash while finalizing other stuff
        }

        try {
            // If no helper thread was ever started, the null dereference is caught and only
            // logged. quit discards any tasks still queued.
            m_handlerThread.quit();
            m_handlerThread = null;
            m_helperHandler = null;
        }
        catch (Exception e) {
            ASCore.logE(TAG, "can not stop helper thread");
        }

        super.onDestroy();
    }

    // ----------------------------------------------------

    public void postRunnable(Runnable runnable) {
        try {
            // Posting never throws to the caller; failures are reported and the runnable is
            // dropped.
            getUiHandler().post(runnable);
        }
        catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    // ----------------------------------------------------

    public void postRunnableDelayed(Runnable runnable, int ms) {
        try {
            getUiHandler().postDelayed(runnable, ms);
        }
        catch (Exception e) {
            ASCore.sendBug(e);
        }
    }
    // ----------------------------------------------------

    void enableFullscreen() {
        ASCore.log(TAG, "Switch to full screen");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // support display cutouts
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into the cutout area, so ASCore measures the
            // cutouts itself.
            winParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(winParams);

            // m_view can be null on start
            if(m_view != null) {
                // Each time insets are applied, the cutouts are recomputed. Consuming the system
                // window insets stops them from being applied to the view again as padding.
                m_view.setOnApplyWindowInsetsListener((v, insets) -> {
                    if(ASCore.core != null) {
                        ASCore.core.updateDisplayCutouts();
                    }

                    return insets.consumeSystemWindowInsets();
                });
            }
        }
    }

    // ----------------------------------------------------

    boolean isFullscreen() {
        return m_fullscreen;
    }

    // ----------------------------------------------------

    @Override
    public void onPause() {
        ASCore.log(TAG, "onPause()");
        super.onPause();

        try {
            // The renderer is told to wait before the GL view pauses, so no frame is drawn against
            // a paused surface.
            if(m_renderer != null)
                m_renderer.setWaitForResume(true);

            if(m_view != null) {
                m_view.onPause(); // dont consume resources when minimized
                ASCore.logV(TAG, "GLSurfaceView paused");
            }
        }
        catch (Exception e) {
            ASCore.sendBug(e);
        }

        // The core is paused synchronously on the UI thread, unlike resume and start, which go
        // through runAsync.
        if(ASCore.core != null) {
            ASCore.core.pause();
        }

        // will be not used anymore
        ASBug.setEnabled(false);
    }

    // ----------------------------------------------------

    @Override
    protected void onResume() {
        ASCore.log(TAG, "onResume()");
        super.onResume();

        // can be used once again
        ASBug.setEnabled(true);

        try {
            if(m_view != null) {
                // The GL view resumes at once, and a second pass 1000 ms later reapplies the
                // system UI visibility.
                m_view.onResume();

                postRunnableDelayed(() -> {
                    try {
                        if(m_view != null) {
                            ASCore.logV(TAG, "onResume updateSystemUiVisibility");
                            m_view.updateSystemUiVisibility(); // can be not restored by GLSurfaceView
                        }
                    }
                    catch (Exception e) {
                        ASCore.sendBug(e);
                    }
                }, 1000);

                ASCore.logV(TAG, "GLSurfaceView resumed");
            }
        }
        catch (Exception e) {
            ASCore.sendBug(e);
        }

        if(ASCore.core != null) {
            // Rendering is released only after core.resume has finished on the helper thread, so
            // the renderer does not draw before the core is ready.
            runAsync(() -> {
                if (ASCore.core != null) {
                    ASCore.core.resume();

                    if(m_renderer != null)
                        m_renderer.setWaitForResume(false);
                }
            });
        }
    }

    // ----------------------------------------------------

    @Override
    protected void onStart() {
        ASCore.log(TAG, "onStart()");
        super.onStart();

        // can be used once again
        ASBug.setEnabled(true);

        // The renderer waits from onStart until onResume's async core.resume releases it.
        if(m_renderer != null)
            m_renderer.setWaitForResume(true);

        if(ASCore.core != null) {
            runAsync(() -> {
                if (ASCore.core != null) {
                    ASCore.core.start();
                }
            });
        }
    }

    // ----------------------------------------------------

    @Override
    protected void onStop() {
        ASCore.log(TAG, "onStop()");
        super.onStop();

        if(ASCore.core != null) {
            ASCore.core.stop();
        }

        if(m_renderer != null)
            m_renderer.setWaitForResume(true);

        // will be not used anymore
        ASBug.setEnabled(false);
    }

    // ----------------------------------------------------

    public RelativeLayout layout() {
        return m_relativeLayout;
    }

    // ----------------------------------------------------

    void initUIHandler() {
        // Synchronizing on this ensures that concurrent first calls from different threads create
        // only one handler.
        synchronized (this) {
            if(m_uiHandler != null) {
                return;
            }

            m_uiHandler = new Handler(this.getMainLooper());
        }
    }

    // ----------------------------------------------------

    public ASView view() {
        return m_view;
    }

    // ----------------------------------------------------

    public void setLoadingProgress(int value, int max) {
        // Before onCreate the bar is null; a max of zero or less would make the ratio divide by
        // zero.
        if(m_loadingProgress == null) {
            return;
        }

        if(max <= 0) {
            return;
        }

        postRunnable(() -> {
            // For example, value 37 with max 50 gives 0.74 and so 740. A later 30 of 50 gives 600,
            // which is lower and is ignored. A value above max is clamped to 1000.
            float valueF = (float)value / (float)max;

            // show progress
            valueF = ASCore.bound(0f, valueF, 1f);
            int compValue = (int)(valueF * 1000);

            if(m_lastProgress < compValue) {
                m_lastProgress = compValue;

                try {
                    m_loadingProgress.setVisibility(View.VISIBLE);
                    m_loadingProgress.setProgress(compValue);
                }
                catch (Exception e) {
                    ASCore.log(TAG, "can not update loading bar");
                }
            }
        });
    }

    // ----------------------------------------------------

    public void setSplashScreenImage(String fileName) {
        postRunnable(() -> {
            try {
                if(m_logo == null) {
                    return;
                }

                // The name is a path relative to the APK's assets folder. An empty or undecodable
                // result leaves the current image in place.
                InputStream is = getAssets().open(fileName); // assets/ folder

                if(is == null) {
                    return;
                }

                Drawable d = Drawable.createFromStream(is, null);
                is.close();

                if(d == null) {
                    return;
                }

                m_logo.setImageDrawable(d);
            }
            catch (Exception e) {
                ASCore.sendBug(e);
            }
        });
    }







    public boolean hasConsentDialog() {
        // True once loadForm has stored a form object.
        return (m_consentForm != null);
    }







    /**
     * With no form, the check simply ends. The form callback reloads the form and logs any error,
     * which may be null. If the status is no longer 2 by then, the reload ends the check; if it is
     * still 2, the dialog is shown again.
     */
    public void showConsentDialog() {
        if(m_consentForm == null) {
            consentCheckFinished(); // not required
            return;
        }

        ASCore.core.context().runOnUiThread(() -> {
            try {
                m_consentForm.a(m_context, formError -> {
                    // try to show again when needed
                    loadForm();
                    logConsentError(formError);
                });
            }
            catch (Exception e) {
                ASCore.sendBug(e);
                consentCheckFinished(); // try anyway
            }
        });
    }










    /**
     * Relies on ASCore.core being set, because it calls initAfterConsent directly.
     */
    void consentCheckFinished() {
        ASCore.log("ConsentDlg", "consent check finished");
        ASCore.core.initAfterConsent();
        m_consentCheckFinished = true;
    }










    /**
     * A null error, such as from a dismissal without failure, is ignored.
     */
    void logConsentError(e_2 error)
    {
        if(error == null)
            return;

        ASCore.log("ConsentDlg", "Consent Form Error [Code " + error.a() + "] '" + error.b() + "'");
    }









    public void loadForm() {
        try {
            // The loaded form is stored even when null, so hasConsentDialog reflects the latest
            // load.
            f_2.b(m_context, loadedForm -> {
                this.m_consentForm = loadedForm;

                // status 2: consent required
                if(m_consentInformation.a() == 2) {
                    // A null form while status is still 2 ends the check rather than blocking
                    // startup.
                    if(this.m_consentForm == null) {
                        // load failed, try anyway
                        consentCheckFinished(); // try anyway
                    }
                    else {
                        showConsentDialog();
                    }
                } else {
                    // For any status other than 2, no dialog is needed and initialisation
                    // continues.
                    consentCheckFinished(); // maybe it's already set?
                }
            }, e -> {
                // A load failure ends the check first and then logs the error.
                consentCheckFinished();
                logConsentError(e);
            });
        }
        catch (Exception e) {
            ASCore.sendBug(e);
            consentCheckFinished(); // try anyway
        }
    }
}
