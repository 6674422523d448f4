/*
 * Gives a UriFetcher the open and close steps for ParcelFileDescriptor data taken from a content
 * URI.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Retrieves a {@link ParcelFileDescriptor} for a content {@link Uri}.
 */
public class ParcelFileDescriptorFetcher extends UriFetcher<ParcelFileDescriptor> {

  public ParcelFileDescriptorFetcher(ContentResolver contentResolver, Uri uri) {
    super(contentResolver, uri);
  }

  @NonNull
  @Override
  public Class<ParcelFileDescriptor> getDataClass() {
    return ParcelFileDescriptor.class;
  }

  @Override
  protected void close(ParcelFileDescriptor parcelFileDescriptor) throws IOException {
    // Closing the descriptor releases the file handle that openDescriptor obtained.
    parcelFileDescriptor.close();
  }

  @Override
  protected ParcelFileDescriptor openDescriptor(
      Uri uri,
      ContentResolver contentResolver
  ) throws FileNotFoundException {
    // Opens the URI read-only. A null descriptor becomes a FileNotFoundException that names the
    // URI, so callers deal with a single failure type.
    AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
    if (assetFileDescriptor == null) {
      throw new FileNotFoundException("FileDescriptor is null for: " + uri);
    }

    return assetFileDescriptor.getParcelFileDescriptor();
  }
}
