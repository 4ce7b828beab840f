/*
 * Exposes the address list as LiveData for observers and sends user inserts and deletes by id
 * straight to the repository's DAO.
 */
package app.user.db

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.transaction.CoinEntry

class AddressViewModel(val repository: UserRepository):ViewModel() {
    
    val addresses = MutableLiveData<ArrayList<CoinEntry>>()

    fun insert(user: User) = repository.userDao.insert(user)

    fun deleteByUserId(key: String) = repository.userDao.deleteById(key)

}
