/*
 * Lists one wallet transaction's inputs followed by its outputs, using the arguments set by
 * AccountFragment.navigateToTransaction.
 */
package app.brilenor.embitwallet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.wallet.ui.TransactionItemAdapter
import org.bitcoinj.core.Sha256Hash

/**
 * The inputs and outputs of one transaction ("transaction": its id) of one wallet ("position").
 */
class TransactionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.fragment_transaction, container, false) as RecyclerView
        // "position" indexes walletProgress, which must already hold a list.
        val wallet = (requireActivity() as MainActivity).walletViewModel.walletProgress.value!![requireArguments().getInt("position")]
        // Sha256Hash.wrap parses the hex id; if the wallet doesn't contain the transaction,
        // getTransaction returns null.
        val tx = wallet.getTransaction(Sha256Hash.wrap(requireArguments().getString("transaction")))
        // The same setting that AccountFragment reads, with the same default of true.
        val satoshiMode = (MyApplication.appContext as MyApplication).defaultSettings
            .getBoolean(getString(R.string.service_btc), true)
        val adapter = TransactionItemAdapter(this, satoshiMode)
        // With no matching transaction, the adapter keeps its default items and the list shows
        // none of this transaction's entries.
        if (tx != null) adapter.items = tx.inputs + tx.outputs
        list.layoutManager = LinearLayoutManager(requireContext())
        list.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        list.adapter = adapter
        return list
    }
}
