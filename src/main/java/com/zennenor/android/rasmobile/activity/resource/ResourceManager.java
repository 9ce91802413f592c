/*
 * Process-wide holder for the application's AssetManager and Resources, for code without a
 * Context. Both values are null until their setters are called and are kept until they are
 * replaced.
 */
package com.zennenor.android.rasmobile.activity.resource;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The application's assets and resources, for views made without a context at hand.
 */
public class ResourceManager {
    private AssetManager assets = null;
    private Resources resources = null;

    private static final class Holder {
        private static final ResourceManager instance = new ResourceManager();
    }

    public static ResourceManager getInstance() {
        return Holder.instance;
    }

    public void setAssets(AssetManager assets) {
        this.assets = assets;
    }

    public AssetManager getAssets() {
        return assets;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }
}
