package app.glide;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation<T> implements Transformation<T> {
    /**
     * One shared instance serves every T because transform never touches the resource.
     */
    public static final Transformation<?> INSTANCE = new IdentityTransformation<>();

    // Casting to any type is safe because we return the input with no modifications.
    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        // Returns the same resource object; outWidth and outHeight are ignored.
        return resource;
    }

    /**
     * Adds nothing to the cache key because the output always equals the input.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing
    }
}
