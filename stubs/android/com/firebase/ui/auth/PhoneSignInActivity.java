// Stand-in for FirebaseUI Auth's sign-in screen: takes a phone number and signs it in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Finishes with RESULT_OK once a number is signed in; Back leaves it with RESULT_CANCELED, as any
 * activity does. Views: title android.R.id.title, number android.R.id.edit, button android.R.id.button1.
 */
public class PhoneSignInActivity extends Activity {
    private EditText mPhoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText("Sign in with your phone number");
        title.setTextSize(20);
        layout.addView(title);

        mPhoneView = new EditText(this);
        mPhoneView.setId(android.R.id.edit);
        mPhoneView.setHint("Phone number");
        mPhoneView.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(mPhoneView);

        Button signInButton = new Button(this);
        signInButton.setId(android.R.id.button1);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signInButton);
        setContentView(layout);
    }

    private void signIn() {
        // Spaces, dashes, dots and brackets are dropped, so one phone always gives the same user.
        String phoneNumber = mPhoneView.getText().toString().replaceAll("[\\s\\-.()]", "");
        if (phoneNumber.isEmpty()) {
            mPhoneView.setError("Enter your phone number");
            return;
        }
        FirebaseAuth.getInstance().signInWithPhoneNumber(phoneNumber);
        setResult(RESULT_OK);
        finish();
    }
}
