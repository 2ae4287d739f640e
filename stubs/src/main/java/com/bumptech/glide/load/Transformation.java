// Stand-in for Glide's Transformation: changes a loaded resource to fit the target size.
package com.bumptech.glide.load;

import android.content.Context;
import java.security.MessageDigest;

public interface Transformation<T> {
    T transform(Context context, T resource, int outWidth, int outHeight);

    void updateDiskCacheKey(MessageDigest messageDigest);
}
