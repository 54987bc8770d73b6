/*
 * Provides blocking HTTP GET helpers built on CustomHttpResponseListener. Each method sends a
 * request through Gdx.net, then sleeps in 100 ms steps on the calling thread until the listener
 * stops waiting or a poll limit is reached. It then reads whatever the listener holds. A call
 * blocks its thread for up to its limit, which is why AdScreen runs these calls on worker threads.
 */
package com.melvodor.games.snaky.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.Utilities;

public class NetworkManager {
	
	/**
	 * Reports whether a GET to a well-known site got any response within about 2 s. Any status
	 * other than -1 counts as connected, HTTP error codes included. A timeout leaves connected
	 * false, so it reads as no connection.
	 */
	public static boolean isConnectedToInternet()
	{
		int attempts = 0;
		HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
    	Net.HttpRequest httpRequest = requestBuilder
    			.newRequest()
    			.method(Net.HttpMethods.GET)
    			.url("http://www.google.com")
    			.build();

    	CustomHttpResponseListener listener = new CustomHttpResponseListener();
    	Gdx.net.sendHttpRequest(httpRequest, listener);
    	while (listener.isWaiting())
		{
			Utilities.sleep(100L);
			// Pre-increment makes the 20th sleep end the loop, so the wait is at most 20 × 100 ms
			// = 2 s.
			if (++attempts >= 20)
				break;
		}
		
		return listener.isConnected();
	}
	
	/**
	 * Blocks for at most 50 polls, then parses whatever content the listener holds. After a
	 * timeout or failure that content is null, and so is the result.
	 */
	public static JsonValue getRequest(String url) {
		int attempts = 0;
		JsonReader reader = new JsonReader();
		HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
    	Net.HttpRequest httpRequest = requestBuilder
    			.newRequest()
    			.method(Net.HttpMethods.GET)
    			.url(url)
    			.build();

    	CustomHttpResponseListener listener = new CustomHttpResponseListener();
    	Gdx.net.sendHttpRequest(httpRequest, listener);
		// With the 50-poll limit below, the wait is at most about 5 s, and each poll is logged
		// with its count.
		while (listener.isWaiting())
		{
			Utilities.sleep(100L);
			++attempts;
			Gdx.app.log(Snaky.TAG, "Sending get request to: " + url + ": " + attempts);
			if (attempts >= 50) {
				Gdx.app.log(Snaky.TAG, "Timeout calling" + url);
				break;
			}
		}
		String content = listener.getContent();
		Gdx.app.log(Snaky.TAG, "Content: " + content);
		// Content that is not valid JSON makes reader.parse throw rather than return null.
		return content == null ? null : reader.parse(content);
	}
	
	/**
	 * Blocks for at most 100 polls of 100 ms, about 10 s, and returns the raw body bytes. It
	 * returns null after failure, cancellation or timeout.
	 */
	public static byte[] downloadData(String url) {
		int attempts = 0;
		HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
    	Net.HttpRequest httpRequest = requestBuilder
    			.newRequest()
    			.method(Net.HttpMethods.GET)
    			.url(url)
    			.build();
    	
    	// True selects binary mode, so the body lands in getBytes while getContent stays null.
    	CustomHttpResponseListener listener = new CustomHttpResponseListener(true);
    	Gdx.net.sendHttpRequest(httpRequest, listener);
		while (listener.isWaiting()) {
			Utilities.sleep(100L);
			++attempts;
			if (attempts >= 100) {
				Gdx.app.log(Snaky.TAG, "Timeout calling" + url);
				break;
			}
		}
		return listener.getBytes();
	}
	
}
