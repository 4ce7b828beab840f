// Stand-in for LolliPin (com.github.orangegangsters:lollipin, not served here): the PIN screen. It shows
// a PIN field and an OK button; OK hands the PIN to the lock's callback (onSetPasscode for
// ENABLE_PINLOCK, onCheckPasscode otherwise) and finishes with RESULT_OK once it is accepted.
package com.github.orangegangsters.lollipin.lib.managers;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public abstract class AppLockActivity extends Activity {
    protected EditText pinField;
    protected Button okButton;
    protected int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pinField = new EditText(this);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setHint("PIN");
        pinField.setTag("pin");
        okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setTag("ok");
        okButton.setOnClickListener(v -> onPinEntered(pinField.getText().toString()));
        layout.addView(pinField);
        layout.addView(okButton);
        setContentView(layout);
    }

    protected void onPinEntered(String pin) {
        AppLock lock = LockManager.getInstance().getAppLock();
        boolean accepted = type == AppLock.ENABLE_PINLOCK
                ? lock.callback.onSetPasscode(pin) : lock.callback.onCheckPasscode(pin);
        pinField.setText("");
        if (accepted) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
