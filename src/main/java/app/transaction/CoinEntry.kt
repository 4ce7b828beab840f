/*
 * Parcelable holder of a key, a label and a bitcoinj Coin, defaulting to empty strings and zero.
 */
package app.transaction

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.bitcoinj.core.Coin

@Parcelize
class CoinEntry(var key: String = "", var label: String = "", var coin: Coin = Coin.ZERO)
    : Parcelable
