package unnamed;

/**
* Delivers a payload to the callback of a queue entry when run.
*/
public class CallbackRunnable5 implements Runnable {
 public final Payload message;
 public final CallbackQueue.Entry delegate;

 public CallbackRunnable5(CallbackQueue.Entry delegate, Payload message) {
     this.delegate = delegate;
     this.message = message;
 }

 /**
  * Delivers on whichever thread runs this. Both delegate and its callback must be non-null.
  */
 @Override
 public void run() {
     delegate.callback.deliver(message);
 }
}
