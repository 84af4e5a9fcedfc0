/*
 * Binds InfoListActivity to the engagement entries, showing each entry's type attribute after its
 * date.
 */
package de.quarino.wfw;

/**
 * Lists the engagements of the locally stored wfw_data.xml.
 */
public class Engagement extends InfoListActivity
{
	public Engagement()
	{
		super("Einsätze", "/wfw-info/engagements/engagement", "type");
	}
}
