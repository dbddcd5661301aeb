/*
 * Provides a search bar for the instruments list: a one-line text field, then a down arrow and an
 * up arrow button. Submitting the field's search action calls find, which asks each group of the
 * owner's list for matching items and gathers them into searchResult. The arrow buttons then move
 * a cursor through those matches, wrapping at either end, and toNextSearchResult scrolls the list
 * to the current one. The query, cursor and result list are state shared by these methods: find
 * resets all three, and the buttons only move the cursor.
 */
package cytalor.trader.viewers.instruments;

import cytalor.trader.R;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class SearchPanel extends LinearLayout implements View.OnClickListener
{
  EditText text;
  ImageButton prevBtn;
  ImageButton nextBtn;
  InstrumentsView context;
  /**
   * Index into searchResult of the match being shown. find sets it to 0, and onClick keeps it
   * within 0..size-1.
   */
  int curSearchPos = 0;
  /**
   * The last submitted query. It is written back into the field whenever a match is shown or the
   * field is tapped.
   */
  String searchString = "";
  List<InstrumentItem> searchResult;

  public SearchPanel(final InstrumentsView _context)
  {
    super(_context);
    context = _context;
    this.searchResult = new LinkedList<InstrumentItem>();
    setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    text = new EditText(context);
    nextBtn = new ImageButton(context);
    prevBtn = new ImageButton(context);
    setGravity(Gravity.CENTER_VERTICAL);
    setBackgroundResource(R.drawable.navigation_bar_bg);
    text.setSingleLine();
    // Weight 1 lets the field take whatever width the two arrow buttons leave over.
    text.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
    text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    nextBtn.setImageResource(android.R.drawable.arrow_down_float);
    prevBtn.setImageResource(android.R.drawable.arrow_up_float);
    addView(text);
    addView(nextBtn);
    addView(prevBtn);
    nextBtn.setOnClickListener(this);
    prevBtn.setOnClickListener(this);
    text.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
          find(v.getText().toString());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Returning false leaves the action to default handling. The keyboard is hidden for any
        // editor action, not only for search.
        return false;
      }
    });
    text.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Tapping the field restores the last query and expands every group, so matches can be
        // browsed by hand.
        text.setText(searchString);
        for (ListLayout.Group g : context.list.groups)
          context.list.expandGroup(g.getId());
      }
    });
  }

  public SearchPanel(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  void toNextSearchResult()
  {
    text.setText(searchString);
    // Clears group highlighting, then marks the current match selected and moves the list
    // selection to it, passing its group id and item id as the group and child positions.
    for (ListLayout.Group group : context.list.groups)
      group.setHighlited(false);
    searchResult.get(curSearchPos).setSelected(true);
    // collapse and re-expand the group so the newly selected match is redrawn
    context.list.collapseGroup(searchResult.get(curSearchPos).getListGroupId());
    context.list.expandGroup(searchResult.get(curSearchPos).getListGroupId());
    context.list.setSelectedGroup(searchResult.get(curSearchPos).getListGroupId());
    context.list.setSelectedChild(searchResult.get(curSearchPos).getListGroupId(), searchResult.get(curSearchPos)
        .getItemId(), true);
  }

  @Override
  public void onClick(View v)
  {
    if (searchResult.size() != 0)
    {
      if (v.equals(nextBtn))
      {
        // Wraps around: with 3 matches, next from index 2 goes to 0, and previous from index 0
        // goes to 2.
        if (curSearchPos < searchResult.size() - 1)
          ++curSearchPos;
        else
          curSearchPos = 0;
      }
      else if (v.equals(prevBtn))
      {
        if (curSearchPos > 0)
          --curSearchPos;
        else
          curSearchPos = searchResult.size() - 1;
      }
      // While the result list is empty (no query yet, an empty query or no hits), both buttons do
      // nothing.
      toNextSearchResult();
    }
  }

  /**
   * Replaces the result list rather than clearing it, so a failed or empty query leaves no matches
   * from before. An empty string skips the search entirely. Matches are collected group by group
   * in list order, and the first one is shown at once.
   */
  private void find(String _text)
  {
    for (ListLayout.Group g : context.list.groups)
      g.setHighlited(false);
    curSearchPos = 0;
    searchString = _text;
    searchResult = new LinkedList<InstrumentItem>();
    if (_text.length() != 0)
    {
      for (ListLayout.Group g : context.list.groups)
        searchResult.addAll(g.findItem(searchString));
      if (searchResult.size() == 0)
      {
        new AlertDialog.Builder(context).setTitle(R.string.Search).setMessage(R.string.No_matches_were_found)
            .setPositiveButton(R.string.OK, null).create().show();
      }
      else
        toNextSearchResult();
    }
  }
}
