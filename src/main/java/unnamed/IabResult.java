/*
 * Wraps a response code with a message, filling a blank message from the code's description;
 * isFailure is true for any code other than 0.
 */
package unnamed;

public class IabResult {
    final public int responseCode;
    public final String message;


    /** RESULT: success or failure. */
    public IabResult(int response, String message) {
        responseCode = response;
        if (message == null || message.trim().length() == 0) {
            this.message = ResponseCodes.describe(responseCode);
        } else {
            // A given message keeps the description in brackets, so "x" becomes "x (response: " +
            // description + ")".
            this.message = StringUtils.concatBuilder(
                    message, " (response: ")
                    .append(ResponseCodes.describe(responseCode))
                    .append(")").toString();
        }
    }
    public boolean isFailure() {return !(responseCode == 0);}
    @Override
    public String toString() {return StringUtils.newBuilder("IabResult: ").append(message).toString();}}
