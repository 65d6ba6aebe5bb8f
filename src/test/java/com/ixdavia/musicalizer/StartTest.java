package com.ixdavia.musicalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixdavia.common.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void portadaCreatesDatabaseCopiesSongAndOpensMain() throws Exception {
		PortadaActivity portada = Robolectric.buildActivity(PortadaActivity.class).create().start().resume().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			next = Shadows.shadowOf(portada).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(common.g_dirFiles, "11.ogg").exists());
		assertTrue(new File(common.g_dirFiles, "11.mid").exists());
		assertEquals("pre", common.dataSongs.elementAt(0).strSongStatus);
	}
}
