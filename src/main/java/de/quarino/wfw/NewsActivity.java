/*
 * Binds InfoListActivity to the news items, with their text after the date.
 */
package de.quarino.wfw;

/**
 * Lists the news of the locally stored wfw_data.xml.
 */
public class NewsActivity extends InfoListActivity
{
	public NewsActivity()
	{
		super("Neuigkeiten", "/wfw-info/news/item", "text");
	}
}
