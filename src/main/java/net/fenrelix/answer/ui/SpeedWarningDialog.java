/*
 * Shows a one-button warning whose text is formatted with the given speed value. Confirm runs the
 * optional callback and then dismisses.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import net.fenrelix.core.R;

/**
 * Tells the user a speed-up tool was detected. Confirm runs the listener and dismisses.
 */
public class SpeedWarningDialog extends Dialog {

    /**
     * Passed as the format argument of speed_warning_msg.
     */
    private final int speed;
    private final Runnable listener;

    public SpeedWarningDialog(Context context, int speed, Runnable listener) {
        super(context, R.style.CustomDialog);
        this.speed = speed;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speed_warning);
        ((TextView) findViewById(R.id.speed_msg)).setText(getContext().getString(R.string.speed_warning_msg, speed));
        findViewById(R.id.speed_confirm).setOnClickListener(v -> {
            // The Runnable runs before dismiss; a null one just dismisses.
            if (listener != null) listener.run();
            dismiss();
        });
    }
}
