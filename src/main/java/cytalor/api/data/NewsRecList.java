/*
 * Keeps the most recent news items, at most 500, in insertion order. Items arrive from XML
 * parsing, which adds every news element, or from processMessage. processMessage adds an item only
 * when it has an ID and is newer than the current last item, and then notifies listeners. All
 * access goes through the instance lock, and getEnumeration returns a snapshot copy.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.Data;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.News;
import cytalor.api.interfaces.NewsList;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class NewsRecList extends Data implements NewsList {
	private final Logger _logger = Logger.getLogger(NewsRecList.class.getName());

	private final int maxNewsCount = 500;

	private LinkedList _data = new LinkedList();

	protected Logger getProcessMessageLogger() {
		return _logger;
	}

	@Override
	public synchronized News getNews(String uin, String source_url) {
		Iterator iterator = _data.iterator();

		News news;
		while (iterator.hasNext()) {
			news = (News) iterator.next();
			// Returns the first match in insertion order. A stored entry with a null UIN or
			// provider URL matches only a null argument.
			if (uin == null ? news.getUIN() == null : uin.equals(news.getUIN()))
				if (source_url == null ? news.getProviderURL() == null : source_url.equals(news.getProviderURL())) {
					return news;
				}
		}
		return null;
	}

	public synchronized void addRow(News data) {
		// When the list is full, the oldest item is dropped before adding, so the size stays at
		// 500: the 501st add removes the first item.
		if (getCount() >= maxNewsCount) {
			_data.removeFirst();
		}

		_data.add(data);
	}

	@Override
	public synchronized void parseAttributes(String qName, Attributes atts)
			throws ApiConvertException {
		if (qName.equals("news")) {
			NewsRec news = new NewsRec();
			news.parseAttributes(qName, atts);
			addRow(news);
		} else if (qName.equals("news_topic")) {

		}
	}

	public synchronized void processMessage(ApiDataContainer apiData,
			MessageInterface message) throws ApiServerException,
			ApiParseException, ApiConnectException {

		NewsRec news = new NewsRec();
		news.parseMessage(null, message);
		// Messages whose parsed item has an empty ID are ignored.
		if (!Util.isEmptyString(news.getID())) {
			// skip news that is not newer than the last one
			try {

				News lastNews = (News) _data.getLast();
				// Equal times count as not newer, so a second item with the same timestamp as the
				// last one is dropped.
				if (!lastNews.getTime().before(news.getTime()))
					return;
			} catch (NoSuchElementException e) {
				// the list is empty
			}

			addRow(news);

			// Listeners hear only of items that were actually stored.
			apiData.getNotifier().fireNews(news);
		}
	}

	@Override
	public synchronized int getCount() {
		return _data.size();
	}

	@Override
	public synchronized Enumeration getEnumeration() {
		// The enumeration walks a copy taken under the lock, so concurrent adds do not affect it.
		return Collections.enumeration(new LinkedList(_data));
	}

	@Override
	public synchronized News getFirst() {
		// Throws NoSuchElementException when the list is empty rather than returning null.
		return (News) _data.getFirst();
	}

	@Override
	public synchronized News getLast() {
		return (News) _data.getLast();
	}

	public synchronized void clearData() {
		_data.clear();
	}
}
