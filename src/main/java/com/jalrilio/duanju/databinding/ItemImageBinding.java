/*
 * Looks up the three views of item_image once, when built, so callers read them as fields instead
 * of searching the view tree.
 */
package com.jalrilio.duanju.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrilio.duanju.R;

/**
 * Hand-written view binding for R.layout.item_image.
 */
public final class ItemImageBinding {
    private final View root;
    public final ImageView imageView;
    public final FrameLayout playerContainer;
    public final View cover;

    private ItemImageBinding(View root) {
        this.root = root;
        // A field is null when the layout has no view with that id.
        imageView = root.findViewById(R.id.imageView);
        playerContainer = root.findViewById(R.id.playerContainer);
        cover = root.findViewById(R.id.cover);
    }

    /**
     * Always inflates without attaching and then adds the root itself when attach is true; in that
     * case parent must be non-null, or addView throws.
     */
    public static ItemImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(R.layout.item_image, parent, false);
        if (attach) parent.addView(root);
        return new ItemImageBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
