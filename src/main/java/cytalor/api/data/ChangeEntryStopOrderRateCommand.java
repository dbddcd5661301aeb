/*
 * Change-rate command of type 2 that needs the ID of the order to change, passed through setOrder
 * under "order_for_change".
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeEntryStopOrderRateCommand;

class ChangeEntryStopOrderRateCommand extends ChangeOrderRateCommand implements IChangeEntryStopOrderRateCommand {
  public ChangeEntryStopOrderRateCommand() {
    setCommandType(2);
    required("order_for_change");
  }

  public void setOrder(String orderID) {
    add("order_for_change", orderID);
  }

}
