package com.dalledor.lalongeeti.models;

/**
 * One row of the songs table. Favourite is 1 for a favourite song and 0 otherwise.
 */
public class Song {
	private final String title;
	private final String lyrics;
	private final int favourite;

	public Song(String title, String lyrics, int favourite) {
		this.title = title;
		this.lyrics = lyrics;
		this.favourite = favourite;
	}

	public String getTitle() {
		return title;
	}

	public String getLyrics() {
		return lyrics;
	}

	public int getFavourite() {
		return favourite;
	}
}
