/*
 * Refreshes the account screen's title, buttons and icon from the fragment's pending arguments,
 * then queues an image request on the fragment's image loader. It reads a tag and an optional byte
 * array. Without bytes, it reuses the request cached under the tag, or resets the icon if none is
 * cached. With non-empty bytes, it builds a fresh request. The fragment's binding must be non-null
 * while this runs.
 */
package account

import app.brilenor.embitwallet.R
import coil.request.ImageRequest

class LogoLoader(private val fragment: AccountFragment,
                 private val saveIcon: Boolean) : Runnable {
    override fun run()
    {
        val tag = fragment.pendingArgs.getString("bitcoin")
        val svg = fragment.pendingArgs.getByteArray("svg")

        // Every path that reaches the enqueue at the end has a non-null request; each path that
        // cannot get one returns early.
        var request: ImageRequest.Builder?
        if (svg == null)
        {
            if (fragment.imageRequests.containsKey(tag))
            {
                request = fragment.imageRequests[tag]
                // With saveIcon set, the cached request is replaced by one built from the arb
                // bytes of this tag's viewProgress entry; the !! calls throw if that entry or its
                // arb is missing.
                if (saveIcon)
                {
                    request = fragment.createLogoRequest(fragment.progressViewModel.viewProgress.value!![tag]!!.arb!!)
                }

                if (request == null)
                {
                    return
                }
            }

            else
            {
                // With no cached request, the title and primary button follow sync completion. For
                // example, currentBlock 500 with highestBlock 500 enables the button, while 499 of
                // 500, or either value at 0, clears the title and disables it.
                val currentBlock = (fragment.progressViewModel.syncProgress.value!!)
                        .currentBlock
                if (currentBlock > 0 &&
                        (fragment.progressViewModel.syncProgress.value!!)
                                .highestBlock > 0 &&
                        currentBlock >= (fragment.progressViewModel.syncProgress.value!!)
                                .highestBlock)
                {
                    fragment.binding!!.titleView.text = fragment.getString(R.string.chooseLabel)
                    fragment.binding!!.primaryButton.isEnabled = true
                }

                else
                {
                    fragment.binding!!.titleView.text = ""
                    fragment.binding!!.primaryButton.isEnabled = false
                }

                // The icon loses its tag, listener and drawable, and no image is loaded on this
                // path.
                fragment.binding!!.secondaryButton.isEnabled = false
                fragment.binding!!.iconView.tag = null
                fragment.binding!!.iconView.setOnClickListener(null)
                fragment.binding!!.iconView.setImageDrawable(null)
                return
            }
        }

        else
        {
            // An empty array loads no image: the icon becomes clickable through balanceUpdater and
            // the card's click listener is removed.
            if (svg.isEmpty())
            {
                fragment.binding!!.titleView.text = fragment.getString(R.string.walletLabel)
                fragment.binding!!.primaryButton.isEnabled = false
                fragment.binding!!.secondaryButton.isEnabled = false
                fragment.binding!!.iconView.tag = tag
                fragment.binding!!.iconView.setOnClickListener(fragment.balanceUpdater)
                fragment.binding!!.expandableCard.setOnClickListener(null)
                return
            }

            request = fragment.createLogoRequest(svg)
            if (request == null)
            {
                return
            }

            fragment.binding!!.titleView.text = fragment.getString(R.string.selectLabel)
            fragment.binding!!.primaryButton.isEnabled = true
            fragment.binding!!.secondaryButton.isEnabled = true
        }

        // A null array here means a cached request was found, so the icon carries the tag and
        // opens balanceUpdater; with bytes, the icon is left without a tag or listener.
        if (svg == null)
        {
            fragment.binding!!.titleView.text = fragment.getString(R.string.expandLabel)
            fragment.binding!!.primaryButton.isEnabled = false
            fragment.binding!!.secondaryButton.isEnabled = false
            fragment.binding!!.iconView.tag = tag
            fragment.binding!!.iconView.setOnClickListener(fragment.balanceUpdater)
        }

        else
        {
            fragment.binding!!.iconView.tag = null
            fragment.binding!!.iconView.setOnClickListener(null)
        }

        // The request is bound to iconView before being built, so the loaded image is drawn there
        // when the queued load finishes.
        request.target(fragment.binding!!.iconView).build().run {
            fragment.imageLoader.enqueue(this)
        }
    }
}
