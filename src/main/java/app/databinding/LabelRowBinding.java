/*
 * Pairs a RelativeLayout row root with its single label, both assigned directly by the constructor
 * with no lookup. getRoot returns the row.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

public final class LabelRowBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rowRoot;

  @NonNull
  public final MaterialTextView rowLabel;

  public LabelRowBinding(@NonNull RelativeLayout rowRoot, @NonNull MaterialTextView rowLabel) {
    this.rowRoot = rowRoot;
    this.rowLabel = rowLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rowRoot;
  }
}
