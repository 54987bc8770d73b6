/*
 * Holds one ad as built by TuanisAdsManager.getAd from server JSON: the app name plus URL strings
 * for images, screenshots, both store-button states and the store link. Each value is set once in
 * the constructor and only read back through getters.
 */
package com.melvodor.games.snaky.tuanisads;

public class TuanisAd {
	private String appName;
	private String appNameUrl;
	private String appIconUrl;
	private String screenshot1;
	private String screenshot2;
	private String description;
	private String storeButtonUrl;
	private String storeButtonPressedUrl;
	private String storeUrl;

	/**
	 * Every parameter is a String, so swapping two arguments still compiles; getAd passes them in
	 * this exact order. Values are stored as given, without checks.
	 */
	public TuanisAd(String _appName, String _appNameUrl, String _appIconUrl,
			String _screenshot1, String _screenshot2, String _description,
			String _storeButtonUrl, String _storeButtonPressedUrl,
			String _storeUrl) {
		appName = _appName;
		appNameUrl = _appNameUrl;
		appIconUrl = _appIconUrl;
		screenshot1 = _screenshot1;
		screenshot2 = _screenshot2;
		description = _description;
		storeButtonUrl = _storeButtonUrl;
		storeButtonPressedUrl = _storeButtonPressedUrl;
		storeUrl = _storeUrl;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppNameUrl() {
		return appNameUrl;
	}

	public String getScreenshot1() {
		return screenshot1;
	}

	public String getScreenshot2() {
		return screenshot2;
	}

	public String getDescription() {
		return description;
	}

	public String getStoreButtonUrl() {
		return storeButtonUrl;
	}

	public String getStoreButtonPressedUrl() {
		return storeButtonPressedUrl;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}
}
