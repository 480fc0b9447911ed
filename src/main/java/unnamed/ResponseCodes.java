package unnamed;

/**
 * The response codes of the in-app billing service (0 to 8) and of the billing helper itself
 * (-1000 and below), with the text IabResult shows for them.
 */
public class ResponseCodes {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_ALREADY_OWNED = 7;

    public static final int HELPER_REMOTE_EXCEPTION = -1001;
    public static final int HELPER_BAD_RESPONSE = -1002;
    public static final int HELPER_VERIFICATION_FAILED = -1003;
    public static final int HELPER_USER_CANCELLED = -1005;
    public static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String[] SERVICE_MESSAGES = {
            "OK", "User canceled", "Unknown", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"
    };

    public static final String[] HELPER_MESSAGES = {
            "Error", "Remote exception", "Bad response", "Purchase signature verification failed",
            "Send intent failed", "User cancelled", "Unknown purchase response", "Missing token",
            "Unknown error", "Subscriptions not available", "Invalid consumption attempt"
    };

    /** The text of a code, or "code:Unknown" for one outside both tables. */
    public static String describe(int code) {
        if (code <= -1000) {
            int index = -1000 - code;
            if (index < HELPER_MESSAGES.length) return HELPER_MESSAGES[index];
        } else if (code >= 0 && code < SERVICE_MESSAGES.length) {
            return SERVICE_MESSAGES[code];
        }
        return code + ":Unknown";
    }
}
