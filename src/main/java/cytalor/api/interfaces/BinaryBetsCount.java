package cytalor.api.interfaces;

/**
 * binary bets interface
 */
public interface BinaryBetsCount {

  /**
   * get daily call count
   * 
   * @return
   */
  public int getDailyCall();

  /**
   * get daily put
   * 
   * @return
   */
  public int getDailyPut();

  /**
   * get bb id
   * 
   * @return
   */
  public String getID();

  /**
   * get intraday call
   * 
   * @return
   */
  public int getIntradayCall();

  /**
   * get intraday put
   * 
   * @return
   */
  public int getIntradayPut();

  /**
   * get monthly call
   * 
   * @return
   */
  public int getMonthlyCall();

  /**
   * get monthly put
   * 
   * @return
   */
  public int getMonthlyPut();

  /**
   * get pair id
   * 
   * @return
   */
  public String getPairId();

  /**
   * get weekly call
   * 
   * @return
   */
  public int getWeeklyCall();

  /**
   * get weekly put
   * 
   * @return
   */
  public int getWeeklyPut();
}
