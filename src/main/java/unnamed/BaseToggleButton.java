package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * ToggleButton base of MaterialToggleButton: debugMode turns on its size logging, sizeChanged
 * records that the button was resized after creation.
 */
public class BaseToggleButton extends ToggleButton {
    public boolean debugMode;
    public boolean sizeChanged;

    public BaseToggleButton(Context context) {
        super(context);
    }

    public BaseToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BaseToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
