package com.ixdavia.rkinterface;

/**
 * Public-field record for a single recording file: id, URL, title, artist, image, type, song id,
 * comment, user, date and user id, plus plays, votes, no-votes, comments, average and likes text.
 * Partner name and avatar sit beside the iIsDueto int, so a duet recording can carry its second
 * singer.
 */
public class RecordingFile
{
	public String strRecordingFileID;
	public String strRecordingFileURL;
	public String strRecordingFileTitle;
	public String strRecordingFileArtist;
	public String strRecordingFileImage;
	public int iRecordingFileRecordingType;
	public String strSongId;
	public String strRecordingFileComment;
	public String strRecordingFileUser;
	public String strRecordingFileRecordingDate;
	public int iRecordingFileRecordingS3;
	public String strRecordingFileUserID;
	public String strAvatarImg;
	public String strArtImage;
	
	public int iRecordingFilePlays;
	public int iRecordingFileVotes;
	public int iRecordingFileNovotes;
	public int iRecordingFileComments;
	public double dblRecordingFileAverage;
	public String strRecordingFileUserLikes;
	public int iIsDueto;
	public String strPartner;
	public String strPartnerAvatar;
	
	/**
	 * The strSocial group repeats the six field names of SocialEntry.
	 */
	public String strSocialURL;
	public String strSocialTitle;
	public String strSocialDescription;
	public String strSocialCaption;
	public String strSocialImage;
	public String strSocialVideoSrc;
}
