/*
 * Inflates activity_about and sets the action bar title; it reads no intent extras and keeps no
 * state.
 */
package de.quarino.wfw;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the app's name and version from the string resources.
 */
public class AboutActivity extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// set layout
		setContentView(R.layout.activity_about);
		getSupportActionBar().setTitle("Über");
	}
}
