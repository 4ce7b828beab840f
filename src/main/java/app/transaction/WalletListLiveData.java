/*
 * Observable MutableLiveData holder carrying a list of bitcoinj Wallets to its observers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import org.bitcoinj.wallet.Wallet;

public final class WalletListLiveData extends MutableLiveData<ArrayList<Wallet>> {
}
