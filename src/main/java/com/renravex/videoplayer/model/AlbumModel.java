/*
 * Holds an album as an AbstractModel record plus a video count, which comes from the JSON key
 * num_video or is raised one at a time by increaseVideoCount.
 */
package com.renravex.videoplayer.model;

import com.renravex.videoplayer.libs.model.AbstractModel;

import unnamed.JsonField;

public class AlbumModel extends AbstractModel {

    @JsonField("num_video")
    private long numberVideo;

    public AlbumModel(long id, String name) {
        super(id, name, null);
    }

    public AlbumModel(boolean showAds) {
        super(showAds);
    }

    @Override
    public boolean equals(Object object) {
        // Equality rests on id alone, so name and video count are ignored.
        return object instanceof AlbumModel && id == ((AlbumModel) object).getId();
    }

    public long getNumberVideo() {
        return numberVideo;
    }

    public void increaseVideoCount() {
        numberVideo++;
    }

    public void setNumberVideo(long numberVideo) {
        this.numberVideo = numberVideo;
    }
}
