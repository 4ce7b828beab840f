/*
 * Binds the main drawer screen. inflate builds the layout, and bind finds the included app bar and
 * the navigation view. The app bar is bound as a ToolbarBinding, so its toolbar is reachable
 * through contentBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import app.brilenor.embitwallet.R;
import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;

public final class DrawerScreenBinding implements ViewBinding {
  @NonNull
  public final DrawerLayout drawerRoot;

  @NonNull
  public final ToolbarBinding contentBinding;

  /**
   * Holds the same object as drawerRoot, since bind passes the cast root view for both.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final NavigationView navigationView;

  public DrawerScreenBinding(@NonNull DrawerLayout drawerRoot,
      @NonNull ToolbarBinding contentBinding, @NonNull DrawerLayout drawer,
      @NonNull NavigationView navigationView) {
    this.drawerRoot = drawerRoot;
    this.contentBinding = contentBinding;
    this.drawer = drawer;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return drawerRoot;
  }

  @NonNull
  public static DrawerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result stays detached until a caller attaches it.
    return bind(inflater.inflate(R.layout.activity_main, null, false));
  }

  @NonNull
  public static DrawerScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar_main;
      View appBarMain = ViewBindings.findChildViewById(rootView, id);
      if (appBarMain == null) {
        break missingId;
      }
      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }
      // The nested ToolbarBinding.bind throws if the app bar has no toolbar. Both casts throw
      // ClassCastException if the root is not a DrawerLayout.
      return new DrawerScreenBinding((DrawerLayout) rootView, ToolbarBinding.bind(appBarMain), (DrawerLayout) rootView, navigationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
