/*
 * Collects the outcome of one libGDX HTTP request so that another thread can poll for it. The
 * network thread fills either the text result or the byte result, then clears the waiting flag
 * that callers poll through isWaiting. Failure and cancellation also clear that flag, and they
 * leave connected false and both results null. The volatile fields make these writes visible to
 * the polling thread.
 */
package com.melvodor.games.snaky.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

public class CustomHttpResponseListener implements Net.HttpResponseListener {
	
	/**
	 * Starts true, and every callback sets it to false, so it marks the end of the request
	 * whatever the outcome.
	 */
	volatile boolean waiting = true;
	volatile boolean connected = false;
	boolean binaryMode = false;
	volatile String content = null;
	volatile byte[] bytes = null;
	
	// Non-binary mode
	public CustomHttpResponseListener() {
		binaryMode = false;
	}
	
	public CustomHttpResponseListener(boolean _binaryMode) {
		binaryMode = _binaryMode;
	}
	
	public boolean isWaiting() {
		return waiting;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public String getContent() {
		return content;
	}
	
	public byte[] getBytes() {
		return bytes;
	}
	
	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// If code is -1, then connection failed
		connected = (httpResponse.getStatus().getStatusCode() != -1);
		// Only one of content and bytes is filled, chosen by binaryMode, and the other stays null.
		if (!binaryMode) {
			content = httpResponse.getResultAsString();
		} else {
			bytes = httpResponse.getResult();
			Gdx.app.log("ViolinTools", "Got bytes: " + bytes.length);
		}
		Gdx.app.log("ViolinTools", "Got response: " + httpResponse.getStatus().getStatusCode());
		// Written last, so a caller that reads waiting as false through this volatile write also
		// sees connected and the result.
		waiting = false;
    }

	@Override
	public void failed(Throwable t) {
		waiting = false;
		connected = false;
		Gdx.app.log("ViolinTools", "Failed to connect to internet");
	}

	@Override
	public void cancelled() {
		waiting = false;
		connected = false;
		Gdx.app.log("ViolinTools", "Network connection cancelled");
	}
	
}
