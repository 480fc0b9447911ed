/*
 * Wraps an integer code; the message argument is accepted but not stored.
 */
package unnamed;

public class StatusCode {
    public final int code;

    public StatusCode(int code, String message) {
        this.code = code;
    }
}
