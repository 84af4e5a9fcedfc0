/*
 * Main screen of the app: it reads settings from wfw_config.xml, logs into a server over HTTPS,
 * downloads duty data as XML, stores it as wfw_data.xml and lists the next two duties. Login and
 * LookupNews are always called as a pair, either from the sync button or from a Timer whose task
 * posts to the UI thread. Both go through WR, which starts a Retrievedata task and loops until its
 * result leaves the pending marker. srv_online, p_uid and p_sid carry the session between calls.
 * The settings screen exchanges values through intent extras, and onActivityResult writes them
 * back to the config file and reschedules the timer.
 */
package de.quarino.wfw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import info.guardianproject.netcipher.NetCipher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.client.HttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends ActionBarActivity
{
	ActionBar actionBar;
	MainActivity mainActivity;
	ListView main_news;
	Timer timer;
	TimerTask ttask;

	int srv_online = 0;		// Server Status, 0 = off-line, 1 = on-line, 2 = connected
	int connected = 0;
	int session_id;			// ToDo: improve session handling
	/**
	 * Built in LoadConfig after the config file is parsed; it stays null if that fails first, and
	 * WR then sends the text null as xdevid.
	 */
	String deviceId;

	/**
	 * Used until LoadConfig reads a url; WR appends a dot and the method name to it.
	 */
	String p_url = "https://www.server.example/db/wfw.wfwapi";
	/**
	 * Empty means Login sends no login request at all.
	 */
	String p_uname = "";
	String p_passwd = "";
	/**
	 * Refresh period in seconds; 0 means no timer is scheduled.
	 */
	int p_cycle = 0;
	/**
	 * All log calls use levels 1 to 3, so the default 0 writes nothing to the log.
	 */
	int p_loglevel = 0;
	/**
	 * -1 means there is no session. Login fills both fields from the server answer, and WR sends
	 * them with every request.
	 */
	int p_uid = -1;
	int p_sid = -1;
	
	// API HTTP
	private HttpClient httpclient = null;
	private static final int TIMEOUT_SOCKET = 30000;
	private static final int TIMEOUT_CONNECTION = 30000;
	
	// append a message to the log file if its level is enabled
	public void log(int level, String msg)
	{
		if (level <= p_loglevel)
		{
	    	String FILENAME = "wfw.log";
	    	FileOutputStream fos;
	    	try 
	    	{
	    		fos = openFileOutput(FILENAME, Context.MODE_APPEND);
	    		// Entries are separated by <br/> instead of line breaks.
	    		fos.write((msg + "<br/>").getBytes());
	    		fos.close();
	    	}
	    	catch (FileNotFoundException e) {e.printStackTrace();}
	    	catch (IOException e) {e.printStackTrace();}
		}
	}
	
    /**
     * Reads url, username, cycle and loglevel from the first wfw-config element; the password is
     * never read from the file.
     */
    private void LoadConfig()
    {
    	try
    	{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// On first start the file is missing, so this throws and the defaults above stay in
			// place.
			InputStream instream = this.openFileInput("wfw_config.xml");  
			Document doc = db.parse(new InputSource(new InputStreamReader(instream)));
			doc.getDocumentElement().normalize();
			
	        NodeList cfglist = doc.getElementsByTagName("wfw-config");
            Element cfgitem = (Element)cfglist.item(0);
            p_url = getNode("url", cfgitem);
            p_uname = getNode("username", cfgitem);
            // getNode returns null for a missing tag, and Integer.parseInt(null) throws
            // NumberFormatException, which ends loading here before deviceId is set.
            p_cycle = Integer.parseInt(getNode("cycle", cfgitem));
            p_loglevel= Integer.parseInt(getNode("loglevel", cfgitem));
                        
            TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	        final String tmDevice, tmSerial, androidId; 
	        // Concatenating with "" turns a null id into the text "null", so hashCode below always
	        // has a string to work on.
	        tmDevice = "" + tm.getDeviceId();
	        tmSerial = "" + tm.getSimSerialNumber();
	        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	        // androidId's hash fills the high 64 bits. In the low 64 bits, the device id hash is
	        // shifted into the upper half and ORed with the SIM serial hash. A negative serial
	        // hash is sign-extended, which sets all upper 32 bits of the low half.
	        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	        deviceId = deviceUuid.toString();
	        
		}
		catch (Exception e) {log(1,"LoadConfig:" + e);}
    }
    
	private static String urlEncode(String value)
	{
		try
		{
			// Every Java platform must support UTF-8, so the checked exception is only rewrapped
			// rather than handled.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Joins the lines with their line breaks removed, so a multi-line XML answer becomes one
	 * string on a single line.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException
	{
	    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader( inputStream ));
	    String result = "";
	    String line;
		while ((line = bufferedReader.readLine()) != null)
			result += line;
	    inputStream.close();
	    return result;
	}
	
	/**
	 * Builds a GET URL and starts a Retrievedata task with it. The calling thread then polls the
	 * task's volatile result until it changes from "<pending>". Example: method "state" with no
	 * session gives p_url + ".state?uid=-1&sid=-1&xdevid=" plus the device id. It returns either
	 * the server's text or the task's error text.
	 */
	protected String WR(String method, String sdata)
	{
		String turl = p_url +"."+ method + "?uid="+p_uid+"&sid="+p_sid+"&xdevid="+deviceId;
		String logurl = turl;	// request data may contain credentials, keep it out of the log
		// sdata must already be URL-encoded key=value pairs; an empty string adds nothing.
		if (sdata.length()>0) {turl += "&" + sdata;}
		log(3, "WR.GET :" + logurl);	
		Retrievedata r = new Retrievedata();
		r.execute(turl);
			
		// ToDo: look for better way to sync the input/output stream...
		String result;
		do
		{
			result = r.getResult();
		} while (result.equals("<pending>"));	
	
		log(3, "WR.RES :" + result);
		
		return(result);
	}
		
	private void CheckConnection()
	{		
		// Only the exact answers "connected" and "on-line" count; anything else, including
		// Retrievedata's error text, gives 0.
		String rs = WR("state", "");
		if (rs.equals("connected")) srv_online = 2;
		else
		if (rs.equals("on-line")) srv_online = 1;
		else srv_online = 0;

		log(3, "CheckConnection:" + srv_online);
	}
	
	/**
	 * Replaces the whole main list with a single row holding rs.
	 */
	private void Message(String rs)
	{    	
    	String[] values = new String[] { rs };
		ArrayAdapter<String > adapter = new ArrayAdapter<String>
			(this, android.R.layout.simple_list_item_1, android.R.id.text1, values);
		
		main_news.setAdapter(adapter);
		main_news.setSelectionAfterHeaderView(); 
	}
	
	/**
	 * Asks the server for its state first. When it reports connected, the existing session is
	 * kept. Otherwise uid and sid are cleared and, if the server is on-line and a user name is
	 * set, a login request is sent. The outcome is shown through the action bar icon.
	 */
	private void Login()
	{
		String rs;
		actionBar.setIcon(R.drawable.ic_working);
		CheckConnection();
		String msg = "Server-Status: ";
		
		if (srv_online == 2)
		{
			msg+="connected";
			actionBar.setIcon(R.drawable.ic_connected);
			log(3, "Connected");
		}
		else {
			// Clearing the session before any attempt means a failed login leaves no old ids for
			// WR to send.
			p_sid = -1; p_uid = -1;
			if (srv_online == 1) {
			// login & session
			p_sid = -1; p_uid = -1;			
			// Without a user name no request is sent; srv_online stays 1, so the failure branch
			// below runs.
			if (p_uname.length()>0)
			{
				// p_passwd is empty after a restart until the settings screen returns one.
				rs = WR("login","uname="+urlEncode(p_uname)+"&passwd="+urlEncode(p_passwd));

	        	// expected answer: "OK:<uid>:<sid>"
	        	if (rs.startsWith("OK:")) 
	        	{
	                // Example: "OK:12:345" gives i1 = 2 and i2 = 5, so uid = 12 and sid = 345. A
	                // non-numeric part makes parseInt throw NumberFormatException out of Login.
	                int i1 = rs.indexOf(":");
	                if (i1>0)
	        		{
	                	int i2 = rs.indexOf(":", i1+1);
	                	if (i2>0)
	        			{
	                		p_uid = Integer.parseInt(rs.substring(i1+1, i2));
	                		p_sid = Integer.parseInt(rs.substring(i2+1));
	                		srv_online = 2;
	                		log(3, "Login OK");	                		
	        			}
	                	else 
	                	{
	        				// Reached when the answer has no second colon, such as "OK:12".
	        				log(2, "Login failed: " + rs);
	        			}
	        		}
	                else 
	                {
	    				log(2, "Login failed: " + rs);
	    				Message(rs);
	    			}
	        	}
	        	else 
	        	{
	        		log(2, "Invalid credentials.");
	        		Message(rs);
	        	}
		        
			} 
			
			// Only the successful parse above sets 2 at this point, so this branch means a fresh
			// login.
			if (srv_online == 2)
			{
				msg+="connected";
				actionBar.setIcon(R.drawable.ic_connected);
				log(3,"Login:"+msg);
			}
			else
			{
				msg+="on-online, login failed";
				actionBar.setIcon(R.drawable.ic_fail);
				log(1,"Login:"+msg);
				// a server answer that the login above shows stays in the list
				if (p_uname.length()==0) Message("on-online, login failed");
			}
			}
			else
			{
				msg+="off-line";
				actionBar.setIcon(R.drawable.ic_fail);
				log(1,"Login:"+msg);
			}
		} 
	}
	
	private String getNode(String sTag, Element eElement) 
	{
		try {	
			// Takes the first child of the first sTag element as its text. A missing tag or an
			// empty element throws here, which is reported by a toast and yields null.
			NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
			Node nValue = nlList.item(0);
			return nValue.getNodeValue();
		}
		catch (Exception e) 
		{
			Toast.makeText(getApplicationContext(),"getNode: "+e , Toast.LENGTH_LONG).show();
			return null;
		}
	}

	// ToDo: Auslagern nach List/ArrayAdapter Class
	private String[] AddItem(String[] values, String item)
	{
	    // Returns a new array one slot longer with item at the end; the array passed in is left
	    // unchanged.
	    String[] newArray = new String[values.length + 1];
	    System.arraycopy(values, 0, newArray, 0, values.length);
     	newArray[newArray.length-1] = item;
     	return(newArray);		
	}
	
	/**
	 * Runs only with a connected session. It downloads the data, saves it to wfw_data.xml, reads
	 * it back and shows a header row plus at most two upcoming duties, each with its distance in
	 * days.
	 */
	private void LookupNews()
	{
		actionBar.setIcon(R.drawable.ic_working);
		
		if (srv_online == 2)
		{
			String rs = WR("getdata", "");

			// Antwort on HTTP-Status
			// ToDo: richtige Prüfung nachreichen... 
	        if (rs.startsWith("<?xml"))
	        {
				// store the answer as local data file
		    	String FILENAME = "wfw_data.xml";
		    	FileOutputStream fos;
		    	try 
		    	{
		    		// MODE_PRIVATE replaces the previous data file; DutyListActivity reads the
		    		// same file.
		    		fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
		    		fos.write(rs.getBytes());
		    		fos.close();
		    	}
		    	catch (FileNotFoundException e) {e.printStackTrace();}
		    	catch (IOException e) {e.printStackTrace();}
	        
				try
				{
			        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			        DocumentBuilder db = dbf.newDocumentBuilder();
					// Parses the file just written rather than the string, so a write failure
					// above shows up as a read failure here.
					InputStream instream = this.openFileInput("wfw_data.xml");  
			        
			        Document doc = db.parse(new InputSource(new InputStreamReader(instream)));
					doc.getDocumentElement().normalize();

		        	XPath xPath = XPathFactory.newInstance().newXPath();
		
			        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
			        String ds = df1.format(Calendar.getInstance().getTime());
			        int tt;
			        // tt counts the calendar days from today to the duty: below 1 is "heute", below 2
			        // is "morgen", otherwise "in N Tagen". Rounding evens out a daylight saving change.
			        long current_tt = df1.parse(ds).getTime();
			        
				    // from 15:30 on, today's duty is no longer listed
				    SimpleDateFormat df2 = new SimpleDateFormat("HHmm");
				    String ds2 = df2.format(Calendar.getInstance().getTime());
			        String expression;
				    if (ds2.compareTo("1530")<0) 
				    	expression = "/wfw-info/duties/duty[@date>=" + ds + "]";
				    else 
				    	expression = "/wfw-info/duties/duty[@date>" + ds + "]";				    
			        
			        NodeList dlist = (NodeList)xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);            	        		
	
					// use a simple String array for the list
	            	String[] values = new String[] { "n\u00e4chste Bereitschaft" };
		            for (int i=0; i<dlist.getLength(); i++)
		            {
		            	// Only the first two matches are shown; later ones are skipped.
		            	if (i<2)
		            	{
		            		Element ditem = (Element)dlist.item(i);	            	
		            		String dtype = ditem.getAttribute("type");
		            		String ddate = ditem.getAttribute("date");		            	
		            		// Example: a duty two days ahead differs by 172800000 ms, and dividing
		            		// by 86400000.0 gives 2.0, so tt = 2 and the text is ", in 2 Tagen".
		            		// Across a clock change the gap is 23 or 25 hours, giving 1.958 or
		            		// 2.042, which still round to 2.
		            		tt = (int)Math.round((df1.parse(ddate).getTime() - current_tt) / 86400000.0);
		            		ddate = ddate.substring(6) + "." + ddate.substring(4,6) + "." + ddate.substring(0,4);
		            		String tts = "";
		            		if (tt<1) tts = ", heute";
		            		else
		            		if (tt<2) tts = ", morgen";
		            		else 
		            			tts = ", in " + tt + " Tagen";
		            		values = AddItem(values, ddate+" "+dtype+tts);
		            	}
		            }
		            
		            // populate list
		            ArrayAdapter<String> adapter = new ArrayAdapter<String>
		            	(this, android.R.layout.simple_list_item_1, android.R.id.text1, values);
		            main_news.setAdapter(adapter);
		            main_news.setSelectionAfterHeaderView();
		            actionBar.setIcon(R.drawable.ic_connected);
				}
				catch (Exception e) {
					log(1,"LoadDutyList:" + e);
					actionBar.setIcon(R.drawable.ic_fail);
				 }
	        	
	        }
	        else
	        {
	            // HTTP-Fehler oder keine XML Antwort vom Server
				actionBar.setIcon(R.drawable.ic_fail);
				log(1,"LoadDutyList: no xml");
			}
	        
	        
		}
		else
		{
            // nicht online oder nicht verbunden, könnte (Login) geändert werden...
			actionBar.setIcon(R.drawable.ic_fail);
			log(1, "LoadDutyList: not online");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// set layout
		setContentView(R.layout.activity_main);
		getResources();
		mainActivity = this;
		
		// Must run before the timer setup below, since the p_cycle it loads decides whether a
		// timer is started.
		LoadConfig();
		
		// set toolbar / action bar
		actionBar = getSupportActionBar(); 
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setIcon(R.drawable.ic_working);
		
		// activate Listview
		main_news = (ListView)findViewById(R.id.main_news);
		Button syncbutton = (Button)findViewById(R.id.manual_sync);
		syncbutton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				log(3, "manual sync pressed");
				// Runs on the UI thread, which waits inside WR until each request finishes.
				mainActivity.Login();
				mainActivity.LookupNews();
	        }
	    });

		// add TimerTask
		ttask = new TimerTask() {
				@Override
				public void run() 
				{
					// ensure that everyting runs on the UI thread
					MainActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mainActivity.Login();
							mainActivity.LookupNews();
						}
					});
				}
	         };
	         
		// set timer
		if (p_cycle > 0)
		{
			timer = new Timer();
			// A delay of 0 makes the first refresh start at once; for example a cycle of 300 gives
			// a period of 300000 ms.
			timer.scheduleAtFixedRate(ttask, 0, p_cycle*1000);	// period given in seconds
		}
	}

	@Override
	protected void onDestroy()
	{
		// stop the refreshes of this screen; a new one sets its own timer in onCreate
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		// inflate duty list
		if (id == R.id.action_duty) {
			Intent intent = new Intent(this, DutyListActivity.class);
			startActivity(intent);
			return true;
		}
		
		// inflate news activity 
		if (id == R.id.action_news) {
			Intent intent = new Intent(this, NewsActivity.class);
			startActivity(intent);
			return true;
		}
		
		// inflate engagements activity 
		if (id == R.id.action_engagements) {
			Intent intent = new Intent(this, Engagement.class);
			startActivity(intent);
			return true;
		}
		
		// inflate weather activity 
		if (id == R.id.action_weather) {
			Intent intent = new Intent(this, Weather.class);
			startActivity(intent);
			return true;
		}
		
		// inflate settings 
		if (id == R.id.action_settings) {
			// settings vorbereiten
			Intent intent = new Intent(this, SettingsActivity.class);
			// Only the user name is handed over; the password is not put into the intent.
			intent.putExtra("UNAME", p_uname);
			intent.putExtra("URL", p_url);
			intent.putExtra("LOG_LEVEL", p_loglevel);
			intent.putExtra("DEVICE_ID", deviceId);
			// Maps seconds to a choice index from 0 to 10, the reverse of the switch in
			// onActivityResult; any other cycle value adds no CYCLE_TIME extra.
			switch (p_cycle)
			{
			case 0 : intent.putExtra("CYCLE_TIME", 0); break;
			case 1 : intent.putExtra("CYCLE_TIME", 1); break;
			case 5 : intent.putExtra("CYCLE_TIME", 2); break;
			case 30 : intent.putExtra("CYCLE_TIME", 3); break;
			case 60 : intent.putExtra("CYCLE_TIME", 4); break;
			case 120 : intent.putExtra("CYCLE_TIME", 5); break;
			case 300 : intent.putExtra("CYCLE_TIME", 6); break;
			case 600 : intent.putExtra("CYCLE_TIME", 7); break;
			case 900 : intent.putExtra("CYCLE_TIME", 8); break;
			case 1800 : intent.putExtra("CYCLE_TIME", 9); break;
			case 3600 : intent.putExtra("CYCLE_TIME", 10); break;
			}
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(intent,1);
			return true;
		}
		
		// inflate about dialog
		if (id == R.id.action_about) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  1)
        {                
            if(resultCode == Activity.RESULT_OK)
            {
                // update config file (wfw_config.xml)
                // {int} SettingsActivity.CYCLE_TIME
                int ct = data.getIntExtra("CYCLE_TIME",0);
                // update log level
                p_loglevel = data.getIntExtra("LOG_LEVEL",0);
                // check for new url, credentials
                String uname = data.getStringExtra("UNAME");
                String passwd = data.getStringExtra("PASSWD");
                String url = data.getStringExtra("URL");
                // Needs all three extras to be present. A change in any of them drops the session,
                // so the next Login authenticates again.
                if (!url.equals(p_url) || !uname.equals(p_uname) || !passwd.equals(p_passwd))
                {
                	// settings changed: drop the session
                	p_sid = -1;
                	p_uid = -1;
                	// -1 is neither on-line nor off-line; the next Login's CheckConnection sets it
                	// again.
                	srv_online=-1;
                	p_uname = uname;
                	p_passwd = passwd;
                	p_url = url;
                }
                // re-set cycletime abd restart timer
                int oldCycle = p_cycle;
                // A ct outside 0–10 leaves p_cycle unchanged, so the timer is not touched.
                switch (ct)
                {
                	case 0 : p_cycle = 0; break;
                	case 1 : p_cycle = 1; break;
                	case 2 : p_cycle = 5; break;
                	case 3 : p_cycle = 30; break;
                	case 4 : p_cycle = 60; break;
                	case 5 : p_cycle = 120; break;
                	case 6 : p_cycle = 300; break;
                	case 7 : p_cycle = 600; break;
                	case 8 : p_cycle = 900; break;
                	case 9 : p_cycle = 1800; break;
                	case 10 : p_cycle = 3600; break;
                }
                // The file is rewritten on every OK result, even when nothing has changed.
                String FILENAME = "wfw_config.xml";
                // The password is not written, so after a restart p_passwd is empty until settings
                // return a new one. Url and user name are escaped, so that & and < stay valid XML.
                String config = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"+
	                 "<wfw-config>"+
	                 "<url>"+TextUtils.htmlEncode(p_url)+"</url>"+
	                 "<username>"+TextUtils.htmlEncode(p_uname)+"</username>"+
	                 "<cycle>"+p_cycle+"</cycle>"+
	                 "<loglevel>"+p_loglevel+"</loglevel>"+
	                 "</wfw-config>";
	    		FileOutputStream fos;
	    		try
	    		{
	    			fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
	    			fos.write(config.getBytes());
	    			fos.close();
	    		}
	    		catch (FileNotFoundException e) {e.printStackTrace();}
	    		catch (IOException e) {e.printStackTrace();}
	    		// The timer is rebuilt only when the period changes. A fresh TimerTask is needed
	    		// each time, because a Timer refuses a task that has already been scheduled or
	    		// cancelled.
	    		if (oldCycle != p_cycle)
	    		{
	    			if (p_cycle == 0)
	    			{
	    				if (timer != null)
	    				{
	    					timer.cancel();
	    					timer.purge();
	    				}
	    				timer = null;
                	}
	    			else
	    			{
	    				// no timer exists yet if the cycle was 0 before
	    				if (timer != null)
	    				{
	    					timer.cancel();
	    					timer.purge();
	    				}
	    				timer = null;
		    			// add TimerTask
		    			ttask = new TimerTask() {
		    					@Override
		    					public void run() 
		    					{
		    						// ensure that everyting runs on the UI thread
		    						MainActivity.this.runOnUiThread(new Runnable()
		    						{
		    							@Override
		    							public void run()
		    							{
		    								mainActivity.Login();
		    								mainActivity.LookupNews();
		    							}
		    						});
		    					}
		    		         };

		    			// set timer
		    			timer = new Timer();
		    			// A delay of 0 refreshes at once with the new settings, then repeats every
		    			// p_cycle seconds.
		    			timer.scheduleAtFixedRate(ttask, 0, (p_cycle * 1000));	// period given in seconds
        			}
                }
            } 
        }
    }
	
	// http
	class Retrievedata extends AsyncTask<String, Void, String>
	{
		 /**
		  * The "<pending>" marker is what WR polls on until doInBackground replaces it. Volatile, so
		  * that the polling thread sees the background thread's answer.
		  */
		 volatile String result = "<pending>";
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// params[0] is the complete URL built by WR.
				URL url = new URL(params[0]);

				// getInputStream sends the request; a connection failure or an HTTP error status
				// throws an IOException, which lands in the catch below.
				HttpsURLConnection urlConnection = NetCipher.getHttpsURLConnection(url);
				InputStream inputStream = new BufferedInputStream( urlConnection.getInputStream());
				if ( inputStream != null )
					result = convertInputStreamToString(inputStream);
				else
					result = "Response is NULL.";
			}
			catch(Exception e)
			{
				// This error text never equals "<pending>", so WR's loop also ends on failure, and
				// callers treat the text as an unknown or non-XML answer.
				result = "Retrievedata.Exception: " + e.getMessage() + "\n";
			}
			// WR reads the result through getResult while the task is still running, not through
			// the AsyncTask's completion value.
			return(result);
		}
		public String getResult()
		{
			return this.result;
		}
	}

}
