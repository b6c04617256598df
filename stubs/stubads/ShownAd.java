package stubads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-ins for the ad networks' SDKs, which cannot be had here: what they share. A
 * shown ad is a dialog on the Activity with the ad (tapping it is a click) and a Close button; a
 * network has no ad to fill the ids in {@link #UNFILLED}.
 */
public final class ShownAd {

    /** Placement, spot or code ids the stand-in networks have no ad for. */
    public static final Set<String> UNFILLED = ConcurrentHashMap.newKeySet();

    private ShownAd() {
    }

    public static Dialog show(Activity activity, String label, final Runnable onClick, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button ad = new Button(activity);
        ad.setText("Ad " + label);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.run();
            }
        });
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onClose.run();
            }
        });
        layout.addView(ad);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }
}
