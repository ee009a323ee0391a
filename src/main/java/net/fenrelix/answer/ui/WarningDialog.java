/*
 * Shows a title and message fixed at construction, with a confirm listener that can be set any
 * time before the click. The listener's return value decides whether confirm closes the dialog.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import net.fenrelix.core.R;

/**
 * Notice with a title, a message and a confirm button. Confirm dismisses unless the listener
 * returns false.
 */
public class WarningDialog extends Dialog {

    /**
     * Return true to close the dialog, false to keep it open.
     */
    public interface OnConfirmListener {
        boolean onConfirm();
    }

    private final String title;
    private final String msg;
    /**
     * While null, confirm always dismisses.
     */
    private OnConfirmListener listener;

    public WarningDialog(Context context, String title, String msg) {
        super(context, R.style.CustomDialog);
        this.title = title;
        this.msg = msg;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning);
        ((TextView) findViewById(R.id.warning_title)).setText(title);
        ((TextView) findViewById(R.id.warning_msg)).setText(msg);
        findViewById(R.id.warning_confirm).setOnClickListener(v -> {
            // Short-circuit: with no listener it dismisses without calling anything; otherwise the
            // listener runs first and its result decides.
            if (listener == null || listener.onConfirm()) dismiss();
        });
    }
}
