// Stand-in for the StateButton widget library (deadline.statebutton), which no registry serves.
// A Button whose background is a StateListDrawable of the normal, pressed and disabled colours set on it.
package deadline.statebutton;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class StateButton extends AppCompatButton {

    private final ColorDrawable mNormalBackground = new ColorDrawable();
    private final ColorDrawable mPressedBackground = new ColorDrawable();
    private final ColorDrawable mUnableBackground = new ColorDrawable();

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalBackgroundColor(int color) {
        mNormalBackground.setColor(color);
        updateBackground();
    }

    public void setPressedBackgroundColor(int color) {
        mPressedBackground.setColor(color);
        updateBackground();
    }

    public void setUnableBackgroundColor(int color) {
        mUnableBackground.setColor(color);
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{-android.R.attr.state_enabled}, mUnableBackground);
        background.addState(new int[]{android.R.attr.state_pressed}, mPressedBackground);
        background.addState(new int[]{}, mNormalBackground);
        setBackground(background);
    }
}
