/*
 * Wraps one News as a list row. The constructor turns the headline, time and provider into display
 * strings once. getView binds those strings to a row view that may be recycled, and the row's
 * holder remembers which item it shows. isShown compares that remembered id with this item's id,
 * and compareTo orders items by time.
 */
package cytalor.trader.viewers.news_list;

import cytalor.api.interfaces.News;
import cytalor.api.interfaces.Pair;
import cytalor.trader.R;
import cytalor.trader.viewers.cmn.AbstractData;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsListsItemData extends AbstractData
{
  protected final Context _context;
  protected final Date date;
  protected final String titleText;
  protected final String dateText;
  protected final News _news;
  protected final String id;

  public NewsListsItemData(final Context context, News news)
  {
    _context = context;
    _news = news;
    // The identity key that isShown checks and that NewsView rebuilds to find the current article.
    // For example, provider URL feed and UIN 42 give feed\42.
    id = news.getProviderURL() + "\\" + news.getUIN();
    date = news.getTime();
    titleText = news.getHeadLine();
    // Formatted once as month/day/year with a 12-hour clock and AM/PM marker, using the default
    // locale and time zone, followed by the provider name.
    dateText = new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(date) + " | " + news.getProviderName();
  }

  @Override
  public void update()
  {
  }

  @Override
  public boolean updateOnPair(Pair pair)
  {
    // Always returns false: nothing in this row is recomputed from a pair.
    return false;
  }

  protected static class ViewHolder
  {
    public String id;
    public TextView titleText;
    TextView dateText;
  }

  @Override
  public boolean isShown()
  {
    // True only if the row this item last bound still carries this item's id. A row that was
    // recycled and rebound to another item fails the check.
    return _view != null ? id.equals(((ViewHolder) _view.getTag()).id) : false;
  }

  @Override
  public View getView(View convertView)
  {
    ViewHolder viewHolder;
    if (convertView == null)
    {
      convertView = View.inflate(_context, R.layout.news_list_item, null);
      viewHolder = new ViewHolder();
      viewHolder.titleText = (TextView) convertView.findViewById(R.id.NewsTittle);
      viewHolder.dateText = (TextView) convertView.findViewById(R.id.NewsDate);
      convertView.setTag(viewHolder);
    }
    else
      viewHolder = (ViewHolder) convertView.getTag();
    viewHolder.id = id;
    viewHolder.titleText.setText(titleText);
    viewHolder.dateText.setText(dateText);
    _view = convertView;
    return convertView;
  }

  public Date getDate()
  {
    return date;
  }

  public News getNews()
  {
    return _news;
  }

  @Override
  public String getID()
  {
    return id;
  }

  // newest first
  public int compareTo(Object object)
  {
    return ((NewsListsItemData) object).getDate().compareTo(getDate());
  }
}
