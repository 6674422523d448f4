/*
 * Holds the options that drive a list fragment, created through Builder and carried as a
 * Parcelable. BaseFragment reads it from arguments or saved state and uses the tag, container id
 * and category to locate fragments and set titles. Builder's two factories preset the cache,
 * refresh and load-more flags, and build copies the builder fields into a new model. writeToParcel
 * and the Parcel constructor must handle the fields in exactly the same order. Category is the
 * only non-final field.
 */
package com.renravex.videoplayer.libs.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BaseFragmentConfigModel implements Parcelable {
    /**
     * Used by BaseFragment to find a fragment only when containerId is 0 or less.
     */
    private final String tag;
    /**
     * A positive value makes BaseFragment look fragments up by container id instead of by tag.
     */
    private final int containerId;
    private String category;
    private final int type;
    private final boolean allowLoadMore;
    private final boolean showWhenNoData;
    private final boolean allowRefresh;
    private final boolean isTab;
    /**
     * Set to 20 when load-more is on at builder construction, otherwise 0.
     */
    private final int numberItemPerPage;
    /**
     * Set to 10 when load-more is on at builder construction, otherwise 0.
     */
    private final int maxPage;
    private final boolean allowReadCache;
    private final boolean offlineData;
    private final boolean getFromCacheWhenNoData ;
    private final boolean alwaysUpdateWhenOnline;

    /**
     * Copies every model field from the builder; alwaysUpdateWhenOnline takes the builder's
     * alwaysUpdate.
     */
    private BaseFragmentConfigModel(Builder builder) {
        tag = builder.tag;
        containerId = builder.containerId;
        category = builder.category;
        type = builder.type;
        allowLoadMore = builder.allowLoadMore;
        showWhenNoData = builder.showWhenNoData;
        allowRefresh = builder.allowRefresh;
        isTab = builder.isTab;
        numberItemPerPage = builder.numberItemPerPage;
        maxPage = builder.maxPage;
        allowReadCache = builder.allowReadCache;
        offlineData = builder.offlineData;
        getFromCacheWhenNoData = builder.getFromCacheWhenNoData;
        alwaysUpdateWhenOnline = builder.alwaysUpdate;
    }

    /**
     * These three accessors are package-private and are read by BaseFragment in the same package.
     */
    String getCategory() {
        return category;
    }

    int getContainerId() {
        return containerId;
    }

    String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public boolean isAllowReadCache() {
        return allowReadCache;
    }

    public boolean isAllowRefresh() {
        return allowRefresh;
    }

    public boolean isAlwaysUpdateWhenOnline() {
        return alwaysUpdateWhenOnline;
    }

    public boolean isGetFromCacheWhenNoData() {
        return getFromCacheWhenNoData;
    }


    public boolean isOfflineData() {
        return offlineData;
    }

    public boolean isShowWhenNoData() {
        return showWhenNoData;
    }

    @Override
    @NonNull
    public String toString() {
        // Leaves out tag, containerId and category.
        return "BaseFragmentConfigModel{" +
                "type=" + type +
                ", isAllowLoadMore=" + allowLoadMore +
                ", isShowWhenNoData=" + showWhenNoData +
                ", isAllowRefresh=" + allowRefresh +
                ", isTab=" + isTab +
                ", numberItemPerPage=" + numberItemPerPage +
                ", maxPage=" + maxPage +
                ", isAllowReadCache=" + allowReadCache +
                ", isOfflineData=" + offlineData +
                ", isGetFromCacheWhenNoData=" + getFromCacheWhenNoData +
                ", isAlwaysUpdateWhenOnline=" + alwaysUpdateWhenOnline +
                '}';
    }

    public boolean isTab() {
        return isTab;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is fixed: string, int, string, int, four flag bytes, two ints, four flag
        // bytes. Each boolean is one byte, 1 or 0. Adding a field means adding it at the same
        // position here and in the Parcel constructor.
        dest.writeString(tag);
        dest.writeInt(this.containerId);
        dest.writeString(category);
        dest.writeInt(type);
        dest.writeByte(this.allowLoadMore ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showWhenNoData ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowRefresh ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTab ? (byte) 1 : (byte) 0);
        dest.writeInt(this.numberItemPerPage);
        dest.writeInt(this.maxPage);
        dest.writeByte(this.allowReadCache ? (byte) 1 : (byte) 0);
        dest.writeByte(this.offlineData ? (byte) 1 : (byte) 0);
        dest.writeByte(this.getFromCacheWhenNoData ? (byte) 1 : (byte) 0);
        dest.writeByte(this.alwaysUpdateWhenOnline ? (byte) 1 : (byte) 0);
    }

    protected BaseFragmentConfigModel(Parcel in) {
        // Mirrors writeToParcel exactly. Any nonzero flag byte reads as true.
        tag = in.readString();
        this.containerId = in.readInt();
        category = in.readString();
        this.type = in.readInt();
        this.allowLoadMore = in.readByte() != 0;
        this.showWhenNoData = in.readByte() != 0;
        this.allowRefresh = in.readByte() != 0;
        this.isTab = in.readByte() != 0;
        this.numberItemPerPage = in.readInt();
        this.maxPage = in.readInt();
        this.allowReadCache = in.readByte() != 0;
        this.offlineData = in.readByte() != 0;
        this.getFromCacheWhenNoData = in.readByte() != 0;
        this.alwaysUpdateWhenOnline = in.readByte() != 0;
    }

    /**
     * The Parcelable creator; getParcelable in BaseFragment.restoreConfig rebuilds the model
     * through it.
     */
    public static final Creator<BaseFragmentConfigModel> CREATOR = new Creator<BaseFragmentConfigModel>() {
        @Override
        public BaseFragmentConfigModel createFromParcel(Parcel source) {
            return new BaseFragmentConfigModel(source);
        }

        @Override
        public BaseFragmentConfigModel[] newArray(int size) {
            return new BaseFragmentConfigModel[size];
        }
    };

    public static class Builder {
        private String tag;
        private int containerId;
        private String category;
        private boolean showWhenNoData;
        /**
         * The -1 default is replaced in both factories, because each calls setType.
         */
        private int type = -1;
        private boolean allowReadCache;
        private boolean offlineData;
        private boolean isTab;
        private boolean allowRefresh;
        private boolean allowLoadMore;
        private int numberItemPerPage;
        private boolean alwaysUpdate;
        private int maxPage;
        private boolean getFromCacheWhenNoData;
        /**
         * showBackButton, showMenu and colorMode live only in the builder; build does not copy
         * them into the model.
         */
        private boolean showBackButton;
        private boolean showMenu;
        private int colorMode;

        /**
         * Private, so builders are only created through forType or create.
         */
        private Builder(boolean allowReadCache, boolean getFromCacheWhenNoData,
                        boolean allowRefresh, boolean allowLoadMore, boolean isTab) {
            this.allowReadCache = allowReadCache;
            this.allowRefresh = allowRefresh;
            this.isTab = isTab;
            this.getFromCacheWhenNoData = getFromCacheWhenNoData;
            this.allowLoadMore = allowLoadMore;
            // The page defaults are applied only here, from the constructor argument;
            // setAllowLoadMore later changes the flag alone. Example: create(5) gives maxPage 0
            // and 0 items per page, and calling setAllowLoadMore(true) afterwards keeps both at 0.
            if (allowLoadMore) {
                maxPage = 10;
                numberItemPerPage = 20;
            }
        }

        public static Builder forType(int type) {
            // Turns on cache read, cache fallback, refresh and load-more, with no tab. The page
            // defaults become 10 pages of 20 items.
            return new Builder(true, true, true, true, false).setType(type);
        }

        /**
         * A pushed list that always loads fresh, without the list cache, and can be refreshed.
         */
        public static Builder create(int type) {
            // Only refresh is on, so maxPage and numberItemPerPage stay 0.
            return new Builder(false, false, true, false, false).setType(type);
        }

        public BaseFragmentConfigModel build() {
            // Takes a snapshot, so changing the builder afterwards does not alter models already
            // built.
            return new BaseFragmentConfigModel(this);
        }

        public Builder setAllowLoadMore(boolean allowLoadMore) {
            this.allowLoadMore = allowLoadMore;
            return this;
        }

        public Builder setShowBackButton(boolean showBackButton) {
            this.showBackButton = showBackButton;
            return this;
        }

        public Builder setShowMenu(boolean showMenu) {
            this.showMenu = showMenu;
            return this;
        }

        public Builder setColorMode(int colorMode) {
            this.colorMode = colorMode;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setShowWhenNoData(boolean showWhenNoData) {
            this.showWhenNoData = showWhenNoData;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }
}
