/*
 * Change-rate command of type 3 that needs the ID of the order to change, passed through setOrder
 * under "order_for_change".
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeEntryLimitOrderRateCommand;

class ChangeEntryLimitOrderRateCommand extends ChangeOrderRateCommand implements IChangeEntryLimitOrderRateCommand {
  public ChangeEntryLimitOrderRateCommand() {
    setCommandType(3);
    required("order_for_change");
  }

  public void setOrder(String orderID) {
    add("order_for_change", orderID);
  }

}
