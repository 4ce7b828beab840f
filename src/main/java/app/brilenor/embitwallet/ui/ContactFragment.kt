/*
 * Shows a divided, fixed-size RecyclerView list driven by a CoinAdapter and by the
 * AddressViewModel taken from the hosting MainActivity. The fragment's arguments bundle goes both
 * to the adapter and to an AddressLoader, which is launched on the view model's coroutine scope to
 * fill the model. The data-binding layout is bound to the same view model, so it reflects what the
 * loader writes there.
 */
package app.brilenor.embitwallet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.brilenor.embitwallet.MainActivity
import app.databinding.ListDataBinding
import app.user.db.AddressLoader
import app.user.db.AddressViewModel
import app.wallet.ui.CoinAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactFragment : Fragment()
{
    private lateinit var viewAdapter: CoinAdapter

    private lateinit var addressViewModel: AddressViewModel

    private var binding: ListDataBinding? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the host is not MainActivity or the lazy value is
        // not an AddressViewModel.
        addressViewModel = (requireActivity() as MainActivity).addressViewModelLazy.value as AddressViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        binding = ListDataBinding.inflate(inflater, container, false)

        // requireArguments throws IllegalStateException when the fragment was created without an
        // arguments bundle.
        viewAdapter = CoinAdapter(requireArguments(), -1, null, addressViewModel)
        binding!!.recyclerView.apply()
        {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = viewAdapter
            addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        }

        // Data binding observes the view model's values through this view's lifecycle.
        binding!!.lifecycleOwner = viewLifecycleOwner
        binding!!.viewModel = addressViewModel

        val bundle = requireArguments()
        // viewModelScope is tied to the view model rather than the view, so loading keeps running
        // after onDestroyView until the view model is cleared.
        addressViewModel.viewModelScope.launch(Dispatchers.Main) {
            AddressLoader(addressViewModel, bundle).load()
        }

        return binding!!.root
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Any binding!! access after this point throws, so code running past onDestroyView must
        // not touch the binding.
        binding = null
    }

}
