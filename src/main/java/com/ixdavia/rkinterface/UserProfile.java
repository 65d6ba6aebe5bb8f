package com.ixdavia.rkinterface;

/**
 * Public-field record for one user's profile: id, name, picture URL, location, occupation, group,
 * bio and sites as strings, and counts of fans, comments and recordings. It also holds account
 * data such as purchased songs, credits, monthly songs, favourites, followers and ad and trial
 * flags.
 */
public class UserProfile
{
	public String strUserProfileID;
	public String strUserProfileName;
	public String strUserProfilePictureURL;
	public String strUserProfileCity;
	public String strUserProfileCountry;
	public String strUserProfileOccupation;
	public String strUserProfileGroup;
	public String strUserProfileBIO;
	public String strUserProfileHomePage;
	public String strUserProfileSite;
	public int iNumFans;
	public int iNumComments;
	public int iNumRecordings;
	public String strUserProfileLikes;
	public String strUserProfileGenre;	
	public String strUserSongsPurchased;
	public int    iUserNumCredits;
	public int    iUserNumSongsMonth;
	public int    iUserNumRecordings;	
	public int    iUserNumOpenDuets;	
	public int    iUserNumFavSongs;
	public int	  iUserNumFollowers;
	public int	  iUserNumFollowing;
	public String strUserAdsTablet;
	public String strUserAds;
	public String strUserTrial;

	/**
	 * Only the account fields from strUserSongsPurchased down get explicit defaults. Their strings
	 * start empty, so reading them yields an empty string rather than null, and their counters
	 * start at 0, which Java would give anyway. The profile strings above them stay null until
	 * something fills them.
	 */
	public UserProfile()
	{
		strUserSongsPurchased = "";
		iUserNumCredits = 0;
		iUserNumSongsMonth = 0;
		iUserNumRecordings = 0;
		iUserNumOpenDuets = 0;
		iUserNumFavSongs = 0;
		iUserNumFollowers = 0;
		iUserNumFollowing = 0;
		strUserAdsTablet = "";
		strUserAds = "";
		strUserTrial = "";
	}
}
