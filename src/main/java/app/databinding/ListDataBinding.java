/*
 * Base class for a data-bound list screen that holds a RecyclerView and an AddressViewModel.
 * inflate always loads the contact fragment layout and returns a ContactListBinding for it, so
 * callers get that concrete class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.brilenor.embitwallet.R;
import app.user.db.AddressViewModel;

public abstract class ListDataBinding extends ViewDataBinding {
	public static final int DEFAULT_VALUE = 0;
    //recycler view
	@NonNull
	public final RecyclerView recyclerView;
	@Bindable
	public AddressViewModel viewModel;

	public ListDataBinding(Object _bindingComponent, View _root, RecyclerView recyclerView) {
		// The 1 is the count of observable local fields the library tracks for this binding.
		super(_bindingComponent, _root, 1);
		this.recyclerView = recyclerView;
	}

	public abstract void setViewModel(@Nullable AddressViewModel viewModel);

	@NonNull
	public static ListDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		// Passes the inflated view and a null binding component, so no custom binding component is
		// used.
		return new ContactListBinding(inflater.inflate(R.layout.fragment_contact, root, attachToRoot), null);
	}

}
