/*
 * Holds one news article for the full-text gallery. The headline and id come from the list-item
 * base class, while text holds the article body, which NewsView fills in once it has been loaded.
 */
package cytalor.trader.viewers.news;

import cytalor.api.interfaces.News;
import cytalor.trader.R;
import cytalor.trader.viewers.news_list.NewsListsItemData;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class NewsData extends NewsListsItemData
{
  String text;

  public NewsData(final Context context, News news)
  {
    super(context, news);
  }

  @Override
  public View getView(View convertView)
  {
    ViewHolder viewHolder;
    if (convertView == null)
    {
      viewHolder = new ViewHolder();
      convertView = View.inflate(_context, R.layout.simple_data_layout, null);
      viewHolder.titleText = (TextView) convertView.findViewById(R.id.Header);
      viewHolder.text = (TextView) convertView.findViewById(R.id.DataView);
      viewHolder.scroll = convertView.findViewById(R.id.ScrollView);
      convertView.setTag(viewHolder);
    }
    else
      viewHolder = (ViewHolder) convertView.getTag();
    viewHolder.id = getID();
    viewHolder.titleText.setText(titleText);
    // The body is wrapped in a body element and rendered as HTML. Until text is set, only the
    // headline and id are bound here.
    if (text != null)
    {
      String text_ = "<body>" + text + "</body>";
      viewHolder.text.setText(Html.fromHtml(text_));
    }
    // Kept so that isShown can check whether this view still carries this item's id.
    _view = convertView;
    return convertView;
  }

  public class ViewHolder extends NewsListsItemData.ViewHolder
  {
    TextView text;
    public View scroll;
  }
}
