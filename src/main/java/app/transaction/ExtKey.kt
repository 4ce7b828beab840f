/*
 * Pairs a bitcoinj ECKey with a flag named bSegwit.
 */
package app.transaction

import org.bitcoinj.core.ECKey

data class ExtKey(val ecKey: ECKey, val bSegwit: Boolean)
