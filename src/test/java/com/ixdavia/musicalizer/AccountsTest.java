/*
 * Robolectric tests of the account flows on LoginActivity against the MusicappServer stub:
 * password login, sign-up and its form rules, Facebook and Google sign-in, and restoring a
 * remembered login at start. Each test begins with a cleared stub, a fresh app start and the user
 * ana registered through IxdaViaInterface. The tests type into fields and click buttons, then
 * check the next started activity, the common globals and the stored preferences. Facebook and
 * Google accounts are set on Session and GoogleApiClient and cleared after each test.
 */
package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixdavia.common.common;
import com.ixdavia.rkinterface.IxdaViaInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MusicappServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private MusicappServer server;
	private String strAnaId;

	@Before
	public void setUp() throws Exception {
		server = Env.server();
		Env.startApp();
		// Registers ana through the API so the tests have a known account; the returned result
		// text is later compared with common.g_strUserID.
		strAnaId = new IxdaViaInterface().registerByForm(null, "ana", "ana@example.org", "secret", "", "", "", "1", "", "fb-ana", "en", null);
		// With 1 the login tests expect MyMusicActivity after success; the sign-up test sets 0 and
		// expects SaveActivity instead.
		common.g_iDestLogin = 1;
	}

	@After
	public void tearDown() {
		Session.setAccount(null);
		GoogleApiClient.setAccount(null);
	}

	private LoginActivity screen(boolean bRegister) {
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("IsRegisterScreen", bRegister)).setup().get();
	}

	private String alertAfter(LoginActivity login, View button) throws Exception {
		ShadowDialog.reset();
		button.performClick();
		// Waits for a dialog that has a textAlert view; MyDialog instances are passed over even if
		// they contain one.
		Env.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textAlert) != null
				&& !(ShadowDialog.getLatestDialog() instanceof MyDialog));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textAlert)).getText().toString();
	}

	private void type(LoginActivity login, int id, String text) {
		((EditTextGeneric) login.findViewById(id)).setContent(text);
	}

	@Test
	public void logInWithUserAndPassword() throws Exception {
		LoginActivity login = screen(false);
		View go = login.findViewById(R.id.buttonContinue);
		assertEquals(login.getString(R.string.usernamepasswordempty), alertAfter(login, go));
		type(login, R.id.editUser, "ana");
		type(login, R.id.editPass, "wrong");
		assertEquals(login.getString(R.string.loginincorrect), alertAfter(login, go));
		assertFalse(common.g_bIsLoggedIn);
		type(login, R.id.editPass, "secret");
		go.performClick();
		assertEquals(MyMusicActivity.class.getName(), Env.nextStarted(login).getComponent().getClassName());
		assertTrue(common.g_bIsLoggedIn);
		assertEquals(strAnaId, common.g_strUserID);
		assertEquals("secret", Env.prefs().getString("rk_password", ""));
		// the password field is a text password, and the password never travels in a URL
		TextView pass = login.findViewById(R.id.editPass).findViewById(R.id.contenido);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
		// Every request URI the stub recorded is scanned for the password text; login sends it in
		// a POST body instead.
		for (String strUri : server.requests) {
			assertFalse(strUri, strUri.contains("secret"));
		}
	}

	@Test
	public void signUpMakesTheAccountOrRefusesATakenNameOrBadEmail() throws Exception {
		common.g_iDestLogin = 0;
		LoginActivity signup = screen(true);
		View go = signup.findViewById(R.id.buttonContinue);
		type(signup, R.id.editUser, "ana");
		type(signup, R.id.editEmail, "new@example.org");
		type(signup, R.id.editPass, "pw");
		// ana was registered in setUp, so the name is refused as taken even with a new email.
		assertEquals(signup.getString(R.string.usernametaken), alertAfter(signup, go));
		type(signup, R.id.editUser, "bea");
		type(signup, R.id.editEmail, "bea@example");
		// bea@example has no dot in its domain; the resource text is trimmed because the alert may
		// hold it among other text.
		assertTrue(alertAfter(signup, go).contains(signup.getString(R.string.regko3).trim()));
		// Only ana exists on the stub, so neither refused attempt created an account.
		assertEquals(1, server.users.size());

		type(signup, R.id.editEmail, "bea@example.org");
		go.performClick();
		assertEquals(SaveActivity.class.getName(), Env.nextStarted(signup).getComponent().getClassName());
		assertEquals("bea", server.find("id", common.g_strUserID).name);
		assertEquals("bea", Env.prefs().getString("rk_username", ""));
		assertEquals(1, Env.prefs().getInt("numRegistrations", 0));

		signup.findViewById(R.id.layoutTextoPrivacy).performClick();
		// Type 4 for the privacy text, alongside 1 to 3 used by the menu entries in HomeTest.
		assertEquals(4, Shadows.shadowOf(signup).getNextStartedActivity().getIntExtra("type", 0));
	}

	@Test
	public void signUpFormRules() {
		LoginActivity signup = screen(true);
		View v = signup.findViewById(R.id.buttonContinue);
		// esEmailValido gives 0 for a valid address, 1 for a malformed one (no @, empty local
		// part, no dot in the domain, trailing or doubled dot, non-ASCII letters) and 2 when it
		// holds a space.
		assertEquals(0, signup.esEmailValido("ana.b-c@mail.example.org"));
		assertEquals(1, signup.esEmailValido("ana.example.org"));
		assertEquals(1, signup.esEmailValido("@example.org"));
		assertEquals(1, signup.esEmailValido("ana@example"));
		assertEquals(1, signup.esEmailValido("ana@example.org."));
		assertEquals(1, signup.esEmailValido("ana@example..org"));
		assertEquals(1, signup.esEmailValido("añа@example.org"));
		assertEquals(2, signup.esEmailValido("an a@example.org"));
		// Refused: a two-character name, a ! in the name, an empty password and the 73-character
		// email, so the email length is also capped.
		assertTrue(signup.checkParams(v, "ana_01", "ana@example.org", "pw"));
		assertFalse(signup.checkParams(v, "an", "ana@example.org", "pw"));
		assertFalse(signup.checkParams(v, "ana!", "ana@example.org", "pw"));
		assertFalse(signup.checkParams(v, "ana", "ana@example.org", ""));
		assertFalse(signup.checkParams(v, "ana", "a" + "b".repeat(60) + "@example.org", "pw"));
	}

	@Test
	public void facebookLogsInAKnownAccountAndSignsUpAnUnknownOne() throws Exception {
		// Its id matches the fbid ana registered with, so the account logs straight in.
		Session.setAccount(new JSONObject("{\"id\":\"fb-ana\",\"email\":\"ana@example.org\",\"birthday\":\"\",\"gender\":\"\"}"));
		LoginActivity login = screen(false);
		login.findViewById(R.id.buttonFacebook).performClick();
		assertEquals(MyMusicActivity.class.getName(), Env.nextStarted(login).getComponent().getClassName());
		assertEquals(strAnaId, common.g_strUserID);
		assertEquals("fb-ana", Env.prefs().getString("rk_facebookid", ""));

		Session.setAccount(new JSONObject("{\"id\":\"fb-cai\",\"email\":\"cai@example.org\",\"birthday\":\"\",\"gender\":\"\"}"));
		login = screen(false);
		login.findViewById(R.id.buttonFacebook).performClick();
		Intent signup = Env.nextStarted(login);
		assertTrue(signup.getBooleanExtra("IsRegisterScreen", false));
		assertEquals("cai@example.org", signup.getStringExtra("EmailFacebook"));
		// The sign-up form opened from Facebook hides the email field, since the email arrives in
		// the EmailFacebook extra.
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, signup).setup().get();
		assertEquals(View.GONE, form.findViewById(R.id.layoutEmail).getVisibility());
	}

	@Test
	public void googleLogsInAKnownAccountSignsUpAnUnknownOneAndReportsFailure() throws Exception {
		LoginActivity login = screen(false);
		// With no Google account set, sign-in fails and shows the reggoogleplus2 alert.
		assertEquals(login.getString(R.string.reggoogleplus2), alertAfter(login, login.findViewById(R.id.buttonGoogle)));

		GoogleApiClient.setAccount("ana@example.org");
		login = screen(false);
		login.findViewById(R.id.buttonGoogle).performClick();
		assertEquals(MyMusicActivity.class.getName(), Env.nextStarted(login).getComponent().getClassName());
		assertEquals("ana@example.org", Env.prefs().getString("rk_googleemail", ""));

		GoogleApiClient.setAccount("dan@example.org");
		login = screen(false);
		login.findViewById(R.id.buttonGoogle).performClick();
		// An unknown Google email goes to sign-up in the same EmailFacebook extra that Facebook
		// uses.
		assertEquals("dan@example.org", Env.nextStarted(login).getStringExtra("EmailFacebook"));
	}

	@Test
	public void rememberedLoginIsRestoredAtTheNextStartOnlineAndOffline() throws Exception {
		// Stores the credentials a past login would leave, then starts the app again to check they
		// are read back.
		Env.prefs().edit().putString("rk_username", "ana").putString("rk_password", "secret").putString("rk_userid", strAnaId).commit();
		common.g_miperfil = null;
		Env.startApp();
		assertTrue(common.g_bIsLoggedIn);
		assertEquals(strAnaId, common.g_miperfil.strUserProfileID);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are removed and the stub stopped, so this start must use offline mode and
		// the stored user id.
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		MusicappServer.stop();
		try {
			Env.startApp();
			assertTrue(common.g_bIsLoggedIn);
			assertTrue(common.g_isofflinemode);
			assertEquals(strAnaId, common.g_strUserID);
		} finally {
			// Fetches and clears the stub again for later tests, even when an assertion above
			// failed.
			Env.server();
		}
	}
}
