/*
 * One news item built from a news XML element: parseAttributes reads the source, headline, time,
 * UIN and topic attributes into fields that the getters return as stored.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.News;

import java.util.Date;

import org.xml.sax.Attributes;

public class NewsRec extends DataRow implements News {
	private String _providerName = null;
	private String _providerURL = null;
	private String _headLine = null;
	private Date _time = null;
	private String _uin = null;
	private String _topicId = null;
	private String _topicName = null;

	public NewsRec() {
		super("uin");
	}

	@Override
	public void parseAttributes(String qName, Attributes atts)
			throws ApiConvertException {
		// Elements with any other name leave every field at its previous value. Each attribute
		// read here passes null as its fallback.
		if (qName.equals("news")) {
			// The base class parses its own attributes first, and only for news elements.
			super.parseAttributes(qName, atts);
			_providerName = XMLUtil.getString(atts, null,
					"source_name");
			_providerURL = XMLUtil
					.getString(atts, null, "source_url");
			_headLine = XMLUtil.getString(atts, null, "headline");
			_time = XMLUtil.getDate(atts, null, "dt");
			_uin = XMLUtil.getString(atts, null, "uin");
			_topicId = XMLUtil.getString(atts, null, "topic_id");
			_topicName = XMLUtil.getString(atts, null, "topic_name");
		}
	}

	@Override
	public String getProviderName() {
		return _providerName;
	}

	@Override
	public String getProviderURL() {
		return _providerURL;
	}

	@Override
	public String getHeadLine() {
		return _headLine;
	}

	@Override
	public Date getTime() {
		return _time;
	}

	@Override
	public String getUIN() {
		return _uin;
	}

	public String getTopicId() {
		return _topicId;
	}

	public String getTopicName() {
		return _topicName;
	}
}
