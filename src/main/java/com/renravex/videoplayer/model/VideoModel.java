/*
 * Describes one video, local or online, with its playback, download, header, subtitle and DRM
 * settings, and turns them into a Cast MediaInfo. The referer field does two jobs: it holds either
 * '|'-separated key=value headers or, when prefixed sub_, a subtitle location. hasReferer,
 * getRefererMap, getSubtitleUrl and getSubtitleMimeType all branch on that prefix. Casting runs
 * getMediaInfo then getCastUri, which takes the stream address from uri or builds it from the
 * device address and a stored port. Only part of the state crosses a Parcel, in a field order that
 * writeToParcel and the Parcel constructor share.
 */
package com.renravex.videoplayer.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.renravex.videoplayer.R;
import com.renravex.videoplayer.libs.model.AbstractModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.JsonField;
import unnamed.MediaUtil;
import unnamed.NetworkUtils;
import unnamed.PrefsHelper;
import unnamed.RacaLogger;
import unnamed.UrlUtil;

public class VideoModel extends AbstractModel {

    /**
     * Required by Parcelable; it rebuilds instances through the private Parcel constructor, so the
     * field order there must match writeToParcel.
     */
    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel source) {
            return new VideoModel(source);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    @JsonField("path")
    private String uri;
    @JsonField("duration")
    private long duration;
    @JsonField("bucket_id")
    private long bucketId;
    /**
     * Of the transient fields, bucketName, isLiveVideo, mStrShare, strDuration, drmLicenseHeaders,
     * vidCore and resolution are not written to the Parcel, so a copy rebuilt from a Parcel has
     * them unset.
     */
    private transient String bucketName;
    private transient boolean isLiveVideo;
    private transient long dateModified;
    /**
     * Caches for getShareStr and getStrDuration; each is filled on first call, and no setter
     * clears it.
     */
    private transient String mStrShare;
    private transient String strDuration;
    private transient String mimeType;
    private transient String uriDownload;
    /**
     * Holds either a header list such as 'Referer=X|Origin=Y' or a subtitle location prefixed
     * sub_srt_ or sub_vtt_.
     */
    private transient String referer;
    private transient String drmType;
    private transient String drmLicense;
    private transient String userAgent;
    private transient boolean isCopyright;
    private transient boolean stopDownload;
    private transient boolean stopChromecast;
    /**
     * Same '|'-separated key=value form as referer; getLicenseHeaders parses it.
     */
    private transient String drmLicenseHeaders;
    /**
     * isExoCore and isWebCore compare it case-insensitively against 'exo' and 'web'.
     */
    private transient String vidCore;
    private transient String resolution;

    public VideoModel(boolean showAds) {
        super(showAds);
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field in one without the
     * other shifts every later read. Booleans travel as ints, and any value above zero means true.
     */
    private VideoModel(Parcel source) {
        super(source);
        uri = source.readString();
        duration = source.readLong();
        bucketId = source.readLong();
        dateModified = source.readLong();
        mimeType = source.readString();
        uriDownload = source.readString();
        referer = source.readString();
        drmType = source.readString();
        drmLicense = source.readString();
        userAgent = source.readString();
        isCopyright = source.readInt() > 0;
        stopDownload = source.readInt() > 0;
        stopChromecast = source.readInt() > 0;
    }

    public VideoModel(long id, String name) {
        super(id, name, null);
    }

    /*
     ** Online videos are cast by their own URL; local videos are served
     ** through the local address and port stored in preferences.
     */
    private String getCastUri(@NonNull Context context) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        // Online URIs are returned as they are, except the redirector form, which is first passed
        // through UrlUtil.resolveRedirect.
        if (isOnlineUri()) {
            return uri.startsWith("https://fvs.io/redirector?") ? UrlUtil.resolveRedirect(uri, null) : uri;
        } else {
            // Local files need a positive id and a stored port above zero, or null is returned.
            // Example: device address A, port 8080 and id 42 give 'A:8080/42'. As a side effect
            // the MIME type is saved under 'mime', but only when it is non-empty, so an earlier
            // saved value otherwise stays.
            if (id > 0) {
                String ip = NetworkUtils.getDeviceAddress(context);
                int port = PrefsHelper.getInt(context, "port_connect");
                if (port > 0) {
                    if (!TextUtils.isEmpty(mimeType)) {
                        PrefsHelper.putString(context, "mime", mimeType);
                    }
                    return ip + ":" + port + "/" + id;
                }
            }
        }

        return null;
    }

    public long getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getDrmLicense() {
        return drmLicense;
    }

    public String getDrmType() {
        return this.drmType;
    }

    /**
     * Splits on runs of '|' and keeps items that contain '='; 'a=1||b' yields {a=1}, and a
     * repeated key keeps its last value. Returns an empty map when no item qualifies, and null
     * when drmLicenseHeaders is null, empty or only separators.
     */
    public HashMap<String, String> getLicenseHeaders() {
        if (drmLicenseHeaders != null && !TextUtils.isEmpty(drmLicenseHeaders)) {
            String[] headerStr = this.drmLicenseHeaders.split("\\|+");
            if (headerStr.length > 0) {
                HashMap<String, String> headers = new HashMap<>();
                for (String item : headerStr) {
                    if (item.contains("=")) {
                        // Cut at the first '=' only, so "k=x=y" stores k as "x=y".
                        String[] subItem = item.split("=", 2);
                        if (subItem.length >= 2) {
                            headers.put(subItem[0], subItem[1]);
                        }
                    }
                }
                return headers;
            }
        }
        return null;
    }

    public String getSubtitleMimeType() {
        // A referer of sub_vtt_X means WebVTT; every other value, including null or a header list,
        // falls back to SubRip.
        return referer != null && referer.startsWith("sub_vtt_") ? "text/vtt" : "application/x-subrip";
    }

    /**
     * Returns null when getCastUri yields nothing, so callers must check before loading it on a
     * Cast session.
     */
    public MediaInfo getMediaInfo(@NonNull Context context, @Nullable String userAgent) {
        String urlStream = getCastUri(context);
        RacaLogger.log("RACA_PLAYER", "=======>urlStream=" + urlStream + "===>userAgent=" + userAgent);
        if (urlStream == null || TextUtils.isEmpty(urlStream)) {
            return null;
        }
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, this.name);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, context.getString(R.string.app_name));
        mediaMetadata.addImage(new WebImage(Uri.parse("https://lh3.googleusercontent.com/bJLr5w8GMhTzehUEM7kW7yZGF0PK4B2xD3pW6CAHI7Y36yhE8YUcWuE7AnEgib92yPGmbEvuSJMvKXI")));
        mediaMetadata.addImage(new WebImage(Uri.parse("https://lh3.googleusercontent.com/bJLr5w8GMhTzehUEM7kW7yZGF0PK4B2xD3pW6CAHI7Y36yhE8YUcWuE7AnEgib92yPGmbEvuSJMvKXI")));
        if (userAgent != null && !TextUtils.isEmpty(userAgent)) {
            mediaMetadata.putString("user-agent", userAgent);
        }
        // Custom data carries the license URL under licenseUrl and each referer header as its own
        // top-level key; headers are put afterwards, so a header named licenseUrl would replace
        // it.
        JSONObject jsonObj = new JSONObject();
        try {
            if (drmLicense != null && !TextUtils.isEmpty(drmLicense)) {
                jsonObj.put("licenseUrl", drmLicense);
            }
            // getRefererMap returns null for subtitle referers, so those add no keys.
            HashMap<String, String> headers = getRefererMap();
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    jsonObj.put(header.getKey(), header.getValue());
                }
            }
        } catch (Exception ignored) {
            RacaLogger.log("RACA_PLAYER", "===>Failed to add description to the json object");
        }
        // Local files use the stored MIME type and fall back to video/mp4; online streams take the
        // type that MediaUtil.getMimeType derives from the URL and get no fallback.
        String mimeType = !isOnlineUri() ? this.mimeType : MediaUtil.getMimeType(urlStream, isOnlineUri());
        if (TextUtils.isEmpty(mimeType) && !isOnlineUri()) {
            mimeType = "video/mp4";
        }
        return new MediaInfo.Builder(urlStream).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(mimeType).setCustomData(jsonObj).setStreamDuration(this.duration).setMetadata(mediaMetadata).build();
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getReferer() {
        return referer;
    }

    @Nullable
    public HashMap<String, String> getRefererMap() {
        if (!hasReferer()) {
            return null;
        }

        String[] headerStr = referer.split("\\|+");
        if (headerStr.length > 0) {
            HashMap<String, String> headers = new HashMap<>();
            for (String item : headerStr) {
                if (item.contains("=")) {
                    String[] subItem = item.split("=", 2);
                    if (subItem.length >= 2) {
                        headers.put(subItem[0], subItem[1]);
                    }
                }
            }

            return headers;
        }

        return null;
    }

    @Override
    public String getShareStr(@NonNull Context context) {
        // Built once and cached in mStrShare; later changes to name, duration or the other fields
        // do not alter the returned text.
        if (TextUtils.isEmpty(mStrShare)) {
            StringBuilder sb = new StringBuilder();
            // The title comes first, then an optional duration line and the modified date, then
            // type after a blank line and resolution, each only when set.
            sb.append(String.format(context.getString(R.string.format_song), name));
            if (duration > 0) {
                sb.append("\n").append(String.format(context.getString(R.string.format_duration),
                        MediaUtil.formatTime(duration)));
            }

            // dateModified is multiplied by 1000 before formatting (seconds to milliseconds); a
            // zero value is not skipped.
            String modifiedDate = MediaUtil.formatDate(dateModified * 1000, "MM-dd-yyyy HH:mm");
            sb.append("\n").append(String.format(context.getString(R.string.format_date_modified), modifiedDate));

            if (!TextUtils.isEmpty(mimeType)) {
                sb.append("\n\n").append(String.format(context.getString(R.string.format_type), mimeType));
            }

            if (!TextUtils.isEmpty(resolution)) {
                sb.append("\n").append(String.format(context.getString(R.string.format_resolution),
                        resolution));
            }

            mStrShare = sb.append("\n\n").toString();
        }

        return mStrShare;
    }

    public String getStrDuration() {
        // Formats duration on first use and caches the result; an empty result is formatted again
        // on the next call.
        if (TextUtils.isEmpty(strDuration)) {
            strDuration = MediaUtil.formatTime(duration);
        }

        return strDuration;
    }

    public String getSubtitleUrl() {
        // 'sub_srt_X' and 'sub_vtt_X' both give X; replace removes these markers anywhere in the
        // string, and any other sub_ prefix is returned untouched.
        if (referer != null && referer.startsWith("sub_")) {
            return referer.replace("sub_srt_", "").replace("sub_vtt_", "");
        }

        return null;
    }

    public String getUri() {
        return uri;
    }

    public String getUriDownload() {
        // A uriDownload counts only when it starts with 'http'; otherwise the playback uri is
        // returned, which may be a local path.
        if (uriDownload != null && uriDownload.startsWith("http")) {
            return uriDownload;
        }

        return uri;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean hasReferer() {
        // A sub_ prefix marks a subtitle, so such values never count as headers.
        return referer != null && !TextUtils.isEmpty(referer) && !referer.startsWith("sub_");
    }

    public boolean hasUserAgent() {
        return userAgent != null && !TextUtils.isEmpty(userAgent);
    }

    public boolean isAbleToDownload() {
        // DRM videos, videos bound to headers, live videos and blocked videos are never
        // downloadable.
        if (isDrm() || hasReferer() || isLiveVideo || stopDownload) {
            return false;
        }

        // An http uriDownload takes precedence; its MIME type is still judged with isOnlineUri of
        // uri, not of uriDownload. HLS playlists ('application/x-mpegURL', exact case) and unknown
        // types are refused.
        if (uriDownload != null && uriDownload.startsWith("http")) {
            String mimeType = MediaUtil.getMimeType(uriDownload, isOnlineUri());
            return !TextUtils.isEmpty(mimeType) && !mimeType.equals("application/x-mpegURL");
        }

        if (isOnlineUri()) {
            String mimeType = MediaUtil.getMimeType(uri, isOnlineUri());
            return !TextUtils.isEmpty(mimeType) && !mimeType.equals("application/x-mpegURL");
        }

        // Local videos without an http uriDownload are never downloadable.
        return false;
    }

    public boolean isCopyright() {
        return isCopyright;
    }

    public boolean isDashFile() {
        // Case-insensitive match anywhere in the string, so 'clip.MPD?x=1' counts.
        return uri != null && !TextUtils.isEmpty(uri) && uri.toLowerCase().contains(".mpd");
    }

    public boolean isDrm() {
        // A type alone or a license alone is enough to mark the video as DRM.
        boolean hasDrmType = drmType != null && !TextUtils.isEmpty(drmType);
        boolean hasDrmLicense = drmLicense != null && !TextUtils.isEmpty(drmLicense);
        return hasDrmType || hasDrmLicense;
    }

    public boolean isEncrypted() {
        // Depends only on the enc_ prefix of drmLicense, not on drmType.
        return drmLicense != null && drmLicense.startsWith("enc_");
    }

    public boolean isExoCore() {
        return vidCore != null && vidCore.equalsIgnoreCase("exo");
    }

    public boolean isLiveVideo() {
        return isLiveVideo;
    }

    public boolean isOnlineUri() {
        // Every online or local branch in getCastUri, getMediaInfo and isAbleToDownload goes
        // through this one check on uri.
        return MediaUtil.isOnlineUri(uri);
    }

    public boolean isStopChromecast() {
        return stopChromecast;
    }

    public boolean isStopDownload() {
        return stopDownload;
    }

    public boolean isWebCore() {
        return vidCore != null && vidCore.equalsIgnoreCase("web");
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the Parcel.
        return 0;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCopyright(boolean copyright) {
        this.isCopyright = copyright;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDrmLicense(String drmLicense) {
        this.drmLicense = drmLicense;
    }

    public void setDrmLicenseHeaders(String drmLicenseHeaders) {
        this.drmLicenseHeaders = drmLicenseHeaders;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLiveVideo(boolean liveVideo) {
        this.isLiveVideo = liveVideo;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setStopChromecast(boolean stopChromecast) {
        this.stopChromecast = stopChromecast;
    }

    public void setStopDownload(boolean stopDownload) {
        this.stopDownload = stopDownload;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUriDownload(String uriDownload) {
        this.uriDownload = uriDownload;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVidCore(String vidCore) {
        this.vidCore = vidCore;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, matching the super(source) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(uri);
        dest.writeLong(duration);
        dest.writeLong(bucketId);
        dest.writeLong(dateModified);
        dest.writeString(mimeType);
        dest.writeString(uriDownload);
        dest.writeString(referer);
        dest.writeString(drmType);
        dest.writeString(drmLicense);
        dest.writeString(userAgent);
        dest.writeInt(isCopyright ? 1 : 0);
        dest.writeInt(stopDownload ? 1 : 0);
        dest.writeInt(stopChromecast ? 1 : 0);
    }
}
