/*
 * Wraps one non-null object as a Glide Resource: get returns it unchanged, its size is reported as
 * 1, and recycle frees nothing.
 */
package app.glide;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class SimpleResource<T> implements Resource<T> {
    public final T data;

    public SimpleResource(T data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    // SuppressWarnings because cast uses getClass() rather than T.class.
    @SuppressWarnings("unchecked")
    @Override
    public Class<T> getResourceClass() {
        // Returns the runtime class, which may be a subclass of T.
        return (Class<T>) data.getClass();
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
