/*
 * Sends form-encoded POST requests on one shared background HandlerThread, which is started on
 * first use. A caller builds an ASHttpRequest, adds fields, optionally asks for result logging or
 * a target file, then calls send. send posts the inner request to the shared handler, so requests
 * run one after another on that thread. The inner request writes the fields, then reads a 200
 * response into a string or streams it into a file in the app's private "data" directory. It
 * forwards the outcome to ASCore when an index was given, then runs the optional completion
 * Runnable; isFinish lets send(url, true) poll for completion.
 */
package com.bririmex.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ASHttpRequest {
	
	static final String TAG = "ASHttpRequest";
	/**
	 * Shared by every request; Handler_LOCK guards their one-time creation.
	 */
	static HandlerThread m_handlerThread;	
	static Handler m_helperHandler;
	static Object  Handler_LOCK = new Object();
	
	ASHttpRequestInt m_req = new ASHttpRequestInt();
	
	/**
	 * Runs on the handler thread after the response is handled and after any forwarding to ASCore.
	 */
	Runnable m_postRunnable = null;
	public ASHttpRequest() {}
	public ASHttpRequest(final Runnable postRunnable) {
		m_postRunnable = postRunnable;
	}
	
	/**
	 * A non-negative index sends the result to ASCore.forwardHTTPRequestResult; the default of -1
	 * skips that.
	 */
	public ASHttpRequest(int index) {
		m_req.m_index = index;
	}

	
	public class ASHttpRequestInt implements Runnable {
			 		 
		/**
		 * put replaces an earlier value for the same key, and fields are written in map iteration
		 * order, not in the order they were added.
		 */
		HashMap<String, String> m_nameValuePairs = new HashMap<String, String>();

		int m_index = -1;
		
		boolean m_logResult = false;
		
		/**
		 * Volatile because the handler thread sets it while the sending thread polls it.
		 */
		public volatile boolean isFinish = false;
		
	    static final int ResultCode_ERROR = 0;
	    static final int ResultCode_SUCCESS = 1;
	    
	    String m_url = "";
	    String m_filename = "";
		
	    public void addValue(String key, String value)
		{ 	   
	    	try 
	    	{
	    		m_nameValuePairs.put(key, value);   	    		
			} catch (Exception e) {						
			}
		}

		private String doInBackground() {
			
			// Returned and forwarded unchanged on any exception or non-200 status.
			String response = "An error was encountered. Please check your internet connection or try again later.";
			boolean success = false;
			try
			{    								   
				URL url = new URL(m_url);   
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
				conn.setRequestMethod("POST");				
				conn.setDoInput(true);				
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
				writer.write(getQuery(m_nameValuePairs));
				writer.flush();
				writer.close();
				os.close();
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					// An empty filename means text mode. Lines are joined with "\n", so a trailing
					// newline is dropped; for example, the body "a\nb\n" becomes "a\nb".
					if (m_filename.length() < 1)
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null)
						{
							if (sb.length() > 0)
							{
								sb.append("\n");
							}
							sb.append(line);
						}	

						conn.getInputStream().close();
						response = sb.toString();						
					} else {
						InputStream input = conn.getInputStream();						
						ContextWrapper cw = new ContextWrapper(ASCore.core.context().getApplicationContext());
						File directory = cw.getDir("data", Context.MODE_PRIVATE);
						File file = new File(directory, m_filename);
						// Both streams are closed even when the read or the write fails.
						try (input; FileOutputStream output = new FileOutputStream(file)) {
							byte data[] = new byte[4096];
							int count;
							while ((count = input.read(data)) != -1) {
								output.write(data, 0, count);
							}
						}
						// File mode returns "Success" instead of the body.
						response = "Success";							
						
					}
					success = true;
									
				}
			}
			catch (Exception e)
			{
				ASCore.logE(TAG, "Something went wrong while retrieving data from " + m_url + "  "+ e.toString());
			}	

			// Logged at error level whether or not the request succeeded.
			if (m_logResult) {
				ASCore.logE(TAG, "result for '"+m_url+"' : "+response);
			}
			
			if (this.m_index >= 0) {		
				ASCore.forwardHTTPRequestResult(this.m_index, ((success) ? ResultCode_SUCCESS : ResultCode_ERROR), response);							
			}
		
		    return response;
		}

		private void onPostExecute(String response)
		{			
			if (m_postRunnable != null) {
				m_postRunnable.run();
			}
		}

		
		public void saveToFile(String filename) {
			m_filename = filename;			
		}
		
		public void send(String url)
	    {    	    
	        m_url = url;	               
	        ASHttpRequest.postRunnable(this);	        
	    }
		@Override
		public void run() {
			try {
		        // Exceptions from the completion Runnable are caught here, and isFinish is set in
		        // every case, so a waiting caller is released.
		        onPostExecute(doInBackground());
			}catch (Exception e) {
				ASCore.logE(TAG, "Something went wrong while request " + m_url + "  "+ e.toString());
			}finally {
				isFinish = true;
			}
		}
		
	}	
	
	public void logResult() {
		m_req.m_logResult = true;
	}
	
	public void send(String url)
    {
    	send(url, false);
    }
	
	public void send(String url, boolean wait)
    {
       try {
    	   m_req.send(url);
    	   
    	   if (wait) {
    		   
    		   // Each pass decrements, sleeps one second, then breaks once count is below zero.
    		   // Since 10 reaches -1 on the eleventh pass, the wait lasts at most about eleven
    		   // seconds, and the request itself is not cancelled.
    		   int count = 10;    		   
    		   while (!m_req.isFinish) {
    			   count--;
    			   Thread.sleep(1000);
    			   if (count < 0) break;
    			   
    		   }
    	   }
       }catch (Exception e) {
    	   ASCore.logE(TAG, e.getMessage());
       }
    }
	
	/**
	 * Sets the target file before posting, so the handler thread sees it; this call does not wait.
	 */
	public void download(String url, String filename) 
	{
    	m_req.saveToFile(filename);
    	send(url, false);			
	}
	
	public void addValue(String key, String value)
	{ 	    	
		m_req.addValue(key, value);
	}
	
	
	static Handler getHelperHandler() {
		if(m_helperHandler == null) initHelperHandler();
		return m_helperHandler;
	}

	/**
	 * The null check is repeated inside the lock, so two first callers cannot start two threads.
	 */
	static void initHelperHandler() {
								
		 synchronized (Handler_LOCK) {
		 
			if (m_helperHandler != null) return;
						
			m_handlerThread = new HandlerThread("ASCoreHttp");
			m_handlerThread.start();
			m_helperHandler = new Handler(m_handlerThread.getLooper());
				
		 }			
	}	
	
	
	/**
	 * Keys and values are URL-encoded as UTF-8 and joined as key=value pairs with "&". For
	 * example, {"APP":"x y"} gives "APP=x+y", and an empty map gives an empty string.
	 */
	public static String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet())
        {    	
            if (first) {
                first = false;
            } else {
            	result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
	
	/**
	 * A failure to create the thread or to post is reported through ASCore.sendBug rather than
	 * thrown to the caller.
	 */
	public static void postRunnable(final Runnable r) {
		 try {
			getHelperHandler().post(r);
		} catch (Exception e) {
			ASCore.sendBug(e);		
		}
		
    }
	
};
