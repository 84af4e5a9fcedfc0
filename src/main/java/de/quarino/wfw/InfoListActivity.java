/*
 * Reads wfw_data.xml from the app's private files on every onCreate, selects entries with the
 * subclass's XPath expression and turns each into one row of reformatted date plus one attribute.
 * Subclasses only pass three strings to the constructor, and all the work happens in onCreate. The
 * action bar icon reports the outcome: connected after a complete read, fail when any step throws.
 */
package de.quarino.wfw;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists one part of the locally stored wfw_data.xml, one "dd.MM.yyyy text" row for each entry in
 * document order, like DutyListActivity does for the duties. NewsActivity, Engagement and Weather
 * name the title, the entries and the attribute shown beside the date.
 */
public abstract class InfoListActivity extends ActionBarActivity
{
	final String title;
	final String expression;
	final String attribute;

	/**
	 * Package-private, so only subclasses in this package call it. Android creates activities
	 * through public no-argument constructors, which is why each screen is a subclass that fixes
	 * these three values.
	 */
	InfoListActivity(String title, String expression, String attribute)
	{
		this.title = title;
		this.expression = expression;
		this.attribute = attribute;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// set layout
		setContentView(R.layout.activity_info_list);
		ActionBar actionBar = getSupportActionBar(); 
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setTitle(title);
		
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(openFileInput("wfw_data.xml"));
			NodeList nlist = (NodeList)XPathFactory.newInstance().newXPath().evaluate(expression, doc, XPathConstants.NODESET);
			String[] values = new String[nlist.getLength()];
			for (int i=0; i<values.length; i++)
			{
				Element item = (Element)nlist.item(i);
				String date = item.getAttribute("date");
				// Takes the date as yyyyMMdd and rearranges it by position: characters 6 onward,
				// then 4 to 5, then 0 to 3, joined by dots. A missing date attribute reads as the
				// empty string in DOM. That, or any date shorter than six characters, makes
				// substring throw.
				values[i] = date.substring(6) + "." + date.substring(4,6) + "." + date.substring(0,4) + " " + item.getAttribute(attribute);
			}
			// The adapter is set only after every row is built, so one bad entry leaves the list
			// with no rows at all.
			ListView listView = (ListView)findViewById(R.id.info_list);
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, values));
			actionBar.setIcon(R.drawable.ic_connected);
		}
		catch (Exception e) {
			// missing file, parse error or bad date: no rows
			actionBar.setIcon(R.drawable.ic_fail);
		}
	}
}
