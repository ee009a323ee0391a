/*
 * Shows an image captcha for one scene and checks the typed answer with the server. onCreate binds
 * the views and loads the first image. A tap on the image or a failed check loads a new one; a
 * passed check calls the listener and dismisses. The scene given to the constructor goes with
 * every get and verify call, so the image and its check belong to the same scene.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.Captcha;
import net.fenrelix.luckycalendar.api.model.IDataBack;

/**
 * Image captcha for a scene: shows the server's image, sends the typed code for verification and
 * calls the listener once it passes. Tapping the image loads a new one.
 */
public class CaptchaDialog extends Dialog {

    public interface OnCaptchaListener {
        void onSuccess();
    }

    private final String scene;
    private OnCaptchaListener listener;
    private ImageView image;
    private EditText input;
    private TextView error;

    public CaptchaDialog(Context context, String scene) {
        super(context, R.style.CustomDialog);
        this.scene = scene;
    }

    public void setCaptchaListener(OnCaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_captcha);
        image = findViewById(R.id.captcha_image);
        input = findViewById(R.id.captcha_input);
        error = findViewById(R.id.captcha_error);
        // Each tap asks for a new image; the old one stays shown until the reply arrives.
        image.setOnClickListener(v -> loadCaptcha());
        findViewById(R.id.captcha_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.captcha_confirm).setOnClickListener(v -> verify());
        loadCaptcha();
    }

    private void loadCaptcha() {
        TGClient.captchaGet(scene, new IDataBack<Captcha>() {
            @Override
            public void onSuccess(Captcha data) {
                // A reply without an image leaves the current image in place.
                if (data == null || data.image == null) return;
                // The image is a data URL: "data:image/png;base64,<payload>".
                String base64 = data.image.substring(data.image.indexOf(',') + 1);
                // If the string has no comma, indexOf gives -1 and the whole string is decoded.
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which clears the
                // ImageView.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                image.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(Throwable throwable, int code, String message) {
                // The server's message goes into the error line; the previous image stays.
                error.setText(message);
            }
        });
    }

    private void verify() {
        // Only trimmed; an empty code is still sent and the server decides.
        String code = input.getText().toString().trim();
        TGClient.captchaVerify(scene, code, new IDataBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The listener is optional; the dialog dismisses either way.
                if (listener != null) listener.onSuccess();
                dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, int code, String message) {
                error.setText(message);
                // After a wrong answer a fresh image is loaded, so the next attempt is against a
                // new captcha.
                loadCaptcha();
            }
        });
    }
}
