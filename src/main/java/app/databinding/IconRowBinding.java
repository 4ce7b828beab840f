/*
 * Binds a row of an icon and a label under a RelativeLayout root. bind finds both children by id
 * and casts the root. It throws a NullPointerException with the resource name of the first child
 * it cannot find.
 */
package app.databinding;

import app.brilenor.embitwallet.R;
import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class IconRowBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rowRoot;

  @NonNull
  public final ImageView rowIcon;

  @NonNull
  public final MaterialTextView rowLabel;

  public IconRowBinding(@NonNull RelativeLayout rowRoot, @NonNull ImageView rowIcon,
      @NonNull MaterialTextView rowLabel) {
    this.rowRoot = rowRoot;
    this.rowIcon = rowIcon;
    this.rowLabel = rowLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rowRoot;
  }

  @NonNull
  public static IconRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rowIcon;
      ImageView rowIcon = ViewBindings.findChildViewById(rootView, id);
      if (rowIcon == null) {
        break missingId;
      }
      id = R.id.rowLabel;
      MaterialTextView rowLabel = ViewBindings.findChildViewById(rootView, id);
      if (rowLabel == null) {
        break missingId;
      }
      return new IconRowBinding((RelativeLayout) rootView, rowIcon, rowLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
