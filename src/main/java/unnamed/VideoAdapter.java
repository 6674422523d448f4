/*
 * Fills each video row of an ItemAdapter list with the video's name, its duration text and a
 * thumbnail that Glide loads from the video's URI. The placement and ad id are passed to
 * ItemAdapter unchanged.
 */
package unnamed;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.renravex.videoplayer.R;
import com.renravex.videoplayer.model.VideoModel;

import java.util.ArrayList;

/**
 * The videos of a folder or a search: thumbnail, name and duration.
 */
public class VideoAdapter extends ItemAdapter<VideoModel> {

    public VideoAdapter(Activity activity, ArrayList<VideoModel> items, String placement, String adId) {
        super(activity, items, placement, adId);
    }

    @Override
    protected void bindItem(ItemMediaBinding binding, VideoModel item) {
        binding.tvName.setText(item.getName());
        binding.tvInfo.setText(item.getStrDuration());
        // The splash logo shows until Glide's load finishes; Glide ties the request to the
        // activity's lifecycle.
        Glide.with(activity).load(item.getUri()).placeholder(R.drawable.splash_logo).into(binding.imgThumb);
    }
}
