/*
 * Binds a recycler list inside an ExpandableCardView. Both the constructor and bind take that
 * type, so no runtime cast is needed. The cardRoot field is declared as LinearLayout, so the card
 * view must be assignable to LinearLayout for this to compile.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.brilenor.embitwallet.R;
import app.brilenor.embitwallet.view.ExpandableCardView;

public final class ExpandableListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout cardRoot;

  @NonNull
  public final RecyclerView itemList;

  public ExpandableListBinding(@NonNull ExpandableCardView cardRoot, @NonNull RecyclerView itemList) {
    this.cardRoot = cardRoot;
    this.itemList = itemList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return cardRoot;
  }

  @NonNull
  public static ExpandableListBinding bind(@NonNull ExpandableCardView rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.item_list;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // Only one child is required, so any failure reports item_list by resource name.
      return new ExpandableListBinding(rootView, itemList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
