/*
 * Glide module for the app that adds nothing to the components its parent module registers and
 * turns off reading further Glide modules from the manifest.
 */
package com.renravex.videoplayer.model.imgloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.renravex.videoplayer.libs.imageloader.model.BaseAppGlideModule;

public class RacaPlayerGlideModel extends BaseAppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false tells Glide not to scan the manifest for older-style module entries.
        return false;
    }

}
