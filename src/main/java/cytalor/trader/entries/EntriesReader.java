/*
 * Downloads an XML entries document for a client id over HTTP, optionally through an HTTP proxy,
 * and parses it with SAX into a string map plus two client attributes. setProxy should be called
 * before read, because read opens its connection with whatever proxy is current. Each entry
 * element adds one pair to the map, and the client element sets the registration link and
 * hide-forgot-password value that the getters return after read.
 */
package cytalor.trader.entries;

import android.util.Log;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class EntriesReader {

	
	/**
	 * A null or empty address selects a direct connection; otherwise an HTTP proxy at the given
	 * host and port is used.
	 */
	public void setProxy(String proxyAddress, int proxyPort) {
		if(proxyAddress!=null && proxyAddress.length() > 0) {
			SocketAddress addr = new InetSocketAddress(proxyAddress, proxyPort);
			proxy = new Proxy(Proxy.Type.HTTP, addr);
		}else{
			proxy = Proxy.NO_PROXY;
		}
	}

	Proxy proxy = Proxy.NO_PROXY;
	private Map<String, String> entries = new HashMap<String, String>();
	private String regLink = null;
	private String hideForgotPassword = null;
	
	public void read(String id) {
		try{
			URL url = new URL("http://entries.example:8080/isystems/ientries?client="+id);
			// The map is emptied before the download, so a failed or partial read leaves only what
			// was parsed this time. regLink and hideForgotPassword are not reset.
			entries.clear();
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    spf.setNamespaceAware(true);
		    SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        try {
	            // do not resolve external entities from the downloaded document
	            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException e) {
	            // parser does not support these features
	        }
		    EntriesHandler handler = new EntriesHandler();
	        xr.setContentHandler(handler);
	        URLConnection conn = url.openConnection(proxy);
	        // 10000 ms limits both the connect and each read to ten seconds.
	        conn.setConnectTimeout(10000);
	        conn.setReadTimeout(10000);
	        InputStream in = conn.getInputStream();
	        try {
	            xr.parse(new InputSource(in));
	        } finally {
	            in.close();
	        }
		}catch(Exception ex){
			Log.d("ACT", "reading entries", ex);
		}
	}
	public Map<String, String> getEntries(){
		return entries;
	}
	public String getRegLink() {
		return regLink;
	}
	public String getHideForgotPassword() {
		return hideForgotPassword;
	}
	class EntriesHandler extends DefaultHandler{
		private static final String ENTRY = "entry";
		private static final String CLIENT = "client";
		private static final String VALUE = "value";
		private static final String NAME = "name";
		private static final String REGISTRATION = "registration";
		private static final String HIDE_FORGOT_PASSWORD = "hide_forgot_pwd";
		@Override
		public void startElement(String nsURI, String strippedName,
				String tagName, Attributes attributes) throws SAXException {
			// The local name matches because the factory is namespace aware. Pairs are keyed by
			// the value attribute, with the name as the map value; a missing or empty value skips
			// the entry, and a repeated value overwrites the earlier name.
			if(strippedName.equals(ENTRY)){
				String name = attributes.getValue(NAME);
				String value = attributes.getValue(VALUE);
				if (null != value && value.length() > 0)entries.put(value, name);
			}else if(strippedName.equals(CLIENT)){
				// Missing attributes set these fields to null.
				regLink = attributes.getValue(REGISTRATION);
				hideForgotPassword = attributes.getValue(HIDE_FORGOT_PASSWORD);
			}
			super.startElement(nsURI, strippedName, tagName, attributes);
		}
	}
}
