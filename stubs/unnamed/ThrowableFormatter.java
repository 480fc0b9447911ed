package unnamed;

/**
 * Stand-in for Google Analytics v4's ExceptionParser: turns an uncaught exception into the
 * description that the exception hit carries.
 */
public interface ThrowableFormatter {

    String format(String threadName, Throwable throwable);
}
