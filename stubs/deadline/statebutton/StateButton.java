/*
 * Stand-in for StateButton (deadline.statebutton), a button library whose colours follow its
 * pressed/enabled state, not served by any registry. The app only uses it as a Button; this plain
 * version is an ordinary Button.
 */
package deadline.statebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
