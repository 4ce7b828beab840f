package app.user.db

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.transaction.CoinEntry

class AddressViewModel(private val repository: UserRepository):ViewModel() {
    
    /**
     * Null until AddressLoader first assigns a list.
     */
    val addresses = MutableLiveData<ArrayList<CoinEntry>>()

}
