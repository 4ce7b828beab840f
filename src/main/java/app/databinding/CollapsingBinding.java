package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Coordinator screen with a collapsing toolbar; the scrolling content is a nested
 * ScrollCardsBinding.
 */
public final class CollapsingBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final ScrollCardsBinding contentBinding;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  public CollapsingBinding(@NonNull CoordinatorLayout coordinatorRoot,
      @NonNull ScrollCardsBinding contentBinding,
      @NonNull CollapsingToolbarLayout collapsingToolbar) {
    this.coordinatorRoot = coordinatorRoot;
    this.contentBinding = contentBinding;
    this.collapsingToolbar = collapsingToolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the CoordinatorLayout, not the nested binding's root.
    return coordinatorRoot;
  }
}
