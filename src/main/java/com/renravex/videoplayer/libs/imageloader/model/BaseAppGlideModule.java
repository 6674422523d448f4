package com.renravex.videoplayer.libs.imageloader.model;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module base: Glide's own components, configured in code only.
 */
public abstract class BaseAppGlideModule extends AppGlideModule {
}
