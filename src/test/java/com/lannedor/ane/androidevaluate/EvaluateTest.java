package com.lannedor.ane.androidevaluate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import host.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

	@Test
	public void evaluateFunOpensThisAppsStorePage() throws Exception {
		AirHost host = new AirHost("com.lannedor.ane.androidevaluate.evaluateExtension");
		host.call("evaluateFun");
		Intent open = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The store id is a fixed string, not taken from the host app's package; changing it in
		// evaluateFun means changing it here.
		assertEquals("market://details?id=air.com.ada.xiaoyangbiexiaozhang", open.getDataString());
	}
}
