/*
 * An exception type carrying only a message, which is passed to the nxa constructor.
 */
package unnamed;

public final class MessageException extends nxa {
    public MessageException(String str) {
        super(str);
    }
}
