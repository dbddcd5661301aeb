/*
 * Empty marker type; BinaryOption extends it, so code can accept any option through this type.
 */
package cytalor.api.interfaces;

public interface Option {
}
