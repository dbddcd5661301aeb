package cytalor.api.interfaces;

import java.util.Enumeration;

/**
 * binary bets count list interface
 */
public interface BinaryBetsCountList {
  
  /**
   * get elem by bet count id
   * 
   * @param id
   */
  public BinaryBetsCount getBinaryBetsCount(String id);

  /**
   * get items count
   * 
   * @return items count
   */
  public int getCount();

  /**
   * get elem enumeration
   * 
   * @return iterator
   */
  public Enumeration getEnumeration();
}
