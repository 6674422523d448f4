/*
 * Turns an integer resource id into an android.resource Uri and hands loading to a Uri-based
 * ModelLoader. Each nested factory builds a ResourceLoader around a different delegate. Three take
 * a Uri loader for InputStream, AssetFileDescriptor or ParcelFileDescriptor from the registry. The
 * fourth uses UriModelLoaders.create() without consulting the registry.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public class ResourceLoader<Data> implements ModelLoader<Integer, Data> {

    private final Resources resources;
    /**
     * The delegate that performs the actual load once the id has become a Uri.
     */
    private final ModelLoader<Uri, Data> loader;

    public ResourceLoader(Resources resources, ModelLoader<Uri, Data> loader) {
        this.resources = resources;
        this.loader = loader;
    }

    @Nullable
    private Uri buildResourceUri(Integer num) {
        try {
            return Uri.parse("android.resource://" + this.resources.getResourcePackageName(num.intValue()) + "/" + this.resources.getResourceTypeName(num.intValue()) + "/" + this.resources.getResourceEntryName(num.intValue()));
        } catch (Resources.NotFoundException e) {
            // Either branch returns null for an id that Resources cannot resolve.
            if (!Log.isLoggable("ResourceLoader", 5)) {
                return null;
            }
            new StringBuilder("Received invalid resource id: ").append(num);
            return null;
        }
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(@NonNull Integer num, int width, int height, @NonNull LoadOptions options) {
        Uri uri = buildResourceUri(num);
        // An unresolvable id yields null LoadData instead of an exception, so the failure shows up
        // only at this point.
        if (uri == null) {
            return null;
        }
        return this.loader.buildLoadData(uri, width, height, options);
    }

    @Override
    public boolean handles(@NonNull Integer num) {
        // Accepts every id without checking it; invalid ids are caught later, when buildLoadData
        // returns null.
        return true;
    }

    public static class StreamLoaderFactory implements ModelLoaderFactory<Integer, InputStream> {
        private final Resources resources;

        public StreamLoaderFactory(Resources resources) {
            this.resources = resources;
        }

        @NonNull
        @Override
        public ModelLoader<Integer, InputStream> build(LoaderRegistry loaderRegistry) {
            return new ResourceLoader<>(this.resources, loaderRegistry.get(Uri.class, InputStream.class));
        }
    }

    public static final class AssetFileDescriptorLoaderFactory implements ModelLoaderFactory<Integer, AssetFileDescriptor> {
        private final Resources resources;

        public AssetFileDescriptorLoaderFactory(Resources resources) {
            this.resources = resources;
        }

        @Override
        public ModelLoader<Integer, AssetFileDescriptor> build(LoaderRegistry loaderRegistry) {
            return new ResourceLoader<>(this.resources, loaderRegistry.get(Uri.class, AssetFileDescriptor.class));
        }
    }

    public static class ParcelFileDescriptorLoaderFactory implements ModelLoaderFactory<Integer, ParcelFileDescriptor> {
        private final Resources resources;

        public ParcelFileDescriptorLoaderFactory(Resources resources) {
            this.resources = resources;
        }

        @NonNull
        @Override
        public ModelLoader<Integer, ParcelFileDescriptor> build(LoaderRegistry loaderRegistry) {
            return new ResourceLoader<>(this.resources, loaderRegistry.get(Uri.class, ParcelFileDescriptor.class));
        }
    }

    public static class ResourceUriLoaderFactory implements ModelLoaderFactory<Integer, Uri> {
        private final Resources resources;

        public ResourceUriLoaderFactory(Resources resources) {
            this.resources = resources;
        }

        @NonNull
        @Override
        public ModelLoader<Integer, Uri> build(LoaderRegistry loaderRegistry) {
            // Ignores the registry and uses UriModelLoaders.create() as the delegate.
            return new ResourceLoader<>(this.resources, UriModelLoaders.create());
        }
    }
}
