/*
 * Binds a coordinator layout screen. inflate creates the layout and bind finds the content view
 * and the collapsing toolbar. The content view is itself bound through ScrollCardsBinding, so its
 * four cards are reached through contentBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import app.brilenor.embitwallet.R;
import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.CollapsingToolbarLayout;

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
    return coordinatorRoot;
  }

  @NonNull
  public static CollapsingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToRoot false returns the layout's own top view, detached. bind then
    // expects that view to be a CoordinatorLayout.
    return bind(inflater.inflate(R.layout.activity_notification, null, false));
  }

  @NonNull
  public static CollapsingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contentCards;
      View contentCards = ViewBindings.findChildViewById(rootView, id);
      if (contentCards == null) {
        break missingId;
      }
      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }
      // ScrollCardsBinding.bind runs only after both lookups succeed. It can still throw its own
      // NullPointerException if a card inside contentCards is missing.
      return new CollapsingBinding((CoordinatorLayout) rootView, ScrollCardsBinding.bind(contentCards), collapsingToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
