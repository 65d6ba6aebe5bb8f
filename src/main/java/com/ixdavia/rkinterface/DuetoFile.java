/*
 * Public-field record for one duet file: id, URL, title, artist, image, type, song id, comment,
 * user, date and user id, plus counts of times, votes, no-votes and comments, an average and a
 * days-left text. The trailing strSocial group has the same six field names as SocialEntry.
 */
package com.ixdavia.rkinterface;

public class DuetoFile
{
	public String strDuetoFileID;
	public String strDuetoFileURL;
	public String strDuetoFileTitle;
	public String strDuetoFileArtist;
	public String strDuetoFileImage;
	public int iDuetoFileDuetoType;
	public String strSongId;
	public String strDuetoFileComment;
	public String strDuetoFileUser;
	public String strDuetoFileDuetoDate;
	public int iDuetoFileDuetoS3;
	public String strDuetoFileUserID;
	public String strAvatarImg;
	public String strArtImage;

	public int iDuetoFileTimes;
	public int iDuetoFileVotes;
	public int iDuetoFileNovotes;
	public int iDuetoFileComments;
	public double dblDuetoFileAverage;
	
	public String strDuetoFileDaysLeft;
	
	public String strSocialURL;
	public String strSocialTitle;
	public String strSocialDescription;
	public String strSocialCaption;
	public String strSocialImage;
	public String strSocialVideoSrc;
}
