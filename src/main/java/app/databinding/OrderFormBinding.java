/*
 * Binds nine EditTextWithAll fields inside an ExpandableCardView root. bind looks each one up by
 * id in a fixed order. It either builds the binding from all nine or throws a NullPointerException
 * naming the first id it could not find. The root parameter is already an ExpandableCardView, so
 * no cast is made. The formRoot field is typed LinearLayout but holds that same card view.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.brilenor.embitwallet.R;
import app.brilenor.embitwallet.view.EditTextWithAll;
import app.brilenor.embitwallet.view.ExpandableCardView;

public final class OrderFormBinding implements ViewBinding {
  @NonNull
  public final LinearLayout formRoot;

  @NonNull
  public final EditTextWithAll askEdit;

  @NonNull
  public final EditTextWithAll bidEdit;

  @NonNull
  public final EditTextWithAll highEdit;

  @NonNull
  public final EditTextWithAll lowEdit;

  @NonNull
  public final EditTextWithAll openEdit;

  @NonNull
  public final EditTextWithAll sideEdit;

  @NonNull
  public final EditTextWithAll sizeEdit;

  @NonNull
  public final EditTextWithAll timeEdit;

  @NonNull
  public final EditTextWithAll volumeEdit;

  /**
   * All nine edit parameters share the type EditTextWithAll, so swapping two arguments in bind's
   * call still compiles and attaches a field to the wrong view. Keep the order ask, bid, high,
   * low, open, side, size, time, volume in both places.
   */
  public OrderFormBinding(@NonNull ExpandableCardView formRoot, @NonNull EditTextWithAll askEdit,
      @NonNull EditTextWithAll bidEdit, @NonNull EditTextWithAll highEdit,
      @NonNull EditTextWithAll lowEdit, @NonNull EditTextWithAll openEdit,
      @NonNull EditTextWithAll sideEdit, @NonNull EditTextWithAll sizeEdit,
      @NonNull EditTextWithAll timeEdit, @NonNull EditTextWithAll volumeEdit) {
    this.formRoot = formRoot;
    this.askEdit = askEdit;
    this.bidEdit = bidEdit;
    this.highEdit = highEdit;
    this.lowEdit = lowEdit;
    this.openEdit = openEdit;
    this.sideEdit = sideEdit;
    this.sizeEdit = sizeEdit;
    this.timeEdit = timeEdit;
    this.volumeEdit = volumeEdit;
  }

  @Override
  @NonNull
  public View getRoot() {
    return formRoot;
  }

  @NonNull
  public static OrderFormBinding bind(@NonNull ExpandableCardView rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // If askEditText is present but bidEditText is missing, id holds bidEditText at the break
      // and the later seven lookups never run.
      id = R.id.askEditText;
      EditTextWithAll askEdit = ViewBindings.findChildViewById(rootView, id);
      if (askEdit == null) {
        break missingId;
      }

      id = R.id.bidEditText;
      EditTextWithAll bidEdit = ViewBindings.findChildViewById(rootView, id);
      if (bidEdit == null) {
        break missingId;
      }

      id = R.id.highEditText;
      EditTextWithAll highEdit = ViewBindings.findChildViewById(rootView, id);
      if (highEdit == null) {
        break missingId;
      }

      id = R.id.lowEditText;
      EditTextWithAll lowEdit = ViewBindings.findChildViewById(rootView, id);
      if (lowEdit == null) {
        break missingId;
      }

      id = R.id.openEditText;
      EditTextWithAll openEdit = ViewBindings.findChildViewById(rootView, id);
      if (openEdit == null) {
        break missingId;
      }

      id = R.id.sideEditText;
      EditTextWithAll sideEdit = ViewBindings.findChildViewById(rootView, id);
      if (sideEdit == null) {
        break missingId;
      }

      id = R.id.sizeEditText;
      EditTextWithAll sizeEdit = ViewBindings.findChildViewById(rootView, id);
      if (sizeEdit == null) {
        break missingId;
      }

      id = R.id.timeEditText;
      EditTextWithAll timeEdit = ViewBindings.findChildViewById(rootView, id);
      if (timeEdit == null) {
        break missingId;
      }

      id = R.id.volumeEditText;
      EditTextWithAll volumeEdit = ViewBindings.findChildViewById(rootView, id);
      if (volumeEdit == null) {
        break missingId;
      }

      // Every view is non-null here, because each null check above leaves the block before this
      // return.
      return new OrderFormBinding(rootView, askEdit, bidEdit, highEdit,
          lowEdit, openEdit, sideEdit, sizeEdit, timeEdit, volumeEdit);
    }
    // Turns the numeric id into its full resource name for the message. getResourceName throws
    // Resources.NotFoundException for an id unknown to the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
