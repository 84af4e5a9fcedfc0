/*
 * Static helpers shared by AppTest, SyncTest and StartApp. They drive the app as a user would,
 * through menu clicks and widgets rather than by setting fields. They read its state back from the
 * screen: the list adapter's rows and the resource id the action bar logo was created from.
 * startServer runs a separate JVM and keeps its Process in server, so a test class can destroy it
 * when done.
 */
package de.quarino.wfw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the host and the user do around the app, for the tests and the start: the server stand-in of
 * stubs/, the settings screen, and a look at the list and the status icon.
 */
class Host
{
	/**
	 * Holds one server at a time; a second startServer call overwrites the reference to the first.
	 */
	static Process server;

	/** Starts stubs/WfwServer.java on a free port with the given data and returns the url for the settings. */
	static String startServer(String data) throws Exception
	{
		File file = new File("target/wfw-stub-data.xml");
		write(file, data);
		int port = freePort();
		// Runs the single-file source with the current JDK's java launcher, passing port, data
		// file and keystore. Stderr is merged so one stream carries all output.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WfwServer.java",
			"" + port, file.getPath(), "target/wfw-stub.p12").redirectErrorStream(true).start();
		// Blocks until the server prints its first line, which WfwServer does only after
		// server.start(), so the returned url is served once this returns.
		System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
		return "https://localhost:" + port + "/db/wfw.wfwapi";
	}

	static int freePort() throws Exception
	{
		// Port 0 lets the system pick a free port. The socket is closed again on return, so the
		// number is only likely to stay free.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	static void write(File file, String text) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(text.getBytes("UTF-8"));
		}
	}

	/** yyyyMMdd of today plus the given days */
	static String day(int days)
	{
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** dd.MM.yyyy of today plus the given days */
	static String shown(int days)
	{
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
	}

	/** Opens the settings from MainActivity's menu, types the values in, saves and hands the result back. */
	static void settings(MainActivity main, String url, String uname, String passwd, int cycle, int loglevel)
	{
		shadowOf(main).clickMenuItem(R.id.action_settings);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
		settings.url.setText(url);
		settings.uname.setText(uname);
		settings.passwd.setText(passwd);
		settings.cycle.setSelection(cycle);
		settings.loglevel.setSelection(loglevel);
		settings.findViewById(R.id.save).performClick();
		// The two activities are built separately, so the settings screen's result code and intent
		// are handed to MainActivity by hand, together with the intent that started it.
		shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
	}

	static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yields an empty list, which is how a failed load shows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			rows.add((String)adapter.getItem(i));
		return rows;
	}

	/** the drawable id of the status icon in the action bar */
	static int icon(Activity activity)
	{
		Toolbar bar = (Toolbar)activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		return shadowOf(bar.getLogo()).getCreatedFromResId();
	}
}
