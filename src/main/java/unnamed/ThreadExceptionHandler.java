package unnamed;

/**
 * Logs uncaught exceptions of a named thread through the {@link ServiceContext}.
 */
public final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler
{
    //################/
    //   VARS         /
    //################/
    public final String threadName;
    public final ServiceContext owner;

    //###########/
    //  METHODS /
    //###########/
    public ThreadExceptionHandler(ServiceContext ownerIn, String threadNameIn)
    {
        owner = ownerIn;
        // The thread name must not be null. It tags every logged error.
        AppUtils.requireNonNull((Object) threadNameIn);
        threadName = threadNameIn;
    }

    /**
     * Synchronized on this handler, so exceptions from several threads sharing it are logged one
     * at a time.
     */
    @Override
    public synchronized void uncaughtException(Thread t, Throwable e)
    {
        // report the exception together with the thread name
        owner.getLogger().errors.log(this.threadName, e);
    }

}
