/*
 * Fills each row of the shared item layout with a folder's name and its video count, leaving the
 * list handling and ad places to ItemAdapter.
 */
package unnamed;

import android.app.Activity;

import com.renravex.videoplayer.R;
import com.renravex.videoplayer.model.AlbumModel;

import java.util.ArrayList;

/**
 * The folders that hold videos: name and number of videos.
 */
public class AlbumAdapter extends ItemAdapter<AlbumModel> {

    public AlbumAdapter(Activity activity, ArrayList<AlbumModel> items, String placement, String adId) {
        super(activity, items, placement, adId);
    }

    @Override
    protected void bindItem(ItemMediaBinding binding, AlbumModel item) {
        binding.tvName.setText(item.getName());
        // The count goes into the localized format string, so a folder with 12 videos shows 12 in
        // that string's pattern.
        binding.tvInfo.setText(String.format(activity.getString(R.string.format_video_count), item.getNumberVideo()));
    }
}
