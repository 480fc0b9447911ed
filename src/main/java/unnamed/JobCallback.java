/*
 * Handles int job commands, and job completion with a reschedule flag.
 */
package unnamed;

import android.app.job.JobParameters;

public interface JobCallback {
    boolean handleCommand(int jobCommand);

    void onJobComplete(JobParameters jobParameters, boolean reschedule);
}
