package com.ixdavia.rkinterface;

/**
 * One comment on a recording, holding ids, user, text, date and avatar, with replies kept in a
 * string array.
 */
public class RecordingComment
{
	public String strCommentID;
	public String strRecordingID;
	public String strCommentUser;
	public String strCommentText;
	public String strCommentDate;
	public String strAvatar;
	public String[] arrResponses;
}
