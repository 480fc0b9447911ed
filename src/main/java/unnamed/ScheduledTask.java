package unnamed;

/** Posts the applier call on the {@link MainHandler} after the configured delay. */
public final class ScheduledTask implements DeferredTask {
  public final BundleHolder state;

  public ScheduledTask(BundleHolder state) {
    this.state = state;
  }

  @Override
  public final void execute() {
    // The state is read when execute runs, so later changes to it do not affect the posted call.
    final Applier applier = state.first;
    final Projector projector = state.second;
    final ProjectionRequest request = state.third;

    MainHandler.handler.postDelayed(() -> applier.apply(projector, request),
        SchedulingConfig.delayMillis);
  }
}
