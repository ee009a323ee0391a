/*
 * Builds a dialog fragment from a layout id and a view callback, set with chained setters on the
 * instance that create returns. show() adds it through the FragmentManager given to create.
 * onCreateView inflates the layout and hands it to the ViewListener, and onStart then sizes, dims
 * and places the window. The settings are kept only in instance fields, so they exist only on that
 * instance.
 */
package net.fenrelix.luckycalendar.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog fragment built with chained setters: inflates a given layout, hands it to a ViewListener,
 * and shows full width at the bottom or in the centre of the screen.
 */
public class BottomDialog extends DialogFragment {

    public interface ViewListener {
        void bindView(View v);
    }

    /**
     * Set only by create; show() depends on it.
     */
    private FragmentManager fragmentManager;
    private ViewListener viewListener;
    /**
     * Must be set before show, since onCreateView inflates it.
     */
    private int layoutRes;
    /**
     * Copied to the window's dimAmount: 0 means no dimming, 1 means fully dark.
     */
    private float dimAmount = 0.5f;
    private boolean cancelOutside = true;
    private boolean showOnBottom = true;
    /**
     * Tag used by show(); change it to tell several of these dialogs apart in the FragmentManager.
     */
    private String tag = "BottomDialog";

    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.fragmentManager = manager;
        return dialog;
    }

    public BottomDialog setViewListener(ViewListener listener) {
        this.viewListener = listener;
        return this;
    }

    public BottomDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BottomDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BottomDialog setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
        return this;
    }

    public BottomDialog setShowOnBottom(boolean showOnBottom) {
        this.showOnBottom = showOnBottom;
        return this;
    }

    public BottomDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public void show() {
        show(fragmentManager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar so the layout fills the dialog.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutRes, container, false);
        // bindView gets the inflated view before it is returned, so it is the place to find
        // children and set their listeners.
        if (viewListener != null) viewListener.bindView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, when the Dialog exists; false keeps taps outside from closing it.
        getDialog().setCanceledOnTouchOutside(cancelOutside);
        Window window = getDialog().getWindow();
        // Without a window only the outside-touch setting applies.
        if (window == null) return;
        // A transparent background drops the theme's insets so the layout can span the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dim flag makes the dimAmount below take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = dimAmount;
        // Screen width with wrapped height; showOnBottom picks the bottom edge, otherwise the
        // centre.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = showOnBottom ? Gravity.BOTTOM : Gravity.CENTER;
        window.setAttributes(lp);
    }
}
