/*
 * Gallery that can switch off fling paging and the interception of child touches. It also sends
 * mostly vertical drags to the scroll view of a selected news page instead of moving the gallery.
 */
package cytalor.trader.viewers;

import cytalor.trader.viewers.news.NewsData;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ScrollGalleryView extends Gallery{
    
    boolean isFling = false;
    boolean isScroll = true;

    public ScrollGalleryView(Context context) {
        super(context);
    }
    
    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ScrollGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
        boolean result;
        
        // When the selected item holds a NewsData.ViewHolder and the drag is more vertical than
        // horizontal, its scroll view moves instead of the gallery. For example, distanceX 3 and
        // distanceY 20 scroll the page down by 20 pixels; otherwise the Gallery handles the drag.
        if (this.getSelectedView().getTag() != null 
                && this.getSelectedView().getTag() instanceof NewsData.ViewHolder) {
            if (Math.abs(distanceX) < Math.abs(distanceY)) {
                ((NewsData.ViewHolder) this.getSelectedView().getTag()).scroll.scrollBy(0, (int) distanceY);
                result = false;
            } else {
                result = super.onScroll(e1, e2, distanceX, distanceY);
            }
        } else {
            result = super.onScroll(e1, e2, distanceX, distanceY);
        }
        return result;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
        // Gallery's own fling handling is never called, so a fling never changes the page; the
        // flag only decides whether the event is reported as consumed.
        return isFling;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e){
        // While scrolling is enabled, the gallery takes every touch event from its children;
        // disabling it lets the children handle touches.
        return isScroll;
    }
    
    public void setFlingEnabled(boolean isFling){
        this.isFling = isFling;
    }
    
    public void setScrollEnabled(boolean isScroll){
        this.isScroll = isScroll;
    }
}
