/*
 * Runs one HTTP GET, POST or HEAD request on a background thread and leaves the outcome in public
 * fields for a caller that polls. HttpRequest starts the thread and returns at once. The thread
 * fills ResponseCode, Result and ReturnedHeaders and then sets the volatile IsFinished, so a
 * reader that sees IsFinished true also sees those fields. Caught failures finish with an empty
 * Result and IsFinished true, and getExceptionString formats them for the logs.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class HttpClient {
	public volatile boolean IsFinished = false;
	public byte[] Result;
	/**
	 * Holds the handle passed to HttpRequest so the caller can match this result to its request.
	 */
	public long RequestPointer;
	public String ReturnedHeaders;
	public int ResponseCode;
	
	private Thread requestThread;
	private boolean MarkForDelete = false;

	public void FinishedCopyingDataJNI()
	{
        // Called once the caller has copied the result out.
        MarkForDelete = true; 
	}

	/**
	 * timeout is in seconds and is applied separately to connecting and to reading. headers is a
	 * newline-separated list of "key:value" lines, and postBuffer is sent only for POST.
	 */
	public void HttpRequest(final String requestType, final String urlAddress, final String headers,final byte[] postBuffer, final long requestPointer, final int timeout)
	{
	    requestThread = new Thread() {
	        public void run() {
	        	OutputStream oStream = null;
	        	
	        	try
	        	{
	        		RequestPointer = requestPointer;
	        		
	        		//generate headers array
	        		String unifiedHeaders = null;
	        		if (headers != null)
	        		{
	        			// Carriage returns are removed so that CRLF and LF line endings split the
	        			// same way.
	        			unifiedHeaders = headers.replaceAll("\r", "");
	        		}
	        		String[] lines = {""}; 
	        		if (unifiedHeaders != null) 
	        			lines = unifiedHeaders.split("\n");
	        				
	        		URLConnection urlConnection;
	        		if (requestType.equals("GET") || requestType.equals("POST") || requestType.equals("HEAD") == true)
	        		{
	        			URL url = new URL(urlAddress); 
	        			urlConnection = url.openConnection(); 
	        			((HttpURLConnection) urlConnection).setFollowRedirects(true);
	        			urlConnection.setConnectTimeout( timeout * 1000 );
	        			urlConnection.setReadTimeout( timeout * 1000 );
	        			((HttpURLConnection) urlConnection).setRequestMethod(requestType);
	        			
	        			//add headers
	        			if (lines != null)
	        			{
	        				for(String header : lines)
	        				{
	        					// Blank pieces, such as the one after a trailing newline, are
	        					// skipped.
	        					if (header != null && !header.equals(""))
	        					{
	        						// Splits only at the first colon, so "Host: a:8080" gives key
	        						// "Host" and value " a:8080"; this code does not trim the
	        						// leading space.
	        						String[] keyValue = header.split(":",2);
	        						if (keyValue != null && keyValue.length == 2)
	        						{
	        							if (keyValue[0].length() != 0 && keyValue[1].length() != 0)
	        							{
	        								urlConnection.addRequestProperty(keyValue[0], keyValue[1]);
	        							}
	        							else
	        							{
	        								// A throw here reaches the outer catch, which ends the
	        								// request with an empty Result.
	        								throw new Exception("Supplied header resulted in a null key and/or value. Supplied header was '" + header + "'");
	        							}
	        						}
	        						else
	        						{
	        							throw new Exception("Supplied header was not in correct format 'key:value', but was '" + header + "'");
	        						}
	        						
	        					}
	        				}
	        			}

	        			//add post content
	        			if (requestType.equals("POST"))
	        			{
	        				((HttpURLConnection) urlConnection).setDoOutput(true);
	        				
	        				try
	        				{
		        				oStream = urlConnection.getOutputStream(); 
		        				oStream.write(postBuffer);
	        				}
	        				catch ( Exception e )
	        				{
	        					Log.w( "taltatia.Mortar.Exception", "Exception thrown doing " + requestType + " from url: " + urlAddress );
	        					Log.w( "taltatia.Mortar.Exception", getExceptionString( e, true ) );
	        					
	        					// A failed body write finishes the request here with an empty
	        					// Result, and the IsFinished check below returns before any
	        					// response is read.
	        					Result = new byte[ 0 ];
	        					IsFinished = true;
	        				}
	        				finally
	        				{
		        				if ( oStream != null )
		        				{
		        					try
		        					{
		        						oStream.close();
		        					}
		        					catch ( Exception e )
		        					{
	    	        					Log.w( "taltatia.Mortar.Exception", "Exception thrown doing " + requestType + " from url: " + urlAddress );
		        						Log.w( "taltatia.Mortar.Exception", getExceptionString( e, true ) );
		        					}
		        				}
	        				}
	        				
	        				if ( IsFinished ) return;
	        			}
	        		}
	        		else
	        			throw new Exception("Supplied requestType was neither 'GET', 'POST' or 'HEAD', but was " + requestType);
	        		
					// The status is read before the body, so when getInputStream then throws for
					// an error status such as 404, ResponseCode is already set while Result ends
					// empty.
					if(urlConnection instanceof HttpURLConnection)     
						ResponseCode = ((HttpURLConnection) urlConnection).getResponseCode();     
					else 
					{
						FirebaseCrashlytics.getInstance().log("error - not a http request! " + urlAddress + " type: " + requestType);
						Log.e("HTTP request", "error - not a http request!");
					}


	        		InputStream urlStream = urlConnection.getInputStream(); 
	        		
	        		BufferedInputStream in = new BufferedInputStream(urlStream); 
	        		ByteArrayBuffer baf = new ByteArrayBuffer(50); 
	        		int read = 0; 

	        		// Reads one byte at a time through the buffered stream into a growing buffer
	        		// that starts at 50 bytes.
	        		while ((read = in.read()) != -1) { 
	        		baf.append((byte) read); 
	        		} 
	        		in.close();
	        		
	        		Result = baf.toByteArray();
	        		
	        		//copy response headers
	        		ReturnedHeaders = new String();
	        		// Walks header indices until both key and value are null. A header without a
	        		// key, as a status line usually is, gets the text "null" as its key, for
	        		// example "null: HTTP/1.1 200 OK".
	        		for (int i = 0; ; i++)
	        		{
	        			String headerKey = urlConnection.getHeaderFieldKey(i);
	        			String headerValue = urlConnection.getHeaderField(i);
	        			
	        			if (headerKey == null && headerValue == null)
	        				break;
	        			
	        			if (i > 0)
	        				ReturnedHeaders += "\n";
	        			ReturnedHeaders += headerKey + ": " + headerValue;
	        		}
	        		
	        		// Set last, so that every result field is in place before a poller sees
	        		// completion.
	        		IsFinished = true;
	        	}
	        	catch ( SocketTimeoutException e )
	        	{
					Log.w( "taltatia.Mortar.Exception", "Timeout when doing " + requestType + " with url: " + urlAddress );
					Log.w( "taltatia.Mortar.Exception", getExceptionString( e, true ) );
					FirebaseCrashlytics.getInstance().log("Timeout when doing " + requestType + " with url: " + urlAddress );
					
			        Result = new byte[0]; 
			        IsFinished = true;
	        	}
	        	catch (Exception e) { 
					Log.w( "taltatia.Mortar.Exception", "Exception thrown doing " + requestType + " from url: " + urlAddress );
					Log.w( "taltatia.Mortar.Exception", getExceptionString( e, true ) );
					FirebaseCrashlytics.getInstance().log("Exception thrown doing " + requestType + " from url: " + urlAddress );
					FirebaseCrashlytics.getInstance().log("Exception " + getExceptionString( e, true ));
					
			        Result = new byte[0]; 
			        IsFinished = true;
				} 
	        }
	    };
	    requestThread.start();
	}
	
	/**
	 * Formats an exception with its message, an optional stack trace and its chain of causes,
	 * indenting each nested cause one tab deeper than the one above it.
	 */
	public static String getExceptionString(		// public
			Throwable exception,
			boolean bIncludeStackTrace )
	{
		final StringBuffer strbResult = new StringBuffer( );
		getExceptionString_Internal( exception, bIncludeStackTrace, "", "\t", strbResult );
		return strbResult.toString();
	}
	
	protected static void getExceptionString_Internal(	// protected
			Throwable exception,
			boolean bIncludeStackTrace,
			String strPrefix,
			String strPrefixIncremental,
			StringBuffer strbInOut )
	{
		strbInOut.append( exception.getClass().getName() );
		strbInOut.append( "\n" );
		strbInOut.append( strPrefix );
		strbInOut.append( "message: " + exception.getMessage() );
		strbInOut.append( "\n" );
		
		if ( bIncludeStackTrace )
		{
			strbInOut.append( strPrefix );
			strbInOut.append( "stack trace:" );
			strbInOut.append( "\n" );
			final StackTraceElement[] stackTrace = exception.getStackTrace();
			for ( int iElement = 0; iElement < stackTrace.length; ++iElement )
			{
				strbInOut.append( strPrefix );
				strbInOut.append( strPrefixIncremental );
				strbInOut.append( "at " );
				strbInOut.append( stackTrace[ iElement ].toString() );
				strbInOut.append( "\n" );
			}
		}
		
		Throwable cause = exception.getCause();
		if ( cause != null )
		{
			strbInOut.append( strPrefix );
			strbInOut.append( "caused by: " );
			// Recurses with the prefix grown by one step, so the cause of a cause is indented by
			// two tabs.
			getExceptionString_Internal( cause, bIncludeStackTrace, strPrefix + strPrefixIncremental, strPrefixIncremental, strbInOut );
			strbInOut.append( "\n" );
		}
	}
}
