package com.garvidor.szjt.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvidor.szjt.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityGroupReTest {
	@Test
	public void launcherHostsTheMapHome() {
		MainActivityGroupRe group = Robolectric.buildActivity(MainActivityGroupRe.class).setup().get();
		assertTrue(group.getLocalActivityManager().getActivity("main") instanceof MainActivity);
		assertNotNull(MainActivityGroupRe.getInstance());
	}
}
