package app.wallet.ui

import android.text.Editable
import android.text.TextWatcher
import app.user.db.User

/**
 * Watch the EdiText view for para stripping & start the saveUserData function
 */
class TrimTextWatcher(
    val adapter: CoinAdapter,
    val viewHolder: CoinAdapter.CoinViewHolder
) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /*
     **  Strip leading & ending blank paras. of text added to the text input field
     */
    override fun afterTextChanged(editable: Editable) {
        val word = editable.toString()
        var left = 0
        var right = word.length - 1
        var leading = true
        // Steps inward from both ends, skipping chars at or below space as Java's String.trim
        // does; "  ab \n" gives left 2, right 3, so "ab".
        while (left <= right) {
            val ch = word[if (leading) left else right]
            val blank = ch <= ' '
            if (leading) {
                if (!blank) leading = false else left++
            } else {
                if (!blank) break else right--
            }
        }
        // An empty or all-blank text ends with left = right + 1, giving an empty label.
        val cleanWord = word.subSequence(left, right + 1).toString()
        adapter.items[viewHolder.adapterPosition].label = cleanWord
        saveUserData(cleanWord)
    }

    /*
     **  Update the room db with item label and save it
     */
    private fun saveUserData(cleanWord: String) {
        val key: String = adapter.items[viewHolder.adapterPosition].key
        try {
            // An empty label deletes the stored row rather than saving an empty string.
            if (cleanWord.isEmpty()) {
                adapter.addressViewModel.deleteByUserId(key)
            } else {
                adapter.addressViewModel.insert(User(key, cleanWord))
            }
        } catch (e: IllegalStateException) {
            // On IllegalStateException the in-memory label stays changed but nothing is stored.
            return
        }
    }
}
