package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for a linear layout holding a list, an inner linear layout and a table.
 */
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

	/**
	 * rootLayout and contentLayout share a type, so their order here decides which one getRoot
	 * returns.
	 */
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
}
