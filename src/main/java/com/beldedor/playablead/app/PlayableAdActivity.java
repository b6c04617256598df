/*
 * Shows one ad full screen. show parks the listener in a static field and starts the activity with
 * the tag and play type as extras. onCreate takes both, attaches the tag's scene from the
 * recommend manager with a close button, and reports display. onDestroy finishes the tag's load
 * and reports close.
 */
package com.beldedor.playablead.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.beldedor.playablead.business.recommend.RecommendManager;
import com.beldedor.playablead.scene.recommend.RecommendScene;

/**
 * Puts a tag's ready scene on screen, with a close button. Closing it finishes the tag's load,
 * which records the play and loads the next ad.
 */
public class PlayableAdActivity extends Activity {

    static final String EXTRA_TAG = "tag";
    static final String EXTRA_PLAY_TYPE = "playType";

    /** The listener of the ad being opened; one ad is shown at a time. */
    private static PlayableAdListener pendingListener;

    private PlayableAdListener listener;
    private String tag;
    private int playType;
    private RecommendScene scene;

    static void show(Context context, String tag, int playType, PlayableAdListener listener) {
        // A listener cannot travel in an Intent, so it waits here until onCreate picks it up and
        // clears the field.
        pendingListener = listener;
        Intent intent = new Intent(context, PlayableAdActivity.class)
                .putExtra(EXTRA_TAG, tag)
                .putExtra(EXTRA_PLAY_TYPE, playType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        tag = getIntent().getStringExtra(EXTRA_TAG);
        playType = getIntent().getIntExtra(EXTRA_PLAY_TYPE, BeldedorPlayableRecommendedInterstitialAd.PLAY_TYPE);
        RecommendScene ready = RecommendManager.getInstance().getScene(tag);
        // With no ready scene the activity closes at once and scene stays null. onDestroy then
        // skips finishLoad, and neither onAdDisplayed nor onAdClosed is called.
        if (ready == null || !ready.isReady()) {
            finish();
            return;
        }
        scene = ready;
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        // A tap through in the game reaches the listener as onAdClicked.
        scene.attach(root, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check makes finishLoad and onAdClosed run once, and only for an ad that was
        // displayed. The listener hears onAdClosed after finishLoad has run.
        if (scene != null) {
            scene = null;
            RecommendManager.getInstance().finishLoad(tag, playType);
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
