package unnamed;

/**
 * Queues its load callbacks on the CallbackQueue at most once, however many times startLoading is
 * called.
 */
public final class AsyncInitializer extends CallbackQueue<SubscriptionApi> {
   public boolean started;
   public final SubscriptionSource source;
   public final Object lock = new Object();

   public AsyncInitializer(SubscriptionSource source) {
      this.source = source;
   }

   public final void startLoading() {
      synchronized(this.lock) {
         // Check and set share the lock, so among concurrent callers only the first queues. The
         // start pair is added before the loaded pair.
         if(this.started) {
            return;
         }

         this.started = true;
         this.addCallbacks(new StartLoadingCallback(this), new NoOpFailureCallback());
         this.addCallbacks(new LoadedCallback(this), new LoadFailedCallback(this));
      }

   }
}
