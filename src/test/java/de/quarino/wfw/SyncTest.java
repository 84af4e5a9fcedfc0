/*
 * Runs MainActivity against the HTTPS server from stubs/WfwServer.java, which is started once per
 * class on a free port and destroyed afterwards. Each test gets its own MainActivity, already set
 * up, pushes settings through Host.settings and presses the sync button. It then checks the main
 * list, the status icon, the stored uid or the wfw.log file.
 */
package de.quarino.wfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen against the server stand-in of stubs/: sync, login errors, periodic refresh, log. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
	static String url;
	File files = RuntimeEnvironment.getApplication().getFilesDir();
	/**
	 * Kept as a controller so the cycle test can drive the activity through pause, stop and
	 * destroy.
	 */
	ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	MainActivity main = controller.get();

	@BeforeClass
	public static void startServer() throws Exception
	{
		// tomorrow, and a day 40 days on, past a month end; yesterday's duty is over
		url = Host.startServer("<wfw-server><user name=\"anna\" passwd=\"geheim\" uid=\"12\"/><wfw-info><duties>"
			+ "<duty date=\"" + Host.day(-1) + "\" type=\"Altdienst\"/><duty date=\"" + Host.day(1) + "\" type=\"Tagdienst\"/>"
			+ "<duty date=\"" + Host.day(40) + "\" type=\"Nachtdienst\"/><duty date=\"" + Host.day(50) + "\" type=\"Tagdienst\"/>"
			+ "</duties></wfw-info></wfw-server>");
	}

	@AfterClass
	public static void stopServer()
	{
		Host.server.destroy();
	}

	String log() throws Exception
	{
		return new String(Files.readAllBytes(new File(files, "wfw.log").toPath()), "UTF-8");
	}

	@Test
	public void manualSyncLogsInStoresTheDataAndListsTheNextTwoDuties() throws Exception
	{
		Host.settings(main, url, "anna", "geheim", 0, 0);
		main.findViewById(R.id.manual_sync).performClick();
		// Only the two nearest future duties follow the heading: tomorrow reads "morgen" and day
		// 40 reads "in 40 Tagen". Yesterday and day 50 are left out.
		assertEquals(Arrays.asList("n\u00e4chste Bereitschaft", Host.shown(1) + " Tagdienst, morgen", Host.shown(40) + " Nachtdienst, in 40 Tagen"),
			Host.rows(main.main_news));
		assertEquals(R.drawable.ic_connected, Host.icon(main));
		// 12 is the uid the server's data file gives anna.
		assertEquals(12, main.p_uid);
		assertTrue(new String(Files.readAllBytes(new File(files, "wfw_data.xml").toPath()), "UTF-8").startsWith("<?xml"));
	}

	@Test
	public void wrongPasswordShowsTheServersAnswer()
	{
		Host.settings(main, url, "anna", "falsch", 0, 0);
		main.findViewById(R.id.manual_sync).performClick();
		// A failed login shows the server's answer text as the only row.
		assertEquals(Arrays.asList("Benutzername oder Passwort falsch"), Host.rows(main.main_news));
		assertEquals(R.drawable.ic_fail, Host.icon(main));
	}

	@Test
	public void emptyUserNameSendsNoLogin() throws Exception
	{
		Host.settings(main, url, "", "", 0, 3);
		main.findViewById(R.id.manual_sync).performClick();
		assertEquals(Arrays.asList("on-online, login failed"), Host.rows(main.main_news));
		assertEquals(R.drawable.ic_fail, Host.icon(main));
		// At log level index 3 requests are logged, so the log shows that a state request was sent
		// and a login request was not.
		assertTrue(log().contains("wfw.wfwapi.state?"));
		assertFalse(log().contains("wfw.wfwapi.login?"));
	}

	@Test
	public void unreachableServerLeavesTheAppOffLineAndLogsOnlyUpToItsLevel() throws Exception
	{
		// Nothing listens on a freshly freed port. Log level 1 keeps request lines such as WR.GET
		// out of the log, while the status lines still appear.
		Host.settings(main, "https://localhost:" + Host.freePort() + "/db/wfw.wfwapi", "anna", "geheim", 0, 1);
		main.findViewById(R.id.manual_sync).performClick();
		assertEquals(0, main.srv_online);
		assertEquals(R.drawable.ic_fail, Host.icon(main));
		assertTrue(log().contains("Login:Server-Status: off-line<br/>LoadDutyList: not online<br/>"));
		assertFalse(log().contains("WR.GET"));
	}

	@Test
	public void aCycleFromTheSettingsRefreshesWithoutAClickUntilTheScreenCloses() throws Exception
	{
		Host.settings(main, url, "anna", "geheim", 1, 3);
		// Waits up to about ten seconds (100 times 100 ms) for the first timed refresh, idling the
		// main looper so posted results reach the list.
		for (int i = 0; i < 100 && Host.rows(main.main_news).isEmpty(); i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("n\u00e4chste Bereitschaft", Host.rows(main.main_news).get(0));

		// After destroy, the log is read once and again 2.5 seconds later; any further timed
		// refresh would have appended to it.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String closed = log();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(closed, log());
	}
}
