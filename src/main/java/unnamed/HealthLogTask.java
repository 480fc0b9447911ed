/*
 * A deferred task that logs one health event. The constructor captures the host and event data,
 * and a() passes them to logHealthData on the result of ZAa.c(host), with each value wrapped in a
 * new RN.
 */
package unnamed;

public final class HealthLogTask extends ZAa.a {
	public final ZAa host;
	public final int eventCode;
	public final String eventName;
	public final Object valueA, valueB, valueC;

	public HealthLogTask(ZAa host, boolean flag, int eventCode, String eventName, Object valueA, Object valueB, Object valueC) {
		// The superclass is an inner class of ZAa, so its constructor is invoked through the host
		// instance.
		host.super(false);
		this.host = host;
		// the event code is fixed and the two extra values are always empty
		this.eventCode = 5;
		this.eventName = eventName;
		this.valueA = valueA;
		this.valueB = null;
		this.valueC = null;
	}

	@Override
	public final void a() {
		ZAa.c(host).logHealthData(eventCode, eventName, new RN<Object>(valueA), new RN<Object>(valueB), new RN<Object>(valueC));
	}
}
