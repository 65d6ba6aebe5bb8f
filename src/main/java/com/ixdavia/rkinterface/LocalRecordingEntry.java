package com.ixdavia.rkinterface;

/**
 * Describes one recording kept on the device: an int id, file name, type, date, length, and the
 * song's id, artist and title.
 */
public class LocalRecordingEntry
{
	public int id;	
	public String strFilename;
	public int iRecordingType;
	public String strRecordingDate;
	public int iRecordingLength;
	public String strSongID;
	public String strSongArtist;
	public String strSongTitle;	
}
