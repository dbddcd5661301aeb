/*
 * Loads cytalor.properties once, on first request, into a shared CytalorPropertiesData; every
 * later call returns that same object. The file is the first match found by searching the current
 * directory and then each class path entry. A parse or I/O failure stops loading but keeps
 * whatever values were already set, and the object is cached anyway, so loading is never retried.
 */
package cytalor.api.cmn.actPrp;

import cytalor.api.cmn.data.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class CytalorProperties {
	private static CytalorPropertiesData _data = null;
	
	private CytalorProperties(){
	
	}
	/**
	 * Collects the values of every key made of the prefix followed by optional digits, such as
	 * entry.server.url, entry.server.url1 and entry.server.url12, and skips empty values. The
	 * order of the result follows the Properties key enumeration, not the numeric suffixes.
	 */
	private static ArrayList readParams(Properties p, String param){
		ArrayList res = new ArrayList();
		
		Enumeration e = p.keys();
		while(e.hasMoreElements()){
			String k = (String)e.nextElement();
			if (k.matches(param + "[0-9]*")){
				String newRow = p.getProperty(k);
				if (!Util.isEmptyString(newRow)){
					res.add(newRow);					
				}
			}
		}
		
		return res;
		
	}
	
	public static synchronized CytalorPropertiesInterface getProperties(){
		
		if (_data == null){
			_data = new CytalorPropertiesData();		
			
			FileInputStream in = null;
			try {
				Properties p = new Properties();
								
				// The search path is "." followed by the class path, joined with the platform path
				// separator.
				File file = FileSearcher.find("." + File.pathSeparator + System.getProperty("java.class.path", "."), "cytalor.properties");
				in = new FileInputStream(file);
				p.load(in);
				
				_data.setEntryServerURLs(readParams(p, "entry.server.url"));
				_data.setTradingServers(readParams(p, "trading.server.url"));
				_data.setTradingDbAlias(p.getProperty("trading.server.db_alias"));
				// tcp.timeout is optional. tcp.rec_delay has no null check, so that key must be
				// present.
				if (p.getProperty("tcp.timeout") != null){
					_data.setRequestTimeout(Integer.parseInt(p.getProperty("tcp.timeout").trim()));
				}
				_data.setReconnectDelay(Integer.parseInt(p.getProperty("tcp.rec_delay").trim()));

			}catch (NumberFormatException ne){
				// ignored; values read so far are kept
			}catch (IOException ie){
				// ignored; values read so far are kept
			}finally{
				if (in != null){
					try { in.close(); } catch (IOException e) { }
				}
			}
		}
			
		return _data;
	}
}
