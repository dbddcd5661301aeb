package cytalor.api.interfaces;

import java.util.EventListener;

/**
 * 
 * API Listener
 *
 */
public interface ApiListener extends EventListener
{
  /**
   * Callback that carries one BinaryBetsCount: the open call and put bet counts for one pair,
   * split by intraday, daily, weekly and monthly expiry. The object has the same type as the
   * entries returned by Api.getBinaryOpenBetsCount(), so a listener that caches that list can find
   * the matching entry with getBinaryBetsCount(bb.getID()). ApiListener declares no default
   * methods, so every implementer must define this method even if it ignores it. Adding or
   * renaming a method here breaks every existing listener class.
   */
  public void betsChanged(BinaryBetsCount bb);
  
  /**
   * Notification callback method that is called everytime an account(s) is/are deleted from 
   * the accounts list
   * 
   *  @param acc - the old account value
   */
  public void deleteAccount(Account acc);
  
  /**
   * delete binary option celection
   * 
   * @param option
   */
  public void deleteBinaryOption(BinaryOption option);
  
  /**
   * delete break interval
   * 
   * @param interval
   */
  public void deleteBreakInterval(BreakInterval interval);
  
  /**
   * Notification callback method that is called everytime an order(s) is/are deleted from the orders list
   * characterizing the user
   * 
   * @param order - the old order value
   */
  public void deleteOrder(Order order);
  
  /**
   * Notification callback method that is called everytime an key currency pair(s) is/are deleted 
   * from the key currency pair list characterizing the user
   * 
   * @param pair - the old key pair value
   */
  public void deletePair(Pair pair);
  
  /**
   * Notification callback method that is called everytime an trade(s) is/are deleted from the trade list
   * characterizing the user
   * 
   * @param trade - the trade value that was removed
   */
  public void deleteTrade(Trade trade);

  /**
   * notify user about enquity warning
   * @param ew - equity warning message
   */
  public void equityWarning(EquityWarning ew);

  /**
   * determine an error from server
   * 
   * @param data
   */
  public void errorMessage(ErrorData data);

  /**
   * Feed status callback method that is called when the Entry status was changed
   * 
   * @param status - the new status value
   *    One of the:
   *    <ul>
   *      <li><code>0</code> signifies RELEASE
   *      <li><code>1</code> signifies IDS
   *      <li><code>255</code> signifies FINALISED
   *    </ul>
   */
  public void feedStatusChange(int status);

  /**
   * logon callback method that is called everytime new user logged in
   * 
   * @param address - address
   */
  public void logon(String address);

  /**
   * margin call notification
   * 
   * @param message
   */
  public void marginCallMessage(MarginCallMessage message);

  /**
   * Notification callback method that is called everytime new account(s) is/are added to the accounts list
   * 
   * @param account - the new account value
   */
  public void newAccount(Account account);

  /**
   * new binary option
   * 
   * @param option
   */
  public void newBinaryOption(BinaryOption option);
  
  /**
   * new break interval
   * 
   * @param interval
   */
  public void newBreakInterval(BreakInterval interval);

  /**
   * Notification callback method that is called everytime new order(s) is/are added to the orders list
   * characterizing the user
   * 
   * @param order - the new order value
   */
  public void newOrder(Order order);
  
  /**
   * Notification callback method that is called everytime new key currency pair(s) is/are added to the
   * key currency pair list characterizing the user
   * 
   * @param pair - the new key currency pair value
   */
  public void newPair(Pair pair);
  
  /**
   * Notification callback method that is called everytime new trade(s) is/are added to the trade list
   * characterizing the user
   * 
   * @param trade - the trade value being added
   */
  public void newTrade(Trade trade);
  
  /**
   * show news warning message
   */
  public void newsMessage();

  /**
   * new news message
   * 
   * @param news
   */
  public void newsMessage(News news);

  /**
   * 
   * @param reason
   */
  public void onLogoff(String reason);

  /**
   * partial order callback
   * 
   * @param order
   */
  public void partialOrder(PartialOrder order);

  /**
   * rules change callback method that is called when a rule is changed
   * 
   * @param rule      - rules param
   * 
   * @param value     - rules value
   */
  public void rulesChange(String rule, String value);

  /**
   * status change callback method that is called when the user status was changed from demo to real mode or vice
   * 
   * @param status - the new user status
   *    One of the:
   *    <ul>
   *      <li><code>1</code> signifies user is Demo
   *      <li><code>2</code> signifies user is Real
   *    </ul>
   */
  public void statusChange(int status);

  /**
   * text message notification
   * 
   * @param message
   */
  public void textMessage(TextMessage message);
  
  /**
   * Notification callback method that is called everytime account(s) is/are updated in the accounts list
   * 
   * @param newAcc  - the updated account value
   * @param oldAcc  - the old account value
   */
  public void updateAccount(Account newAcc, Account oldAcc);
  
  /**
   * update binary option
   * 
   * @param optionNew
   * @param optionOld
   */
  public void updateBinaryOption(BinaryOption optionNew, BinaryOption optionOld);
  
  /**
   * update break interval
   * 
   * @param intervalNew
   * @param intervalOld
   */  
  public void updateBreakInterval(BreakInterval intervalNew, BreakInterval intervalOld);

  /**
   * Notification callback method that is called everytime order(s) is/are updated in the orders list
   * characterizing the user
   * 
   * @param newOrder  - the updated order value
   * @param oldOrder  - the old order value
   */
  public void updateOrder(Order newOrder, Order oldOrder);
  
  /**
   * Notification callback method that is called everytime key currency pair(s) is/are updated in the
   * key currency pair list
   * 
   * @param newPair - the updated key currency pair value
   * @param oldPair - the old key currency pair value
   */
  public void updatePair(Pair newPair, Pair oldPair);

  /**
   * Notification callback method that is called everytime trade(s) is/are updated in the trade list
   * 
   * @param newTrade  - the updated trade value
   * @param oldTrade  - the old trade value
   */
  public void updateTrade(Trade newTrade, Trade oldTrade);
}
