/*
 * Change-rate command of type 8 requiring the ID of the order to change, given via setOrder as
 * "order_for_change".
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IChangeLimitRateCommand;

class ChangeLimitRateCommand extends ChangeOrderRateCommand implements IChangeLimitRateCommand {
  public ChangeLimitRateCommand() {
    setCommandType(8);
    required("order_for_change");
  }

  public void setOrder(String orderID) {
    add("order_for_change", orderID);
  }
}
