/*
 * Binds an AddressViewModel to a RecyclerView. Setting the view model, or a change in its
 * addresses LiveData, sets a bit in a dirty mask and asks for a rebind. executeBindings later
 * reads and clears that mask and pushes the current list into the adapter. Bit 0x1 marks an
 * addresses change, 0x2 a new view model and 0x4 a full invalidation, and the mask is only touched
 * under a lock on this object.
 */
package app.databinding

import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.wallet.ui.CoinAdapter
import app.user.db.AddressViewModel

class ContactListBinding private constructor(
    bindingComponent: DataBindingComponent?,
    view: View,
    bindings: Array<Any?>
) : ListDataBinding(
    bindingComponent, view, bindings[1] as RecyclerView
) {
    @JvmField
    var mDirtyFlags = (-1).toLong()

    init {
        // Clears the tags on both mapped views and marks the root with this binding; invalidateAll
        // then queues the first bind.
        recyclerView.tag = null
        (bindings[0] as LinearLayout).tag = null
        setRootTag(view)
        invalidateAll()
    }

    /**
     * mapBindings fills a two-slot array: slot 0 is the root LinearLayout and slot 1 is the
     * RecyclerView.
     */
    constructor(view: View, bindingComponent: DataBindingComponent?) : this(
        bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2, null, null)
    )

    override fun setViewModel(variable: AddressViewModel?) {
        this.viewModel = variable
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2.toLong()
        }
        notifyPropertyChanged(1)
        super.requestRebind()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return if (mDirtyFlags != 0L) {
                true
            } else false
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        var variableSet = true
        // Variable id 1 is the view model, the same id notified in setViewModel; any other id
        // returns false.
        if (1 == variableId) {
            setViewModel(variable as AddressViewModel?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeViewModelAddresses(`object` as MutableLiveData<*>?, fieldId)
            }
        }
        return false
    }

    private fun onChangeViewModelAddresses(viewModelAddresses: MutableLiveData<*>?, fieldId: Int): Boolean {
        // Only fieldId 0 counts as a change; it sets bit 0x1 so the next executeBindings reads the
        // list again.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1.toLong()
            }
            return true
        }
        return false
    }

    public override fun executeBindings() {
        var dirtyFlags: Long
        // Taking and zeroing the mask under the lock means changes made during binding set fresh
        // bits and start another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val viewModel: AddressViewModel? = this.viewModel
        val contentsViewModelAddresses = if (dirtyFlags and 0x7L != 0L) {
            val viewModelAddresses = viewModel?.addresses
            // Registering in slot 0 moves the observer to the current view model's LiveData, so
            // later updates reach onFieldChange.
            updateLiveDataRegistration(0, viewModelAddresses)
            viewModelAddresses?.value
        } else {
            null
        }
        // Mask 0x7 covers all three bits; for example, after setViewModel alone 0x2 and 0x7 gives
        // 2, so the list is pushed. A null list or an adapter other than CoinAdapter leaves the
        // adapter unchanged.
        if (dirtyFlags and 0x7L != 0L) {
            val adapter = recyclerView.getAdapter()
            if (contentsViewModelAddresses != null && adapter is CoinAdapter) {
                adapter.items = contentsViewModelAddresses
                adapter.notifyDataSetChanged()
            }
        }
    }
}
