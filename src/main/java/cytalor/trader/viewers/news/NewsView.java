/*
 * Shows news articles one per page in a horizontal gallery, starting at the article the service
 * marks as current. Once the API service connects, the adapter is filled from the shared news list
 * and the gallery jumps to the current article. Each selection loads that article's body the first
 * time it is shown, then refreshes the adapter on the UI thread so NewsData.getView can render it.
 * The back button opens the headline list and closes this screen. The article set is taken once,
 * at connection time.
 */
package cytalor.trader.viewers.news;

import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.News;
import cytalor.api.interfaces.NewsList;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;
import cytalor.trader.viewers.news_list.NewsListView;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import java.util.Enumeration;

public class NewsView extends AbstractActivityTrading
{
  NewsAdapter _adapter;
  Gallery gallery;

  class NewsAdapter extends AbstractDataListAdapter implements SpinnerAdapter
  {
    public void add(NewsView context, News news)
    {
      _items.add(new NewsData(context, news));
    }
  }

  News currentNews;

  @Override
  protected ApiListener getApiListener()
  {
    return null;
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event)
  {
     // Refreshes the gallery on every key press before the base class handles the key.
     _adapter.notifyDataSetChanged();
     return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onApiServiceConnected()
  {
    super.onApiServiceConnected();
    currentNews = getService().getCurrentNews();
    NewsList newsList = getService().getApi().getNewsList();
    // Enumerates while holding the news list's lock, so other code that takes the same lock cannot
    // change it midway. setInited is called inside the lock, after every item has been added.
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
    // The lookup key is built the same way as NewsListsItemData's id: provider URL, a backslash,
    // then the UIN.
    gallery.setSelection(_adapter.getItemIndex(currentNews.getProviderURL() + "\\" + currentNews.getUIN()), true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    onCreate(savedInstanceState, R.layout.base_gallery_layout, R.layout.custom_title, R.string.news);
    setHelpId(R.string.NewsArticleHelp);
    Button backButton = (Button) findViewById(R.id.BackBtn);
    backButton.setVisibility(View.VISIBLE);
    backButton.setText(R.string.news);
    backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent();
        intent.setClass(NewsView.this, NewsListView.class);
        startActivity(intent);
        // finish removes this screen, so the list activity just started is what remains.
        finish();
      }
    });
    gallery = (Gallery) findViewById(R.id.Gallery);
    _adapter = new NewsAdapter();
    gallery.setAdapter(_adapter);
    gallery.setHorizontalFadingEdgeEnabled(false);
    gallery.setCallbackDuringFling(false);
    gallery.setSpacing(10);
    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> arg0, View arg1, final int arg2, long arg3)
      {
        // arg2 is the position of the selected page in the adapter.
        final NewsData news = (NewsData) _adapter.getItem(arg2);
        // the article body is loaded lazily the first time it is shown
        if (news != null && news.text == null)
        {
          ShowProgressDialog(getResources().getString(R.string.Loading_news_wait_please));
          NewsView.this.callMethodInThread(null, new AbstractActivity.Methods()
          {
            @Override
            public String method() throws ApiException
            {
              // Fetches the body inside the method given to callMethodInThread, then posts the
              // adapter refresh to the UI thread, because Android views may only be changed there.
              news.text = getService().getApi().getNewsText(news.getNews().getUIN(), news.getNews().getProviderURL()).getText();
              NewsView.this.runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  _adapter.notifyDataSetChanged();
                }
              });
              return null;
            }
          });
        }
      }

      public void onNothingSelected(AdapterView<?> arg0)
      {
      }
    });
  }

  /**
   * Sets the body of the item at pos directly. The gallery shows it on its next adapter refresh.
   */
  public void setNewsText(int pos, String text)
  {
    ((NewsData) _adapter.getItem(pos)).text = text;
  }
}
