/*
 * Runs a round trip through the settings screen. onCreate copies the extras into the widgets and
 * keeps the widgets in fields. The save button's listener reads them back into a new result
 * intent. Both spinners carry positions in each direction, not the values their entries show.
 */
package de.quarino.wfw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Edits url, user name, password, cycle and log level and shows the device id. Started by
 * MainActivity with request code 1; save returns RESULT_OK with the extras UNAME, PASSWD, URL,
 * CYCLE_TIME (index into the cycle_times array) and LOG_LEVEL, back returns nothing.
 */
public class SettingsActivity extends ActionBarActivity
{
	/**
	 * Package-private so Host.settings can type into them before it clicks save.
	 */
	EditText url;
	EditText uname;
	EditText passwd;
	Spinner cycle;
	Spinner loglevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// set layout
		setContentView(R.layout.activity_settings);
		getSupportActionBar().setTitle("Einstellungen");
		
		// fill the fields from the current settings; the password is never handed in
		Intent intent = getIntent();
		url = (EditText)findViewById(R.id.url);
		url.setText(intent.getStringExtra("URL"));
		uname = (EditText)findViewById(R.id.uname);
		uname.setText(intent.getStringExtra("UNAME"));
		passwd = (EditText)findViewById(R.id.passwd);
		cycle = (Spinner)findViewById(R.id.cycle);
		// A missing extra selects the first entry.
		cycle.setSelection(intent.getIntExtra("CYCLE_TIME", 0));
		loglevel = (Spinner)findViewById(R.id.loglevel);
		loglevel.setSelection(intent.getIntExtra("LOG_LEVEL", 0));
		((TextView)findViewById(R.id.device_id)).setText("Geräte-ID: " + intent.getStringExtra("DEVICE_ID"));
		
		Button savebutton = (Button)findViewById(R.id.save);
		savebutton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent data = new Intent();
				data.putExtra("URL", url.getText().toString());
				data.putExtra("UNAME", uname.getText().toString());
				// The password field starts empty every time, so saving without retyping it
				// returns an empty password.
				data.putExtra("PASSWD", passwd.getText().toString());
				data.putExtra("CYCLE_TIME", cycle.getSelectedItemPosition());
				data.putExtra("LOG_LEVEL", loglevel.getSelectedItemPosition());
				setResult(RESULT_OK, data);
				// finish closes the screen so the caller receives this result in onActivityResult.
				finish();
			}
		});
	}
}
