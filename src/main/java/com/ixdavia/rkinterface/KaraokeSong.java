package com.ixdavia.rkinterface;

/**
 * Public-field record for one karaoke song: ids, title, artist, file, quality, language, access,
 * status and recording details, with int flags and counts such as chorus, lyrics, times recorded
 * and open duets.
 */
public class KaraokeSong
{
	public String strSongID;
	public String strSongTitle;
	public String strSongArtist;
	/**
	 * Genres are a string array, so one song can carry several of them.
	 */
	public String[] arrGenres;
	public String strSongFile;
	public String strSongQuality;
	public String strSongLanguage;
	public int iChorus;
	public int iLyrics;
	public int iNoGuide;
	public int iLanguage;
	public int iTimesRecorded;
	public String strSongAccess;
	public String strSongStatus;
	public String strRecLength;
	public String strRecDate;
	public String strDBID;
	public String strMidiFile;
	public String strLocalFile;
	public int iKn;
	public int iSa;
	public int iSectionOrder;
	public String strSectionName;
	public String strImageArtist;
	public String strKaraokeYoutubeOK;
	public int iRecType;
	public int iOpenDuets;
}
