/*
 * Binds InfoListActivity to the weather days, with their text after the date.
 */
package de.quarino.wfw;

/**
 * Lists the weather of the locally stored wfw_data.xml.
 */
public class Weather extends InfoListActivity
{
	public Weather()
	{
		super("Wetter", "/wfw-info/weather/day", "text");
	}
}
