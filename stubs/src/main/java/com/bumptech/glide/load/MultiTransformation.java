// Stand-in for Glide's MultiTransformation: applies several transformations in order.
package com.bumptech.glide.load;

import android.content.Context;
import java.security.MessageDigest;
import java.util.List;

public class MultiTransformation<T> implements Transformation<T> {
    private final List<Transformation<T>> transformations;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformations) {
        // An empty list is accepted here, whereas Glide's MultiTransformation throws
        // IllegalArgumentException when given no transformations.
        this.transformations = List.of(transformations);
    }

    @Override
    public T transform(Context context, T resource, int outWidth, int outHeight) {
        for (Transformation<T> t : transformations) resource = t.transform(context, resource, outWidth, outHeight);
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (Transformation<T> t : transformations) t.updateDiskCacheKey(messageDigest);
    }
}
