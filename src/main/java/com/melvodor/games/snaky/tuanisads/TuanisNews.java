/*
 * Holds one news item: a store URL, a creation string and per-language text in an ArrayMap keyed
 * "es", "en" and "pt". getContent returns null for other codes.
 */
package com.melvodor.games.snaky.tuanisads;

import com.badlogic.gdx.utils.ArrayMap;

public class TuanisNews {
	private String url;
	private String created;
	private ArrayMap<String, String> contents;
	
	public TuanisNews(String _url, String _created, String contentES, String contentEN, String contentPT) {
		url = _url;
		created = _created;
		
		contents = new ArrayMap<String, String>();
		contents.put("es", contentES);
		contents.put("en", contentEN);
		contents.put("pt", contentPT);
	}

	public String getUrl() {
		return url;
	}

	public String getCreated() {
		return created;
	}

	public String getContent(String lang) {
		return contents.get(lang);
	}
	
}
