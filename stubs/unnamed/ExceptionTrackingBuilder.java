package unnamed;

/** Stand-in for Google Analytics v4's HitBuilders.ExceptionBuilder. */
public class ExceptionTrackingBuilder extends AnalyticsHitBuilder<ExceptionTrackingBuilder> {

    public ExceptionTrackingBuilder() {
        set("&t", "exception");
    }

    public ExceptionTrackingBuilder setFatal(boolean fatal) {
        return set("&exf", fatal ? "1" : "0");
    }
}
