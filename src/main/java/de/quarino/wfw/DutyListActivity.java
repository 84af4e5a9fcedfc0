/*
 * Shows the upcoming duties from the stored wfw_data.xml file as a plain list on its own screen.
 * onCreate sets up the action bar with the working icon and finds the list view. It then calls
 * LoadDutyList, which parses the file, selects duty elements by date with XPath and fills the
 * list. The icon ends as connected on success, or as fail when any exception occurs, which is also
 * written to wfw.log through log. The file is only read here; MainActivity.LookupNews is what
 * writes it.
 */
package de.quarino.wfw;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DutyListActivity extends ActionBarActivity
{
	/**
	 * Assigned in onCreate before LoadDutyList runs, which switches its icon on both success and
	 * failure.
	 */
	ActionBar actionBar;
	ListView listView;
	
	// append a line to the log file
	public void log(String msg)
	{
    	// Each call opens the file, writes one line ending in the platform line separator, and
    	// closes it again; MODE_APPEND keeps earlier entries.
    	String FILENAME = "wfw.log";
    	FileOutputStream fos;
    	try 
    	{
    		fos = openFileOutput(FILENAME, Context.MODE_APPEND);
    		fos.write((msg + System.getProperty("line.separator")).getBytes());
    		// A failure only prints a stack trace, so logging never throws back into
    		// LoadDutyList's catch block.
    		fos.close();
    	}
    	catch (FileNotFoundException e) {e.printStackTrace();}
    	catch (IOException e) {e.printStackTrace();}
        
	}

	/**
	 * Rebuilds the list from the file each time it is called; nothing is cached between calls.
	 */
	void LoadDutyList()
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Throws FileNotFoundException when no data has been stored yet; the catch at the end
			// then shows the fail icon.
			InputStream instream = this.openFileInput("wfw_data.xml");  
			Document doc = db.parse(new InputSource(new InputStreamReader(instream)));
			doc.getDocumentElement().normalize();

			// Grows by one slot per matching duty; it stays empty if nothing matches, which gives
			// an empty list rather than an error.
			String values[] = {};
	        XPath xPath = XPathFactory.newInstance().newXPath();
	
		    SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
	        // Eight digits in year, month, day order, so numeric comparison with the unquoted
	        // literal in the XPath orders the date attributes correctly.
	        String ds = df1.format(Calendar.getInstance().getTime());
		    
		    // from 15:30 on, today's duty is no longer listed
		    SimpleDateFormat df2 = new SimpleDateFormat("HHmm");
		    String ds2 = df2.format(Calendar.getInstance().getTime());
	        String expression;
		    // Both strings have four digits, so text comparison matches clock order: before 1530
		    // the >= form keeps today's duties, from 1530 on the > form starts with tomorrow.
		    if (ds2.compareTo("1530")<0) 
		    	expression = "/wfw-info/duties/duty[@date>=" + ds + "]";
		    else 
		    	expression = "/wfw-info/duties/duty[@date>" + ds + "]";
	        
	        // Matches come back in document order and are not sorted, so the list follows the
	        // order of the file.
	        NodeList dlist = (NodeList)xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);            	        		
	        for (int i=0; i<dlist.getLength(); i++)
	        {
	            Element ditem = (Element)dlist.item(i);	            	
	            String dtype = ditem.getAttribute("type");
	            String ddate = ditem.getAttribute("date");
	            // Reorders yyyyMMdd as dd.MM.yyyy: characters 6 onward give the day, 4–5 the
	            // month, 0–3 the year. An attribute shorter than 6 characters throws, and the
	            // catch below handles it.
	            ddate = ddate.substring(6) + "." + ddate.substring(4,6) + "." + ddate.substring(0,4);
	            
	            // Copying into an array one slot longer per item keeps values exactly as long as
	            // the number of matches.
	            String[] newArray = new String[values.length + 1];
	            System.arraycopy(values, 0, newArray, 0, values.length);
	            values = newArray;

	            values[values.length-1] = ddate + " " + dtype;
	        }
	
			// use a simple String array for the list
			ArrayAdapter<String> adapter = new ArrayAdapter<String>
				(this, android.R.layout.simple_list_item_1, android.R.id.text1, values);
			
			// assign adapter to listview
			listView.setAdapter(adapter);
			// Scrolls back to the first row after the adapter has been replaced.
			listView.setSelectionAfterHeaderView();
			actionBar.setIcon(R.drawable.ic_connected);
		}
		catch (Exception e) {
			log("LoadDutyList:" + e);
			actionBar.setIcon(R.drawable.ic_fail);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// set layout
		setContentView(R.layout.activity_duty_list);
		actionBar = getSupportActionBar(); 
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setIcon(R.drawable.ic_working);
		actionBar.setTitle("Bereitschaft");
		
		listView = (ListView)findViewById(R.id.duty_list);
		// listView must be found before this call, because LoadDutyList sets its adapter.
		LoadDutyList();

		// A tap only shows a toast with the row index and text; it does not open anything.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	 	{
	 		@Override
		 	public void onItemClick(AdapterView<?> parent, View view,
		          int position, long id) 
		 	{
		        // ListView Clicked item value
		        String  itemValue    = (String) listView.getItemAtPosition(position);
		         
		        // show toast
		        Toast.makeText(getApplicationContext(),
		        	"Position :"+position+"  ListItem : " +itemValue , Toast.LENGTH_LONG).show();
		         
		    }
	 	}); 
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_duty_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// settings item is consumed without further action
		if (id == R.id.action_settings) {
			// Returning true marks the click as handled, so the superclass never sees it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
