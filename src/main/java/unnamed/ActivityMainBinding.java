/*
 * Holds typed references to the views of the main screen's layout, so callers reach them without
 * repeated lookups. Each inflate path inflates the layout and hands its root to bind. bind finds
 * the navigation view and the included content block, checks both and builds the binding, and
 * getRoot then gives the drawer to set as content.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.navigation.NavigationView;
import com.renravex.videoplayer.R;

/**
 * View binding of {@code activity_main.xml}, in the form view binding generates.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final NavigationView navigationView;
    @NonNull
    public final ContentMainBinding contentMain;

    private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull NavigationView navigationView, @NonNull ContentMainBinding contentMain) {
        this.rootView = rootView;
        // The drawer is the layout's root itself, so drawerLayout and the private rootView refer
        // to one and the same view.
        this.drawerLayout = rootView;
        this.navigationView = navigationView;
        this.contentMain = contentMain;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing attach as false still lets the parent shape the root's layout parameters; the
        // root is added by hand below only when attachToParent asks for it.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        NavigationView navigationView = rootView.findViewById(R.id.navigation_view);
        ContentMainBinding contentMain = ContentMainBinding.bind(rootView.findViewById(R.id.content_main));
        // An absent required view fails here, naming the root's resource, instead of failing later
        // at first use.
        if (navigationView == null || contentMain == null) {
            throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
        }
        // The root must be a DrawerLayout; any other view type throws a ClassCastException at this
        // cast.
        return new ActivityMainBinding((DrawerLayout) rootView, navigationView, contentMain);
    }
}
