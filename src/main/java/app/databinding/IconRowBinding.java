package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

/**
 * Binds a row with an icon and a label under a RelativeLayout root.
 */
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
    // Returns the RelativeLayout root, not the icon or label.
    return rowRoot;
  }
}
