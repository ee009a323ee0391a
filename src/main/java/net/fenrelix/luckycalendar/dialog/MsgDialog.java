/*
 * Builds a message dialog with chained setters on the instance that create returns, then show()
 * adds it through the stored FragmentManager under a fixed tag. onCreateView fills the text from
 * the fields and wires confirm and cancel. onStart makes the window transparent and screen-wide.
 * Unlike cancel, confirm does not dismiss on its own once a listener is set.
 */
package net.fenrelix.luckycalendar.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.fenrelix.core.R;

/**
 * Message dialog with a confirm button and an optional cancel button. Confirm runs the listener
 * (the listener decides whether to dismiss); without a listener it just dismisses.
 */
public class MsgDialog extends DialogFragment {

    private FragmentManager fragmentManager;
    private boolean cancelOutside = true;
    /**
     * A null message shows as empty text.
     */
    private String msg;
    /**
     * Null keeps the button text from the layout.
     */
    private String confirmText;
    private boolean showCancel = true;
    /**
     * When set, the dialog stays open after confirm unless the listener dismisses it.
     */
    private View.OnClickListener confirmListener;

    public static MsgDialog create(FragmentManager manager) {
        MsgDialog dialog = new MsgDialog();
        dialog.fragmentManager = manager;
        return dialog;
    }

    public MsgDialog setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
        return this;
    }

    public MsgDialog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public MsgDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public MsgDialog showCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public MsgDialog setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public void show() {
        // Fixed tag, so every MsgDialog shares it.
        show(fragmentManager, "MsgDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_msg, container, false);
        ((TextView) v.findViewById(R.id.tv_msg)).setText(msg);
        TextView confirm = v.findViewById(R.id.btn_confirm);
        if (confirmText != null) confirm.setText(confirmText);
        confirm.setOnClickListener(view -> {
            if (confirmListener != null) {
                // The view passed on is the confirm button itself.
                confirmListener.onClick(view);
            } else {
                dismiss();
            }
        });
        View cancel = v.findViewById(R.id.btn_cancel);
        // GONE hides the button and frees its space as well.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Cancel always dismisses, whatever confirmListener does.
        cancel.setOnClickListener(view -> dismiss());
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only outside taps are governed here; the back key is not affected by this setting.
        getDialog().setCanceledOnTouchOutside(cancelOutside);
        Window window = getDialog().getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width with wrapped height; no gravity is set, so the window keeps its default
        // position.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
