package com.beldedor.playablead.scene.recommend;

import android.view.ViewGroup;
import android.webkit.WebView;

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
        return model != null && model.unzipPath != null && new File(model.unzipPath, ENTRY_PAGE).isFile();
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
        model = null;
    }
}
