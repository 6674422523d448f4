/*
 * Declares asynchronous access to an installation id and an auth token, each delivered as a Play
 * services Task.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

/**
 * Defines the interface for FirebaseInstallations
 */
public interface FirebaseInstallationsApi {
  @NonNull
  Task<String> getId();

  @NonNull
  Task<com.google.firebase.installations.InstallationTokenResult> getToken(boolean forceRefresh);
}
