/*
 * Binds a coordinator layout that contains a toolbar. bind finds the toolbar by id and casts the
 * root, and throws a NullPointerException naming the toolbar id when it is absent.
 * DrawerScreenBinding calls bind on its included app bar view.
 */
package app.databinding;

import app.brilenor.embitwallet.R;
import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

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
    return coordinatorRoot;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The cast throws ClassCastException when the passed view is not a CoordinatorLayout.
      return new ToolbarBinding((CoordinatorLayout) rootView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
