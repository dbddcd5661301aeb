/*
 * Holds one order's display values and copies them into a recycled list row on the orders screen.
 * The constructor caches what it treats as fixed for the order (pair name, side text and icon,
 * margin-call flag) and then calls update() for the values that can change. getView only copies
 * these cached values into the row's ViewHolder, so update() has to run before a redraw for new
 * order values to appear. Rows are ordered through compareTo by the owning OrdersView's sort mode,
 * and isShown checks that the row this object last drew still belongs to it.
 */
package cytalor.trader.viewers.orders;

import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.trader.GuiUtils;
import cytalor.trader.R;
import cytalor.trader.viewers.cmn.AbstractData;
import cytalor.trader.viewers.widgets.ProximityView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class OrderData extends AbstractData {

    /**
     * The constructor casts the given Context to OrdersView, so it throws ClassCastException for
     * any other Context; compareTo and getView both use this reference.
     */
    private final OrdersView context;
    private final Order _order;
    private String orderPair;
    private String orderRate;
    private String orderSide;
    private int orderSideImage;
    private String orderType;
    private String orderAmount;
    private double proximity;
    private boolean isMarginCall;


    public OrderData(Context _context, Order order){
        context = (OrdersView) _context;
        _order = order;
        orderPair = _order.getPair().getShortName();
        orderSide = _context.getResources().getString(GuiUtils.buySellToString(_order.getBuySell()));
        // A getBuySell() value of 1 picks the sell icon and any other value picks the buy icon.
        orderSideImage = order.getBuySell() == 1 ? R.drawable.sell : R.drawable.buy;
        // order type 0 is a margin call order
        isMarginCall = _order.getOrderType() == 0;
        update();
    }       

    /**
     * Re-reads the fields that can change from the order; getView never reads the order for these,
     * so a later change appears only after update() and a redraw.
     */
    public void update(){
        orderType = _order.getStringOrderType();
        proximity = _order.getProximity();
        // A rate of zero or less leaves the rate cell empty instead of showing the formatted rate.
        orderRate = _order.getRate() > 0 ? _order.getRateString() : "";
        orderAmount = _order.getStringAmount();
    }

	public Order getOrder() {
		return _order;
	}
	
	@Override
	public String getID(){
		return _order.getID();
	}

    @Override
	public boolean updateOnPair(Pair pair) {
    	return _order.getPair().getID().equals(pair.getID());
    }
    
	@Override
	public int compareTo(Object another) {
		if(this == another) return 0;
		Order o2 = ((OrderData)another).getOrder();
		return context.getSortOrder() == 0 ? Double.compare(getOrder().getProximity(), o2.getProximity()) :
			   getOrder().getOrderTime().compareTo(o2.getOrderTime());
	}
	
	@Override
	public boolean isShown(){
		// Rows are recycled between items, so the row last drawn here may now carry another
		// order's id; this returns true only while the row's tag still holds this order's id.
		return getID().equals(((ViewHolder)_view.getTag()).id);
	}
	
    @Override
    public View getView(View convertView) {
    	ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once into a ViewHolder stored as
        // the tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.orders_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.orderRate = (TextView) convertView.findViewById(R.id.OrdRate);
            viewHolder.orderPair = (TextView) convertView.findViewById(R.id.OrdPair);
            viewHolder.orderSide = (TextView) convertView.findViewById(R.id.OrdSide);
            viewHolder.orderType = (TextView) convertView.findViewById(R.id.OrdType);
            viewHolder.orderAmount = (TextView) convertView.findViewById(R.id.OrdAmount);
            viewHolder.proximityLayout = (ProximityView) convertView.findViewById(R.id.ProximityLayout);
            viewHolder.orderSideImage = (ImageView) convertView.findViewById(R.id.OrdSideImage);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder)convertView.getTag();
        }
        
        // Stamps the row with this order's id, which isShown compares against later.
        viewHolder.id = getID();
        viewHolder.orderPair.setText(orderPair);
        viewHolder.orderRate.setText(orderRate);
        viewHolder.orderSide.setText(orderSide);
        viewHolder.orderType.setText(orderType);
        viewHolder.orderAmount.setText(orderAmount);
        // Proximity is formatted with the pair's pip precision, read at draw time.
        viewHolder.proximityLayout.setProximity(proximity, _order.getPair().getPipsPrecision());
        viewHolder.orderSideImage.setImageResource(orderSideImage);
        // Both branches set the color, because a recycled row may still have the margin-call color
        // from an earlier order.
        if(isMarginCall)
        	convertView.setBackgroundColor(context.getResources().getColor(R.color.MarginCallOrder));
        else
            convertView.setBackgroundColor(context.getResources().getColor(R.color.Black));
        _view = convertView;
        return convertView;
    }
    
    /**
     * Per-row cache of the child views, plus the id of the order last drawn into that row.
     */
    private static class ViewHolder {
    	String id;
        TextView orderRate;
        TextView orderPair;
        TextView orderSide;
        TextView orderType;
        TextView orderAmount;
        ProximityView proximityLayout;
        ImageView   orderSideImage;
    }
}
