/*
 * Forwards each click to UpdateTask.handleClick with the task given at construction, casting the
 * view to Button.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

public class ButtonClickListener implements View.OnClickListener {

    public final UpdateTask task;
    public ButtonClickListener(UpdateTask push) {
        task = push;
    }
    @Override
    public void onClick(View v) {
        UpdateTask.handleClick(task, (Button) v);
    }
}
