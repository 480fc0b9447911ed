/*
 * Final ObjectCallbackBase subclass that adds no members of its own.
 */
package unnamed;

public final class StatusResult extends ObjectCallbackBase {
}
