package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Opens videos as file descriptors for the VLC engine. The descriptors stay open while the engine
 * plays them.
 */
public class FileDescriptorUtils {

    public static FileDescriptor openUri(Context context, Uri uri, String mode) {
        try {
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, mode);
            // Only the raw descriptor is returned. The ParcelFileDescriptor is not closed here,
            // which keeps it open. Any failure gives null.
            return descriptor != null ? descriptor.getFileDescriptor() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static FileDescriptor openFile(File file) {
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).getFileDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
