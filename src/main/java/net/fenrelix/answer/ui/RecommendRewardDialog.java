/*
 * Shows a full-screen dialog displaying a reward amount string. Close only dismisses. Cash-out
 * dismisses, hides the native layer through CocosBridge and asks the Cocos side to open its
 * "withdraw" page.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.fenrelix.bridge.CocosBridge;
import net.fenrelix.core.R;

public class RecommendRewardDialog extends Dialog {

    /**
     * Shown as given in re_amount; no formatting or currency sign is added here.
     */
    String amount;

    public RecommendRewardDialog(Context context, String amount) {
        super(context, R.style.CustomDialog);
        this.amount = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend_reward);
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sets full-screen size after super.show, which has created the content by then. Unlike the
     * other dialog, gravity is left as the style sets it.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wl);
    }

    private void initView() {
        findViewById(R.id.re_close).setOnClickListener(view -> {
            dismiss();
        });
        // Dismisses before handing control to the Cocos page, so the dialog is gone when the
        // withdraw page appears.
        findViewById(R.id.re_cashout).setOnClickListener(view -> {
            dismiss();
            CocosBridge.hideNative();
            CocosBridge.jsCallJumpToPage("withdraw");
        });
        ((TextView) findViewById(R.id.re_amount)).setText(amount);
    }
}
