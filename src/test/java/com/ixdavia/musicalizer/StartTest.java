package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixdavia.common.common;
import com.ixdavia.rkinterface.KaraokeSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startRefreshesCatalogueCopiesDefaultSongAndOpensRecordScreen() throws Exception {
		Env.server();
		Intent next = Env.startApp();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(common.g_dirFiles, "11.ogg").exists());
		assertTrue(new File(common.g_dirFiles, "11.mid").exists());
		// the whole catalogue, the first song included, with the default song kept downloaded
		assertEquals(3, common.dataSongs.size());
		KaraokeSong first = common.dataSongs.elementAt(0);
		assertEquals("11", first.strSongID);
		assertEquals("pre", first.strSongStatus);
		assertEquals("free", common.dataSongs.elementAt(1).strSongStatus);

		Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("Musicalizer", common.g_strTitleSong);
	}
}
