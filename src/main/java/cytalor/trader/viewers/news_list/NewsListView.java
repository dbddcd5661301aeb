/*
 * Lists news headlines and opens the chosen one in NewsView. The adapter is first filled from the
 * API's shared news list when the service connects. After that the listener keeps it up to date:
 * it appends one item when a single headline arrives, and rebuilds the whole list when the
 * no-argument notification fires. A click stores the chosen News on the service as current, and
 * NewsView reads it back to pick its starting page.
 */
package cytalor.trader.viewers.news_list;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.News;
import cytalor.api.interfaces.NewsList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;
import cytalor.trader.viewers.news.NewsView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Enumeration;

public class NewsListView extends AbstractActivityTrading implements AdapterView.OnItemClickListener
{
  private static class NewsListAdapter extends AbstractDataListAdapter
  {
    public void add(Context context, News news)
    {
      // Adds are serialized on the item list itself.
      synchronized (_items)
      {
        _items.add(new NewsListsItemData(context, news));
      }
    }
  }

  private NewsListAdapter _adapter;

  private final ApiListener apiListener = new DefaultApiListener()
  {
    public void newsMessage(final News news)
    {
      // The adapter change is posted to the UI thread, because the list view may only be updated
      // there.
      NewsListView.this.runOnUiThread(new Runnable()
      {
        public void run()
        {
          _adapter.add(NewsListView.this, news);
          _adapter.notifyDataSetChanged();
        }
      });
    }

    public void newsMessage()
    {
      final NewsList newsList = getService().getApi().getNewsList();
      NewsListView.this.runOnUiThread(new Runnable()
      {
        public void run()
        {
          // Clears first, so the rebuilt list holds only what the news list contains now. The news
          // list's lock is held while it is enumerated.
          _adapter.clear();
          synchronized (newsList)
          {
            for (Enumeration<News> enumeration = newsList.getEnumeration(); enumeration.hasMoreElements();)
            {
              News news = enumeration.nextElement();
              _adapter.add(NewsListView.this, news);
            }
          }
          _adapter.notifyDataSetChanged();
        }
      });
    }
  };

  @Override
  protected ApiListener getApiListener()
  {
    return apiListener;
  }

  @Override
  protected void onApiServiceConnected()
  {
    super.onApiServiceConnected();
    NewsList newsList = getService().getApi().getNewsList();
    synchronized (newsList)
    {
      for (Enumeration<News> enumeration = newsList.getEnumeration(); enumeration.hasMoreElements();)
      {
        News news = enumeration.nextElement();
        _adapter.add(this, news);
      }
      _adapter.setInited();
    }
    _adapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    onCreate(savedInstanceState, R.layout.simple_list_view, R.layout.custom_title, R.string.news);
    setHelpId(R.string.NewsHelp);
    closableOnBranchClose = false;
    ((TextView) findViewById(R.id.Header)).setText(getResources().getText(R.string.Headlines));
    ListView list = (ListView) findViewById(R.id.SimpleListView);
    _adapter = new NewsListAdapter();
    list.setAdapter(_adapter);
    list.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
  {
    // The selection is passed through the service, not the intent. NewsView reads it back with
    // getCurrentNews.
    getService().setCurrentNews(((NewsListsItemData) _adapter.getItem(position)).getNews());
    Intent intent = new Intent();
    intent.setClass(this, NewsView.class);
    startActivityForResult(intent, 0);
  }
}
