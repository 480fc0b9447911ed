package unnamed;

/** Stand-in for the in-app billing helper's Base64 decoder exception: the input is not Base64. */
public class Base64DecodeException extends Exception {

    public Base64DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
