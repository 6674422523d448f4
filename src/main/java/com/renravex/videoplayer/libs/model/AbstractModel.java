package com.renravex.videoplayer.libs.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import unnamed.JsonField;

/**
 * Base of the list models: an id, a name and an image link, or an ad placeholder that a list shows
 * in place of an item.
 */
public abstract class AbstractModel implements Parcelable {
    @JsonField("id")
    protected long id;
    @JsonField("name")
    protected String name;
    @JsonField("image")
    protected String image;
    /**
     * Not a JSON field. Placeholders made with the boolean constructor have id 0 and a null name
     * and image.
     */
    private boolean showAds;

    public AbstractModel(long id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public AbstractModel(boolean showAds) {
        this.showAds = showAds;
    }

    /**
     * Fields are read in the order writeToParcel writes them; the two must change together.
     */
    protected AbstractModel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        image = in.readString();
        // Stored as an int: 1 for true, 0 for false.
        showAds = in.readInt() != 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowAds() {
        return showAds;
    }

    /**
     * Releases what an ad placeholder holds; true when this item was one.
     */
    public boolean onDestroyAds() {
        // The base holds nothing to release; it only reports whether this item is a placeholder.
        return showAds;
    }

    /**
     * The text that shares this item.
     */
    public String getShareStr(@NonNull Context context) {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(showAds ? 1 : 0);
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", name=" + name + ", showAds=" + showAds + "}";
    }
}
