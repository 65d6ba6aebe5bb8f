package com.ixdavia.rkinterface;

/**
 * Public-field record for one karaoke track: id, access, artist, title, LRC and MP3 URLs, image
 * and YouTube fields, and the integers iKn, iSa and iLanguage.
 */
public class KaraokeFile 
{
	public String strKaraokeID;
	public String strKaraokeAccess;
	public String strKaraokeArtist;
	public String strKaraokeTitle;
	public String strKaraoke_LRC_URL;
	public String strKaraoke_MP3_URL;
	public String strKaraokeImage;
	public String strKaraokeYoutubeOK;
	public String strKaraokeSaUrl;
	public String strKaraokeYoutubeUrl;
	public String strKaraokeYoutubeId;
	public String strKaraokeSaId;
	public int iKn;
	public int iSa;
	public int iLanguage;
}
