/*
 * Implements the scene with one WebView, created on the first attach and kept until destroy.
 * Moving it between containers therefore keeps the game's state.
 */
package com.beldedor.playablead.scene.recommend;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldedor.playablead.scene.models.PlayableAdModel;

import java.io.File;

/**
 * Shows the game unpacked in the model's unzip folder, whose entry page is index.html, in a
 * WebView.
 */
public class RecommendSceneImpl implements RecommendScene {

    static final String ENTRY_PAGE = "index.html";

    private PlayableAdModel model;
    private WebView view;

    @Override
    public void bind(PlayableAdModel model) {
        this.model = model;
    }

    @Override
    public boolean isReady() {
        // E.g. unzipPath ".../res/abc" is ready only if ".../res/abc/index.html" is a file.
        return model != null && model.unzipPath != null && new File(model.unzipPath, ENTRY_PAGE).isFile();
    }

    @Override
    public void attach(ViewGroup container, final Runnable onClick) {
        // A View can have only one parent, so the view is taken off any old container before it is
        // added again.
        detach();
        // The client, with the onClick it runs, and the page load are set only when the view is
        // created. Later attaches reuse both, and the model must already be bound.
        if (view == null) {
            view = new WebView(container.getContext());
            view.getSettings().setJavaScriptEnabled(true);
            // File access lets the WebView open the file: URL the page is loaded from.
            view.getSettings().setAllowFileAccess(true);
            view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                    String scheme = request.getUrl().getScheme();
                    if (!"http".equals(scheme) && !"https".equals(scheme)) {
                        // Other schemes, such as the game's own file: pages, are left for the
                        // WebView to load.
                        return false;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        webView.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No browser: the tap still counts.
                    }
                    onClick.run();
                    // Returning true keeps http and https links out of the game's view.
                    return true;
                }
            });
            view.loadUrl(Uri.fromFile(new File(model.unzipPath, ENTRY_PAGE)).toString());
        }
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void detach() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void destroy() {
        detach();
        if (view != null) {
            view.destroy();
            view = null;
        }
        // Clearing the model makes isReady false until a new bind.
        model = null;
    }
}
