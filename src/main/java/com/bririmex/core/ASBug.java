/*
 * Reports crashes and errors to a remote endpoint as the form fields SYSTEM, STACK, VERSION, APP
 * and THREAD, all sent through ASHttpRequest. Constructing an instance makes it the process-wide
 * default uncaught exception handler while keeping the previous handler. That saved handler is
 * called after the report request has run. The static app, system and version strings are shared
 * by every report and stay "NA" until setAppData and setCoreData fill them, so those should run
 * before the first crash. uncaughtExceptionInternal serves reports that arrive as text rather than
 * a Throwable, and it blocks briefly while the report is sent.
 */
package com.bririmex.core;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ASBug implements Thread.UncaughtExceptionHandler {

	/**
	 * Static, so one flag covers every instance; when false, crashes skip reporting and go
	 * straight to the saved handler.
	 */
	private static boolean ENABLED = true;
	
	private Thread.UncaughtExceptionHandler defaultUEH = null;
	static String m_appName = "NA";
	static String m_system = "NA";
	static String m_version = "NA";
		
	public ASBug() {

		// Read before replacing: in the reverse order the saved handler would be this object, and
		// forwarding would call itself.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	    Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	public static void setEnabled(boolean enabled) {
		ENABLED = enabled;		
	}
		
	/**
	 * Builds the STACK field as "Info:", the stack text, a "-----" line and the thread text; the
	 * THREAD field holds the calling thread's own name. Returns once the completion callback has
	 * run or after about three seconds, whichever comes first.
	 */
	public static void uncaughtExceptionInternal(String stack, String thread, boolean fixingEnabled) {
		
		String fullReport = "Info:" + stack + "\n-----\n" + thread;
				
		String threadName = "Native";
		try {
		    threadName = Thread.currentThread().getName();
		} catch(Exception e) {}
		
		try
		{										    					
		    // A one-element array, so that the lambda, which can only capture effectively final
		    // locals, can still clear the flag.
		    boolean[] waiting = new boolean[] {true};
		    // The callback runs on the request thread after the POST finishes, whether or not it
		    // succeeded, because the request catches its own network errors.
		    ASHttpRequest req = new ASHttpRequest(() -> {
				try {															
					waiting[0] = false;
				} catch (Exception e) {									
				}
			});		    		    		
		    
		    req.logResult();
		    req.addValue("SYSTEM", m_system);
		    req.addValue("STACK", fullReport );
		    req.addValue("VERSION", m_version);
		    req.addValue("APP", m_appName);
		    req.addValue("THREAD", threadName);
		    req.send("https://reports.example/CrashReportEx.php");
		    
		    // wait up to 3 seconds for the report to be sent
		    long start = System.currentTimeMillis();
		    while(waiting[0]) 
		    {
		    	Thread.sleep(100);
		    	if (System.currentTimeMillis() - start > 3000) break;
		    }
		}
		catch (Exception e) 
		{		
			ASCore.logE("AS Bug", "error while sending native report ");		
		}			 
		
	}
	

	/**
	 * A handler set on a single thread takes precedence over the default handler, for that thread
	 * only.
	 */
	public void addHandlerToThread(Thread thread) {
		thread.setUncaughtExceptionHandler(this);

	}		


	/**
	 * Reports a stack string without blocking and without calling the saved handler, so the
	 * process keeps running.
	 */
	public void sendError(String stack) 
	{						
		String threadName = "ERR";
		try {
		    threadName = Thread.currentThread().getName();
		} catch(Exception e) {}
		
		try {
			ASCore.logE("AS Error", stack);
    			
			ASHttpRequest req = new ASHttpRequest();
		    req.logResult();
		    req.addValue("SYSTEM", m_system);
		    req.addValue("STACK", stack );
		    req.addValue("VERSION", m_version);
		    req.addValue("APP", m_appName);
		    req.addValue("THREAD", threadName);
		    req.send("https://reports.example/CrashReportEx.php");
		    
		} catch (Exception e) {			
			ASCore.logE("AS Error", "error while sending report ");
		}
	}
	
	/**
	 * Each value has its own try, so one failed lookup leaves the other intact; a failed lookup
	 * sets "ERR".
	 */
	public void setAppData(Activity app) 
	{
		try {
		    m_version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		} catch (Exception e) {			
			m_version = "ERR";
		}

		try {				
		    m_appName = app.getPackageManager().getPackageInfo(app.getPackageName(),0).packageName;			
		} catch (Exception e) {
			m_appName = "ERR";
		}

	}
	
	/**
	 * Builds system-SDK-ABI. For example, ANDROID on SDK 33 with first ABI arm64-v8a gives
	 * "A-33-arm64-v8a". Other systems leave the prefix as it was.
	 */
	public void setCoreData(ASCore as) 
	{
				
		try {
			switch (as.system()) {
				case ASCore.ANDROID:
					m_system = "A";
					break;
					
				case ASCore.AMAZON:
					m_system = "AMZ";
					break;
					
				case ASCore.HUAWEI:
					m_system = "HU";
					break;
					
				case ASCore.SAMSUNG:
					m_system = "SA";
					break;						
			}			
		} catch (Exception e) {
			m_system = "ERR";
		}		
		// Each suffix has its own fallback, so a failed lookup still leaves a placeholder; for
		// example, Android gives "A-0-x" when both lookups throw.
		try {
			m_system += "-" + android.os.Build.VERSION.SDK_INT;
		} catch (Exception e) {									
			m_system += "-0";
		}

		try {
			String abi = android.os.Build.SUPPORTED_ABIS[0];			
			m_system += "-" +abi;
		} catch (Exception e) {
			m_system += "-x";
		}	 

	}
	
	
    /**
     * Entry point the runtime calls; every crash that reaches it is treated as fatal.
     */
    public void uncaughtException(final Thread thread, final Throwable e) 
    {
    	uncaughtException(thread, e, true);
    }

    /**
     * ASCore.sendBug reports a caught exception with fatal false: the process goes on, except in
     * debug builds.
     */
    void uncaughtException(final Thread thread, final Throwable e, final boolean fatal) 
    {
    	// Disabled: nothing is reported, and the saved handler, if any, gets the crash at once.
    	if (!ENABLED) {
    		if(defaultUEH != null) {
    			defaultUEH.uncaughtException(thread, e);
    		}
    				
	    	return;
    	}
    	
    	
		String threadName = "ERR";
		try {
		    threadName = thread.getName();
		} catch(Exception ex) {}
		
		String stackTrace; 
		try {
			// printStackTrace writes the full trace, including causes, into the StringWriter.
			final StringWriter result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			stackTrace = result.toString();
			printWriter.close();
		} catch (final Exception e2) {
			stackTrace = "error while getting stacktrace";
		}					
		
		try {			
			ASCore.logE("AS Bug", stackTrace);
			
			// After the report request has run, the saved handler gets a real crash, and in debug
			// builds also a caught exception.
			ASHttpRequest req = new ASHttpRequest(() -> 
			{  																			
								
				if (fatal || ASCore.isDebug()) 
				{						
					if(defaultUEH != null) {
						defaultUEH.uncaughtException(thread, e);
					}
				}	
			});      
		    req.logResult();
		    req.addValue("SYSTEM", m_system);
		    req.addValue("STACK", stackTrace );
		    req.addValue("VERSION", m_version);
		    req.addValue("APP", m_appName);
		    req.addValue("THREAD", threadName);
		    req.send("https://reports.example/CrashReportEx.php");
       
		} catch (Exception inner) {			
			// If the request cannot be built or posted, the failure and the trace go to the local
			// log only.
			ASCore.logE("AS Bug", "error while sending report ");
			if (inner.getMessage() != null) ASCore.logE("AS Bug", inner.getMessage());
			ASCore.logE("ERROR STACK", stackTrace);
		}		
		
	}
			
	
}
