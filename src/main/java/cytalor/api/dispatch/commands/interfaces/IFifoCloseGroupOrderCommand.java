package cytalor.api.dispatch.commands.interfaces;

/**
 * Adds no members, giving the IFifoGroupOrderCommand setters a separate type for this command.
 */
public interface IFifoCloseGroupOrderCommand extends IFifoGroupOrderCommand {
}
