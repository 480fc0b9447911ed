/*
 * Runnable that holds a request and its two listeners. When run, it passes the request's id and
 * data plus both listeners to the target's execute, so the call can be queued and performed later
 * on whichever thread runs it.
 */
package unnamed;

public class DeferredCall implements Runnable {
        public final RequestExecutor.Request request;
        public final RequestExecutor target;
        public final RequestExecutor.SuccessListener onSuccess;
        public final RequestExecutor.ErrorListener onError;

        public DeferredCall(RequestExecutor.Request request, RequestExecutor target, RequestExecutor.SuccessListener onSuccess, RequestExecutor.ErrorListener onError) {
            this.request = request;
            this.target = target;
            this.onSuccess = onSuccess;
            this.onError = onError;
        }

        @Override
        public void run() {
            target.execute(request.id, request.data, onSuccess, onError);
        }
    }
