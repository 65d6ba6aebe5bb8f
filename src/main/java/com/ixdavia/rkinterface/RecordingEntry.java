package com.ixdavia.rkinterface;

/**
 * Public-field record for one recording listing: ids, title, artist, user, date, file URL, type,
 * play and vote counts, average, comments, thumbnail and avatar, plus partner fields and an
 * iIsDueto int.
 */
public class RecordingEntry
{
	public String strRecordingID;
	public String strRecordingTitle;
	public String strRecordingArtist;
	public String strRecordingUser;
	public String strRecordingUserId;
	public String strRecordingDate;
	public String strFileUrl;
	public int iRecordingType;
	public int iRecordingPlays;
	public int iRecordingVotes;
	public double dblRecordingAvg;
	public int iNumComments;
	public String strThumbnail;
	public int iSa;	
	/**
	 * Likes are stored as a string, while plays and votes are ints.
	 */
	public String strlikes;
	public String strSongId;
	public String strAvatar;
	public String strRecordingYoutubeId;
	public String strPartner;
	public String strPartnerAvatar;
	public int iIsDueto;
	public String strRankingType;
}
