package unnamed;

/** Stand-in for Google Analytics v4's HitBuilders.EventBuilder. */
public class AnalyticsEventBuilder extends AnalyticsHitBuilder<AnalyticsEventBuilder> {

    public AnalyticsEventBuilder() {
        set("&t", "event");
    }
}
