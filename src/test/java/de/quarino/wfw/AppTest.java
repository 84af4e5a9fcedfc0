/*
 * These Robolectric tests run the app's screens in the JVM with no server. Each test builds its
 * activity fresh and brings it to resumed with setup(). The list screens get their data only
 * through wfw_data.xml, which is written into the application's files directory before the
 * activity is built. Results are read back through Host's helpers for list rows and the action bar
 * icon. Settings go through Host.settings, which drives the real settings screen and feeds its
 * result to MainActivity.
 */
package de.quarino.wfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens without the server: start and menu, settings, duty list, news, engagements, weather, about. */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * The test that writes no data file relies on each test starting with a fresh files directory.
	 */
	File files = RuntimeEnvironment.getApplication().getFilesDir();

	@Test
	public void startShowsListButtonWorkingIconAndMenuOpensEachScreen()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(R.id.main_news));
		assertEquals("Synchronisieren", ((TextView)main.findViewById(R.id.manual_sync)).getText().toString());
		// A freshly started MainActivity shows the working icon before any sync.
		assertEquals(R.drawable.ic_working, Host.icon(main));

		// items[i] and screens[i] are pairs: clicking the menu entry must start exactly that
		// activity, checked by the class name of the next started intent.
		int[] items = {R.id.action_duty, R.id.action_news, R.id.action_engagements, R.id.action_weather, R.id.action_settings, R.id.action_about};
		Class<?>[] screens = {DutyListActivity.class, NewsActivity.class, Engagement.class, Weather.class, SettingsActivity.class, AboutActivity.class};
		for (int i = 0; i < items.length; i++)
		{
			shadowOf(main).clickMenuItem(items[i]);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the settings intent is checked for extras. On a first start the user name is
			// empty and both spinner positions are 0.
			if (items[i] == R.id.action_settings)
			{
				assertEquals(main.p_url, started.getStringExtra("URL"));
				assertEquals("", started.getStringExtra("UNAME"));
				assertEquals(0, started.getIntExtra("LOG_LEVEL", -1));
				assertEquals(0, started.getIntExtra("CYCLE_TIME", -1));
				assertEquals(main.deviceId, started.getStringExtra("DEVICE_ID"));
			}
		}
	}

	@Test
	public void settingsAreSavedWithoutPasswordDropTheSessionAndLoadAtStart() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Pretends a session is running, so the test can see that saving the settings resets uid
		// and sid to -1.
		main.p_uid = 12;
		main.p_sid = 345;
		String url = "https://localhost:" + Host.freePort() + "/db/wfw.wfwapi";
		Host.settings(main, url, "ben", "geheim", 2, 3);
		// Cycle index 2 leaves a timer in place. Cancelling it keeps periodic work out of the rest
		// of the test.
		main.timer.cancel();
		assertEquals(-1, main.p_uid);
		assertEquals(-1, main.p_sid);
		String config = new String(Files.readAllBytes(new File(files, "wfw_config.xml").toPath()), "UTF-8");
		// The password does not appear in the file. Spinner index 2 is stored as cycle 5, while
		// the log level is stored as its index 3.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><wfw-config><url>" + url
			+ "</url><username>ben</username><cycle>5</cycle><loglevel>3</loglevel></wfw-config>", config);

		// A second MainActivity reads wfw_config.xml at start, which shows the values survive
		// without the first instance.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.timer.cancel();
		assertEquals(url, again.p_url);
		assertEquals("ben", again.p_uname);
		assertEquals(5, again.p_cycle);
		assertEquals(3, again.p_loglevel);
		assertNotNull(again.deviceId);

		// back from the settings keeps them; a cycle of 0 stops the timer
		shadowOf(again).receiveResult(new Intent(again, SettingsActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals(5, again.p_cycle);
		// Index 0 leaves the timer null, not merely cancelled.
		Host.settings(again, url, "ben", "geheim", 0, 3);
		assertEquals(null, again.timer);
	}

	@Test
	public void dutyListShowsEveryUpcomingDutyAndToastsATap() throws Exception
	{
		// The duties are written out of date order and include yesterday's. The expected rows keep
		// file order and drop past days.
		Host.write(new File(files, "wfw_data.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wfw-info><duties>"
			+ "<duty date=\"" + Host.day(-1) + "\" type=\"Altdienst\"/><duty date=\"" + Host.day(0) + "\" type=\"Heute\"/>"
			+ "<duty date=\"" + Host.day(40) + "\" type=\"Nachtdienst\"/><duty date=\"" + Host.day(1) + "\" type=\"Tagdienst\"/>"
			+ "</duties></wfw-info>");
		DutyListActivity duties = Robolectric.buildActivity(DutyListActivity.class).setup().get();
		List<String> expected = new ArrayList<>();
		Calendar now = Calendar.getInstance();
		// Today's duty is expected only before 15:30 local time, so the expectation follows the
		// clock.
		if (now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE) < 1530)
			expected.add(Host.shown(0) + " Heute");
		expected.add(Host.shown(40) + " Nachtdienst");
		expected.add(Host.shown(1) + " Tagdienst");
		assertEquals(expected, Host.rows(duties.listView));
		assertEquals(R.drawable.ic_connected, Host.icon(duties));

		// Position 1 is whichever row comes second after the clock check, so the expected toast
		// text comes from the same list.
		duties.listView.performItemClick(null, 1, 0);
		assertEquals("Position :1  ListItem : " + expected.get(1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsEngagementsAndWeatherListTheirPart() throws Exception
	{
		Host.write(new File(files, "wfw_data.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wfw-info>"
			+ "<news><item date=\"20261214\" text=\"Übung am Samstag\"/><item date=\"20261201\" text=\"Neue Geräte\"/></news>"
			+ "<engagements><engagement date=\"20261210\" type=\"Brand\"/></engagements>"
			+ "<weather><day date=\"20261216\" text=\"Regen, 4 Grad\"/></weather></wfw-info>");
		// Rows keep file order rather than being sorted, so the later-dated news item comes first.
		assertEquals(Arrays.asList("14.12.2026 Übung am Samstag", "01.12.2026 Neue Geräte"), rows(NewsActivity.class));
		assertEquals(Arrays.asList("10.12.2026 Brand"), rows(Engagement.class));
		assertEquals(Arrays.asList("16.12.2026 Regen, 4 Grad"), rows(Weather.class));
	}

	/**
	 * Builds the screen from the current wfw_data.xml, checks that it read the file without error
	 * and returns its rows.
	 */
	List<String> rows(Class<? extends InfoListActivity> screen)
	{
		InfoListActivity activity = Robolectric.buildActivity(screen).setup().get();
		assertEquals(R.drawable.ic_connected, Host.icon(activity));
		return Host.rows((ListView)activity.findViewById(R.id.info_list));
	}

	@Test
	public void withoutDataFileTheListsStayEmptyWithTheFailIcon()
	{
		// No wfw_data.xml was written, so opening it throws. Both kinds of list then show the fail
		// icon and have no adapter, which Host.rows reports as zero rows.
		DutyListActivity duties = Robolectric.buildActivity(DutyListActivity.class).setup().get();
		assertEquals(R.drawable.ic_fail, Host.icon(duties));
		assertEquals(0, Host.rows(duties.listView).size());
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		assertEquals(R.drawable.ic_fail, Host.icon(news));
		assertEquals(0, Host.rows((ListView)news.findViewById(R.id.info_list)).size());
	}

	@Test
	public void aboutShowsNameAndVersion()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_about);
		// The about screen is built from the very intent the menu started, as the system would do.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("WFW Bereitschaft", ((TextView)about.findViewById(R.id.about_name)).getText().toString());
		assertEquals("Version 1.0", ((TextView)about.findViewById(R.id.about_version)).getText().toString());
	}
}
