package unnamed;

/** A failed billing call, carrying its result. */
public class BillingException extends Exception {
    public final IabResult result;

    public BillingException(int response, String message) {
        this(new IabResult(response, message));
    }

    public BillingException(IabResult result) {
        super(result.message);
        this.result = result;
    }
}
