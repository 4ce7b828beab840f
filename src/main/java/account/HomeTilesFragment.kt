/*
 * Shows a two-column grid of wallet tiles above a two-row status table that follows wallet sync.
 * onCreate takes the activity's view model first, onCreateView inflates the layout and attaches an
 * AddressAdapter to the RecyclerView, and onViewCreated subscribes to three LiveData streams on
 * the view lifecycle. walletProgress refills the adapter, syncProgress drives the table, and
 * status resets the table when it turns false. Row 0 of the table holds the message TextView and
 * row 1 holds the ProgressBar, and every status handler reaches them by those child indexes.
 */
package account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.databinding.TableListBinding
import app.di.ByteUtils
import app.transaction.ProgressViewModel
import app.transaction.ResultLiveData
import app.transaction.WalletSyncProgress
import app.wallet.ui.AddressAdapter
import org.koin.android.ext.android.get

class HomeTilesFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the observers dereference it with !!,
     * which holds because LiveData drops observers tied to viewLifecycleOwner when the view is
     * destroyed.
     */
    var binding: TableListBinding? = null
    lateinit var progressViewModel: ProgressViewModel
    lateinit var viewAdapter: AddressAdapter

    // resolved lazily from the Koin container
    private val lazyWalletStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<ResultLiveData>() }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        binding = TableListBinding.bind(view)

        // Reading lazyWalletStore here triggers the Koin lookup on the first view creation, and
        // later views reuse the same instance.
        viewAdapter = AddressAdapter(requireActivity(), this, lazyWalletStore)
        binding!!.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(requireActivity(), 2)
            adapter = viewAdapter
        }

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each emitted value is cast to ArrayList, so any other type throws ClassCastException.
        progressViewModel.walletProgress.observe(viewLifecycleOwner,
            Observer<Any?>() { walletList: Any? ->
                (walletList as ArrayList<*>).also { wallets ->
                    binding!!.contentLayout.post {
                        viewAdapter.updateDataSet(wallets)
                    }
                }
            })

        progressViewModel.syncProgress.observe(viewLifecycleOwner,
            Observer<Any?>() { progress: Any? ->
                with (progress as WalletSyncProgress) {
                    // A current block of 0 means syncing has not started, so the bar is emptied
                    // and msgWaiting is shown.
                    when(currentBlock) {
                        0 -> {
                            val resMsg = getString(R.string.msgWaiting)
                            binding!!.tableLayout.getChildAt(1).apply {
                                (this as TableRow).getChildAt(0).apply {
                                    (this as ProgressBar).setProgress(STATE_NONE)
                                }
                            }
                            binding!!.tableLayout.getChildAt(0).apply {
                                (this as TableRow).getChildAt(0).apply {
                                    (this as TextView).text = resMsg
                                }
                            }
                        }
                        else -> {
                            // When the highest block is 0 or negative, the table keeps whatever it
                            // showed before.
                            if (highestBlock>0) {
                                // Caught up or past the target, so the bar is filled and resSync
                                // is shown.
                                if (currentBlock>=highestBlock) {
                                    binding!!.tableLayout.getChildAt(1).apply {
                                        (this as TableRow).getChildAt(0).apply {
                                            (this as ProgressBar).setProgress(100)
                                        }
                                    }
                                    // Reads the string through the application context rather than
                                    // the fragment.
                                    val resMsg = MyApplication.appContext.getString(R.string.resSync)
                                    binding!!.tableLayout.getChildAt(0).apply {
                                        (this as TableRow).getChildAt(0).apply {
                                            (this as TextView).text = resMsg
                                        }
                                    }
                                } else {
                                    // The msgSync text loses its last three characters and gains
                                    // ": ", and the block counts are appended below.
                                    val resMsg = StringBuilder(
                                        getString(R.string.msgSync).substring(
                                            0, getString(R.string.msgSync).length - 3
                                        )
                                    ).append(": ")
                                    val blocks = intArrayOf(progress.currentBlock,
                                        progress.highestBlock)
                                    // Progress is measured from ByteUtils.syncStartHeight, not
                                    // from block 0. With a start height of 1000, a current block
                                    // of 1500 and a highest block of 2000, the bar gets 500 * 100
                                    // / 1000 = 50 and the text ends in "1500/2000".
                                    binding!!.tableLayout.getChildAt(1).apply {
                                        (this as TableRow).getChildAt(0).apply {
                                            (this as ProgressBar).setProgress(
                                                ((blocks[0] - ByteUtils.syncStartHeight) * 100F /
                                                        (blocks[1] - ByteUtils.syncStartHeight)).toInt()
                                            )
                                        }
                                    }
                                    binding!!.tableLayout.getChildAt(0).apply {
                                        (this as TableRow).getChildAt(0).apply {
                                            (this as TextView).text =
                                                resMsg.append(blocks[0])
                                                    .append("/")
                                                    .append(blocks[1])
                                                    .toString()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            })
        // Only false is handled; true leaves the table unchanged.
        progressViewModel.status.observe(viewLifecycleOwner, Observer {
            when(it as Boolean) {
                false -> {
                    binding!!.tableLayout.getChildAt(1).apply {
                        (this as TableRow).getChildAt(0).apply {
                            (this as ProgressBar).setProgress(STATE_NONE)
                        }
                    }

                    // walletProgress must already hold a value, or the !! throws. An empty list
                    // shows msgWallet and a non-empty one shows msgDefault.
                    val resMsg =
                        when (progressViewModel.walletProgress.value!!.isNotEmpty()) {
                            false -> getString(R.string.msgWallet)
                            true -> getString(R.string.msgDefault)
                        }
                    binding!!.tableLayout.getChildAt(0).apply {
                        (this as TableRow).getChildAt(0).apply {
                            (this as TextView).text = resMsg
                        }
                    }
                }
                true -> {}
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model comes from MainActivity, so the fragment observes the activity's
        // instance, and this cast fails if the fragment is hosted elsewhere. It must be assigned
        // here because onViewCreated reads this lateinit field.
        progressViewModel =
            (requireActivity() as MainActivity).walletViewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the view references once the view is gone, since the fragment itself can
        // outlive its view.
        binding = null
    }

    companion object {
        /**
         * Progress value used for an empty bar, both before syncing starts and when status becomes
         * false.
         */
        const val STATE_NONE: Int = 0
    }
}
