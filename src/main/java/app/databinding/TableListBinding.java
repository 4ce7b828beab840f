/*
 * Keeps references to a list, a table and a layout that contains them, all inside a LinearLayout
 * root. bind looks up the content layout, then the list, then the table by id. It builds the
 * binding only when all three are found, and otherwise throws with the name of the first id it
 * could not find.
 */
package app.databinding;

import app.brilenor.embitwallet.R;
import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class TableListBinding implements ViewBinding {
    //binding root view.
	@NonNull
	public final LinearLayout rootLayout;
    //recycler view
	@NonNull
	public final RecyclerView recyclerView;
    //linear layout
	@NonNull
	public final LinearLayout contentLayout;
	@NonNull
	public final TableLayout tableLayout;

	public TableListBinding(@NonNull LinearLayout rootLayout,
			@NonNull RecyclerView recyclerView, @NonNull LinearLayout contentLayout,
			@NonNull TableLayout tableLayout) {
		this.rootLayout = rootLayout;
		this.recyclerView = recyclerView;
		this.contentLayout = contentLayout;
		this.tableLayout = tableLayout;
	}

	//get table list root view.
	@Override
	@NonNull
	public View getRoot() {
		return rootLayout;
	}

  @NonNull
  public static TableListBinding bind(@NonNull View rootView) {
    // If a lookup fails, id still holds that view's id when control leaves the block, and the
    // error message is built from it.
    int id;
    missingId: {
      // Lookups run in a different order from the constructor arguments; when several views are
      // missing, the content layout is the one reported.
      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }
      // The arguments are reordered here to match the constructor; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new TableListBinding((LinearLayout) rootView, recyclerView, contentLayout, tableLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is used for a missing view, so a caller catching it cannot tell it
    // apart from an ordinary null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
