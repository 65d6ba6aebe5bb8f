package com.ixdavia.rkinterface;

/**
 * Name and id pair for one karaoke genre, both stored as strings.
 */
public class KaraokeGenre
{
	public String strGenreName;
	public String strGenreID;
}
