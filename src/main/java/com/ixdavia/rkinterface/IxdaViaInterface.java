/*
 * Talks to the service's web API. Reads go through call, a GET whose query string carries the
 * parameters. Logins and writes go through post, which sends them as a form body; its reply text
 * is parsed with xml. call returns null and post an empty string on failure, which the public
 * methods turn into false, -1, an empty string or an empty array. List replies are flattened by
 * children and fields into maps of child tag to text and copied into arrResults, and profile
 * replies into pUserProfile, so both fields hold only the latest call's outcome.
 */
package com.ixdavia.rkinterface;

import android.app.Activity;
import android.view.View;

import com.ixdavia.helpers.Converters;
import com.ixdavia.helpers.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Cliente de la API web del servicio: HTTP y respuestas XML.
 */
public class IxdaViaInterface {

	public static final String API_URL = "http://www.musicapp.example/api/";

	public UserProfile pUserProfile = null;
	/**
	 * Replaced, never appended to, by each getSongs, getShowcase or getUserSongs call.
	 */
	private Object[] arrResults = new Object[0];

	public IxdaViaInterface() {
	}

	public Object[] getArrayResults() {
		return arrResults;
	}

	public Object getArrayResultsElement(int i) {
		return arrResults[i];
	}

	public boolean loginUser(String strUsername, String strPassword) {
		// Login succeeds only when the reply is a result element whose trimmed text is OK; a
		// failed post gives an empty string, which xml turns into null.
		return "OK".equals(result(xml(post("login.php", "user", strUsername, "pass", strPassword))));
	}

	public boolean getUserProfile(String strUsername) {
		return readProfile(call("profile.php", "user", strUsername));
	}

	/**
	 * The outcome is left only in pUserProfile, which stays null when the reply is not a user
	 * element.
	 */
	public void checkUserFacebook(String strFacebookId) {
		readProfile(call("facebook.php", "fbid", strFacebookId));
	}

	public void checkUserGooglePlus(String strEmail) {
		readProfile(call("google.php", "email", strEmail));
	}

	// 0 libre, 1 nombre ocupado, 2 email ocupado
	public int checkUsr(View v, String strUsername, String strEmail) {
		String strResult = result(call("checkusr.php", "user", strUsername, "email", strEmail));
		// -1 means the request or parse failed; a result text that is not a number throws
		// NumberFormatException.
		return strResult == null ? -1 : Integer.parseInt(strResult);
	}

	public String registerByForm(View v, String strUsername, String strEmail, String strPassword, String strName, String strCity,
			String strBirth, String strCountry, String strGender, String strFacebookId, String strLanguage, Activity act) {
		String strResult = result(xml(post("register.php", "user", strUsername, "email", strEmail, "pass", strPassword, "country", strCountry,
				"gender", strGender, "fbid", strFacebookId, "lang", strLanguage)));
		// Returns the result text on success, or an empty string when the request failed or the
		// server answered KO.
		return strResult == null || strResult.equals("KO") ? "" : strResult;
	}

	public int getSongs() {
		Element root = call("songs.php");
		if (root == null) {
			arrResults = new Object[0];
			return -1;
		}
		List<Map<String, String>> list = children(root, "song");
		arrResults = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> m = list.get(i);
			KaraokeSong k = new KaraokeSong();
			k.strSongID = m.get("id");
			k.strSongTitle = m.get("title");
			k.strSongArtist = m.get("artist");
			k.strSongStatus = m.get("status");
			k.strSongLanguage = m.get("language");
			k.strSongFile = m.get("demo");
			k.strMidiFile = m.get("midi");
			// Every song element needs a numeric order child, or parseInt throws out of this
			// method.
			k.iSectionOrder = Integer.parseInt(m.get("order"));
			k.strSectionName = m.get("section");
			arrResults[i] = k;
		}
		// Counts the song elements read, unlike readRecordings, which returns the server's total
		// attribute.
		return list.size();
	}

	public int getShowcase(int iOffset) {
		return readRecordings(call("showcase.php", "offset", String.valueOf(iOffset)));
	}

	public int getUserSongs(String strUserID, int iOffset) {
		return readRecordings(call("usersongs.php", "user", strUserID, "offset", String.valueOf(iOffset)));
	}

	public String removeRecording(String strRecordingYoutubeID, String strUserID) {
		return post("remove.php", "id", strRecordingYoutubeID, "user", strUserID);
	}

	public static void insertINAPP(String strOrderID, String strProductID, String strToken) {
		post("inapp.php", "order", strOrderID, "sku", strProductID, "token", strToken);
	}

	private int readRecordings(Element root) {
		if (root == null) {
			arrResults = new Object[0];
			return -1;
		}
		List<Map<String, String>> list = children(root, "recording");
		arrResults = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> m = list.get(i);
			RecordingEntry r = new RecordingEntry();
			r.strRecordingID = m.get("id");
			r.strRecordingTitle = m.get("title");
			r.strRecordingUser = m.get("user");
			r.strRecordingUserId = m.get("userid");
			r.strRecordingDate = m.get("date");
			r.strSongId = m.get("song");
			r.strlikes = m.get("likes");
			r.strAvatar = m.get("avatar");
			r.strRecordingYoutubeId = m.get("youtube");
			arrResults[i] = r;
		}
		// Returns the root's total attribute, which can differ from the entries read; e.g.
		// total="45" with 20 recording children fills 20 entries and returns 45, and a missing
		// total makes parseInt("") throw.
		return Integer.parseInt(root.getAttribute("total"));
	}

	private boolean readProfile(Element root) {
		// Cleared first so a failed lookup never leaves the previous user's profile in place.
		pUserProfile = null;
		if (root == null || !root.getTagName().equals("user")) {
			return false;
		}
		Map<String, String> m = fields(root);
		pUserProfile = new UserProfile();
		pUserProfile.strUserProfileID = m.get("id");
		pUserProfile.strUserProfileName = m.get("name");
		pUserProfile.strUserProfileSite = m.get("site");
		pUserProfile.strUserProfilePictureURL = m.get("picture");
		return true;
	}

	private static String result(Element root) {
		// Surrounding whitespace is trimmed, so a reply such as <result> OK </result> still
		// matches OK.
		return root != null && root.getTagName().equals("result") ? root.getTextContent().trim() : null;
	}

	private static List<Map<String, String>> children(Node parent, String strTag) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Only direct children with the given tag are taken; text nodes and other tags are
			// skipped.
			if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(strTag)) {
				list.add(fields(nodes.item(i)));
			}
		}
		return list;
	}

	private static Map<String, String> fields(Node node) {
		Map<String, String> m = new HashMap<String, String>();
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				// Maps each child tag to its full text; a repeated tag keeps only its last value,
				// and a missing tag reads as null from the map.
				m.put(((Element) nodes.item(i)).getTagName(), nodes.item(i).getTextContent());
			}
		}
		return m;
	}

	private static String query(String... params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Pairs are name then value; a trailing unpaired name is dropped and a null value is sent
		// empty, e.g. ("user","ana b","x") gives user=ana+b.
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(params[i]).append("=").append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		return sb.toString();
	}

	// GET a la API; la raiz del XML, o null si falla
	private static Element call(String strPage, String... params) {
		try {
			InputStream is = new URL(API_URL + strPage + "?" + query(params)).openStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Logger.e("IxdaViaInterface", strPage, e);
			return null;
		}
	}

	// la raiz del XML de una respuesta de post, o null si no es XML (post fallido)
	private static Element xml(String strText) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(strText))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	// POST a la API (los parametros, como la contrasena, van en el cuerpo y no en la URL); el texto de la respuesta, o "" si falla
	private static String post(String strPage, String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(API_URL + strPage).openConnection();
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			try {
				// Writing a body after setDoOutput(true) makes HttpURLConnection send a POST, so
				// the parameters never appear in the URL.
				os.write(query(params).getBytes("UTF-8"));
			} finally {
				os.close();
			}
			InputStream is = conn.getInputStream();
			return Converters.convertStreamToString(is);
		} catch (Exception e) {
			Logger.e("IxdaViaInterface", strPage, e);
			// An empty string rather than null lets callers hand the text straight to xml, which
			// yields null for it.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
