/*
 * Shows a question with Accept and Decline buttons, built in code rather than from a layout. The
 * answer goes to a callback held in a static field, which must be set through setCallBack before
 * the activity starts. The first tap clears that field, closes the activity and then reports the
 * answer, so each stored callback hears at most one answer.
 */
package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up.ads.UPAdsSdk;

/**
 * Asks the user whether the ad networks may use privacy information, and tells the callback set
 * before it started.
 */
public class UPAccessPrivacyInfoNotifyActivity extends Activity {

    /**
     * Static so the callback set before launch reaches the instance Android creates. All instances
     * share it.
     */
    private static UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callBack;

    public static void setCallBack(UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callBack) {
        UPAccessPrivacyInfoNotifyActivity.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView question = new TextView(this);
        question.setText("May our ad partners use information about this device to show ads that suit you?");
        layout.addView(question);
        layout.addView(answer("Accept", true));
        layout.addView(answer("Decline", false));
        setContentView(layout);
    }

    /**
     * Builds one answer button. Both buttons share the click logic and differ only in the accepted
     * flag.
     */
    private Button answer(String text, final boolean accepted) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read and cleared before anything else, so a second tap, or
                // another instance, finds null and cannot report twice.
                UPAdsSdk.UPAccessPrivacyInfoStatusCallBack answered = callBack;
                callBack = null;
                // The finish is requested before the callback runs, so the activity closes even if
                // the callback throws.
                finish();
                // If no callback was set, a tap only closes the activity.
                if (answered != null) {
                    if (accepted) {
                        answered.onAccessPrivacyInfoAccepted();
                    } else {
                        // A Decline tap reports through onAccessPrivacyInfoDefined.
                        answered.onAccessPrivacyInfoDefined();
                    }
                }
            }
        });
        return button;
    }
}
