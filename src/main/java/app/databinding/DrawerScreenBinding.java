package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;

/**
 * Drawer screen binding; the content area comes as a nested ToolbarBinding with its own root.
 */
public final class DrawerScreenBinding implements ViewBinding {
  @NonNull
  public final DrawerLayout drawerRoot;

  @NonNull
  public final ToolbarBinding contentBinding;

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
    // Returns drawerRoot, which is a separate field from drawer.
    return drawerRoot;
  }
}
