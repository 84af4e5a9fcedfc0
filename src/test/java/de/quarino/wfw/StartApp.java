/*
 * Drives a single MainActivity through an optional first sync, then captures its state twice: the
 * main list as text on stdout, and the decor view as a PNG drawn with native graphics.
 */
package de.quarino.wfw;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as its host (the README's start command; mvn test leaves it out).
 * It launches MainActivity as the launcher does. Given -Dwfw.url, -Dwfw.uname and -Dwfw.passwd it does
 * what a user does on first start: settings from the menu, typed in and saved, then the sync button.
 * It prints the rows of the main list and saves the screen as target/wfw-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (System.getProperty("wfw.url") != null)
		{
			// Cycle index 0 keeps the timer off, and log level index 3 is chosen. A missing user
			// name or password becomes an empty string.
			Host.settings(main, System.getProperty("wfw.url"), System.getProperty("wfw.uname", ""), System.getProperty("wfw.passwd", ""), 0, 3);
			main.findViewById(R.id.manual_sync).performClick();
		}
		// Runs any work posted to the main looper before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (String row : Host.rows(main.main_news))
			System.out.println(row);

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/wfw-start.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
