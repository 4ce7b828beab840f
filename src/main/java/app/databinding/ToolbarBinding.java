package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Toolbar under a CoordinatorLayout root; DrawerScreenBinding nests this as its content.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final Toolbar toolbar;

  public ToolbarBinding(@NonNull CoordinatorLayout coordinatorRoot, @NonNull Toolbar toolbar) {
    this.coordinatorRoot = coordinatorRoot;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    // getRoot returns the CoordinatorLayout.
    return coordinatorRoot;
  }
}
