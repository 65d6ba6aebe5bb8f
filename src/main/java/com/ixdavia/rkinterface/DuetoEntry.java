/*
 * Plain data holder for one duet listing, with public string fields for ids, text and images,
 * numeric fields for type, times, average and comment count, and no behaviour.
 */
package com.ixdavia.rkinterface;

public class DuetoEntry
{
	public String strDuetoID;
	public String strDuetoTitle;
	public String strDuetoArtist;
	public String strDuetoUser;
	public String strDuetoDate;
	public String strDuetoFile;
	public int iDuetoType;
	public int iDuetoTimes;
	public double dblDuetoAvg;
	public int iNumComments;
	public String strThumbnail;
	public String strSongID;
	public String strAvatarImg;
	public String strDaysLeft;
	public String strRankingType;
}
