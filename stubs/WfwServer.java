/*
 * Stand-in for the fire brigade's WFW server, which can't be had here: a small HTTPS server on this
 * machine that answers the app's requests <path>.state, <path>.login and <path>.getdata. It checks
 * the credentials against the users of its data file, hands out sessions and serves the file's
 * wfw-info; the file is read anew on every request.
 *
 * Start (after mvn test-compile made the key): java stubs/WfwServer.java <port> <data file> <keystore>
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WfwServer
{
	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		File data = new File(args[1]);
		char[] storepass = "wfwstub".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(args[2]), storepass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, storepass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		Map<String, String> sessions = new ConcurrentHashMap<>();	// sid -> uid
		SecureRandom random = new SecureRandom();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			boolean live = String.valueOf(query.get("uid")).equals(sessions.get(String.valueOf(query.get("sid"))));
			String answer;
			try
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
				switch (path.substring(path.lastIndexOf('.') + 1))
				{
				case "state":
					answer = live ? "connected" : "on-line";
					break;
				case "login":
					answer = "Benutzername oder Passwort falsch";
					NodeList users = doc.getElementsByTagName("user");
					for (int i = 0; i < users.getLength(); i++)
					{
						Element user = (Element)users.item(i);
						if (user.getAttribute("name").equals(query.get("uname")) && user.getAttribute("passwd").equals(query.get("passwd")))
						{
							String sid = String.valueOf(random.nextInt(Integer.MAX_VALUE));
							sessions.put(sid, user.getAttribute("uid"));
							answer = "OK:" + user.getAttribute("uid") + ":" + sid;
						}
					}
					break;
				case "getdata":
					if (!live)
					{
						answer = "keine Sitzung";
						break;
					}
					StringWriter xml = new StringWriter();
					TransformerFactory.newInstance().newTransformer().transform(
						new DOMSource(doc.getElementsByTagName("wfw-info").item(0)), new StreamResult(xml));
					answer = xml.toString();
					break;
				default:
					answer = "unbekannte Methode";
				}
			}
			catch (Exception e)
			{
				answer = "Fehler: " + e;
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		System.out.println("WFW stand-in: https://localhost:" + port + "/db/wfw.wfwapi");
	}
}
