/*
 * Binds a player control layout through the data binding library. The public constructor maps the
 * root view into 17 slots, using layoutIncludes for the included toolbar and sparseViewIds for
 * views located by id. The private constructor then casts each slot to its view type and clears
 * the view tags. dirtyFlags, guarded by synchronized(this), records pending work: a ViewStateModel
 * change or invalidateAll sets it, and executeBindings clears it. The included toolbar binding is
 * kept in step through every rebind, invalidation and lifecycle owner change.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.renravex.videoplayer.R;
import com.renravex.videoplayer.libs.view.CircularProgressBar;
import com.renravex.videoplayer.views.MoreControlView;
import com.renravex.videoplayer.views.gesture.GestureControlView;

public class PlayerControlBinding extends DataBindingBase {

    @Nullable
    private static final IncludedLayouts layoutIncludes;

    @Nullable
    private static final SparseIntArray sparseViewIds;

    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Starts with all bits set, so the binding reports pending work until its first
     * executeBindings.
     */
    private long dirtyFlags = -1;

    static {
        // The include sits in the view at slot 1, and the toolbar binding it creates lands in slot
        // 5, which the private constructor passes as its ViewStateModel argument.
        layoutIncludes =
            new IncludedLayouts(17);
        layoutIncludes.setIncludes(
            1, new String[]{"item_toolbar"}, new int[]{5}, new int[]{R.layout.item_toolbar});

        // Maps view ids to the slots 3, 4 and 6 to 16 of the bindings array. Slots 0, 1, 2 and 5
        // are filled from tagged views and the include instead.
        sparseViewIds = new SparseIntArray();
        sparseViewIds.put(R.id.layout_seek_control, 3);
        sparseViewIds.put(R.id.layout_play_control, 4);
        sparseViewIds.put(R.id.layout_total_player, 6);
        sparseViewIds.put(R.id.layout_video, 7);
        sparseViewIds.put(R.id.img_chrome_cast, 8);
        sparseViewIds.put(R.id.gesture_control, 9);
        sparseViewIds.put(R.id.img_backup_touch, 10);
        sparseViewIds.put(R.id.progressBar, 11);
        sparseViewIds.put(R.id.layout_total_medium_ads, 12);
        sparseViewIds.put(R.id.layout_medium_ads, 13);
        sparseViewIds.put(R.id.layout_more_control, 14);
        sparseViewIds.put(R.id.layout_lock_screen, 15);
        sparseViewIds.put(R.id.btn_un_lock, 16);
    }

    public PlayerControlBinding(
        @Nullable DataBindingComponent bindingComponent,
        @NonNull View root) {

        // Hands mapBindings a 17-slot array, matching the count given to IncludedLayouts and the
        // highest slot, 16, used in sparseViewIds.
        this(bindingComponent, root,
            ViewDataBinding.mapBindings(
                bindingComponent, root, 17, layoutIncludes, sparseViewIds));
    }

    private boolean onChangeViewState(ViewStateModel viewStateModel, int fieldId) {

        // Only local field 0, the ViewStateModel, is observed, so other ids report no change.
        if (fieldId != 0) {
            return false;
        }

        synchronized (this) {
            // Setting bit 1 makes hasPendingBindings true until the next executeBindings clears
            // the flags.
            dirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are cleared under the lock before the included binding runs, so a change
            // arriving during execution sets a fresh bit instead of being lost.
            dirtyFlags = 0L;
        }
        ViewDataBinding.executeBindingsOn(includeToolbar);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        // The layout has no expressions of its own left to run, so pending work then depends only
        // on the included toolbar.
        return includeToolbar.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any earlier bits with 2, still non-zero, so a rebind is pending before
            // requestRebind is called.
            dirtyFlags = 2L;
        }
        includeToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int fieldId, Object object, int mLocalFieldId) {

        // Both this id and the local field id passed to onChangeViewState must be 0. Example: ids
        // 0 and 0 set bit 1 and return true, while any other id returns false.
        if (fieldId != 0) {
            return false;
        }

        return onChangeViewState((ViewStateModel) object, mLocalFieldId);
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the included toolbar so it follows the same lifecycle as this
        // binding.
        includeToolbar.setLifecycleOwner(lifecycleOwner);
    }

    private PlayerControlBinding(
        DataBindingComponent bindingComponent,
        View root,
        Object[] bindings) {

        // Slots 3 and 4 are wrapped by TouchBinder and ChromeCastBinder only when mapping found a
        // view there, and otherwise pass null.
        super(bindingComponent,
            root,
            1,
            (AppCompatImageView) bindings[16],
            (GestureControlView) bindings[9],
            (AppCompatImageView) bindings[10],
            (AppCompatImageView) bindings[8],
            (RelativeLayout) bindings[0],
            (RelativeLayout) bindings[15],
            (RelativeLayout) bindings[13],
            (MoreControlView) bindings[14],
            bindings[4] != null
                ? ChromeCastBinder.bind((View) bindings[4]) : null,
            bindings[3] != null
                ? TouchBinder.bind((View) bindings[3]) : null,
            (RelativeLayout) bindings[1],
            (RelativeLayout) bindings[12],
            (RelativeLayout) bindings[6],
            (RelativeLayout) bindings[7],
            (ViewStateModel) bindings[5],
            (CircularProgressBar) bindings[11]);

        // Clearing these tags after mapping removes the binding markers from the tagged container,
        // toolbar and root views.
        layoutContainer.setTag(null);
        layoutToolbar.setTag(null);

        rootLayout = (LinearLayout) bindings[2];
        rootLayout.setTag(null);

        // Registers the included toolbar binding and tags the root before invalidateAll, so the
        // first rebind covers the toolbar too.
        setContainedBinding(includeToolbar);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Returns true for every variable id and stores nothing.
        return true;
    }
}
