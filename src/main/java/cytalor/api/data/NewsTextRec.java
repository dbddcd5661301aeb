/*
 * Holds the text of a single news item. createAndParseXML builds a record and passes the XML and
 * URL to the inherited parseMessage. Only a news_text element's text attribute sets the value that
 * getText returns.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.NewsText;

import java.net.URL;

import org.xml.sax.Attributes;

public class NewsTextRec extends DataRow implements NewsText {
	private String _text = null;

	public static NewsTextRec createAndParseXML(ApiDataContainer apiData,
			String xmlData, URL url) throws ApiServerException,
			ApiParseException, ApiConnectException {
		NewsTextRec news = new NewsTextRec();
		news.parseMessage(apiData, xmlData, url);

		return news;
	}

	@Override
	public void parseAttributes(String qName, Attributes atts)
			throws ApiConvertException {
		// Other elements are ignored, so the text stays null unless a news_text element is seen.
		if (qName.equals("news_text")) {
			_text = XMLUtil.getString(atts, null, "text");
		}
	}

	@Override
	public String getText() {
		return _text;
	}

}
