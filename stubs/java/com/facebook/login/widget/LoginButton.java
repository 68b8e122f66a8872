// Stand-in for the Facebook SDK's LoginButton: a plain button whose click opens a
// dialog asking for a name and an e-mail in place of Facebook's sign-in page.
package com.facebook.login.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Continuar con Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignInDialog();
            }
        });
    }

    /**
     * The permissions are kept but never used, while the Facebook SDK asks the user to grant them
     * at sign-in.
     */
    public void setReadPermissions(String... permissions) {
        readPermissions = new ArrayList<>(Arrays.asList(permissions));
    }

    /**
     * The CallbackManager is ignored and the callback is called straight from the dialog's
     * buttons; the Facebook SDK instead routes the login activity's result through the manager.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void showSignInDialog() {
        Context context = getContext();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        final EditText nameText = new EditText(context);
        nameText.setHint("Nombre");
        nameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(nameText);

        final EditText emailText = new EditText(context);
        emailText.setHint("E-mail");
        emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailText);

        new AlertDialog.Builder(context)
                .setTitle("Facebook")
                .setView(layout)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback == null) {
                            return;
                        }
                        String name = nameText.getText().toString().trim();
                        String email = emailText.getText().toString().trim();
                        if (email.isEmpty()) {
                            callback.onError(new FacebookException("Ingrese su e-mail"));
                        } else {
                            callback.onSuccess(new LoginResult(new AccessToken(name, email)));
                        }
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }
}
