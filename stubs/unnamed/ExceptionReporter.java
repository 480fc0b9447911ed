package unnamed;

/**
 * Stand-in for Google Analytics v4's ExceptionReporter: as the default uncaught-exception handler
 * it sends a fatal exception hit through the tracker, then hands the exception to the handler it
 * replaced.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    public final AnalyticsTracker tracker;
    public final Thread.UncaughtExceptionHandler originalHandler;
    /** Writes the hit's description; null sends the exception's own text. */
    public ThrowableFormatter formatter;

    public ExceptionReporter(AnalyticsTracker tracker, Thread.UncaughtExceptionHandler originalHandler) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = formatter != null ? formatter.format(thread.getName(), throwable) : throwable.toString();
        tracker.send(new ExceptionTrackingBuilder().setFatal(true).set("&exd", description).build());
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
