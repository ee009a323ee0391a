package net.fenrelix.answer.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Common base for the app's activities.
 */
public class BaseActivity extends FragmentActivity {
}
