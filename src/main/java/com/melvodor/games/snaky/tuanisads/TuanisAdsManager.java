/*
 * Fetches an ad and a news item as JSON through NetworkManager.getRequest and maps them to
 * TuanisAd and TuanisNews. Each method returns null if the request throws NullPointerException, if
 * the response is null, or if its key field is missing: name_str for ads, created for news.
 */
package com.melvodor.games.snaky.tuanisads;

import com.badlogic.gdx.utils.JsonValue;
import com.melvodor.games.snaky.network.NetworkManager;

public class TuanisAdsManager {
	public static TuanisAd getAd(String lang) {
		// String.replace fills the placeholders, so lang "en" yields ...?lang=en&app=snaky. A null
		// lang makes replace throw NullPointerException inside the try, so getAd returns null.
		String GET_AD_URL = "http://www.adserver.example/api/ad/?lang={lang}&app={app_ref}";
		TuanisAd ad = null;
		
		JsonValue jsonAd;
		try {
			jsonAd = NetworkManager
			.getRequest(GET_AD_URL.replace("{lang}", lang).replace(
					"{app_ref}", "snaky"));
		} catch (NullPointerException npe) {
			return ad;
		}
		
		if (jsonAd == null) {
			return ad;
		}

		// The null default turns name_str into a presence check; the keys read below use getString
		// with no default.
		String appName = jsonAd.getString("name_str", null);
		if (appName == null) {
			ad = null;
		} else {

			String appNameUrl = jsonAd.getString("app_name_img");
			String appIconUrl = jsonAd.getString("app_icon");
			String screenshot1 = jsonAd.getString("screenshot1");
			String screenshot2 = jsonAd.getString("screenshot2");
			String description = jsonAd.getString("description");
			String storeButtonUrl = jsonAd.getString("store_button");
			String storeButtonPressedUrl = jsonAd
					.getString("store_button_pressed");
			String storeUrl = jsonAd.getString("store_url");

			ad = new TuanisAd(appName, appNameUrl, appIconUrl, screenshot1,
					screenshot2, description, storeButtonUrl,
					storeButtonPressedUrl, storeUrl);

		}
		return ad;
	}
	
	public static TuanisNews getNews() {
		TuanisNews news = null;
		
		JsonValue jsonNews;
		try {
			jsonNews = NetworkManager
			.getRequest("http://www.adserver.example/api/news/?app={app_ref}".replace(
					"{app_ref}", "snaky"));
		} catch (NullPointerException npe) {
			return news;
		}
		
		if (jsonNews == null) {
			return news;
		}
		

		// Only created decides whether news exists; each language text defaults to null, so
		// getContent can return null for a present item.
		String created = jsonNews.getString("created", null);
		if (created != null) {
			String url = jsonNews.getString("store_url");
			String contentES = jsonNews.getString("content_es", null);
			String contentEN = jsonNews.getString("content_en", null);
			String contentPT = jsonNews.getString("content_pt", null);

			news = new TuanisNews(url, created, contentES, contentEN, contentPT);
		}
		return news;
	}
}
