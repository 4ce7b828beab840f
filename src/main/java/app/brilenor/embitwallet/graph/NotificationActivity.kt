/*
 * Shows four order-form cards, one per trading pair, and links each pair to the nine edit fields
 * of its card so they can be found by pair and field view id. Each time the activity resumes it
 * opens a new socket client for the feed URI, handing it this activity, and each pause closes it.
 */
package app.brilenor.embitwallet.graph

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.databinding.CollapsingBinding
import app.databinding.OrderFormBinding
import ui.CoinbaseSocketClient
import java.net.URI
import java.text.DecimalFormat

class NotificationActivity : AppCompatActivity() {

    companion object {
        const val INITIAL_INDEX = 0
    }

    lateinit var binding: CollapsingBinding
    lateinit var webSocketClient: CoinbaseSocketClient
    lateinit var inputs: HashMap<String, HashMap<Int, EditText>>
    lateinit var tickers: Array<String>
    lateinit var decimalFormat: DecimalFormat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CollapsingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val actionBar = supportActionBar

        actionBar?.setDisplayHomeAsUpEnabled(true)

        binding.collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE)

        binding.collapsingToolbar.setExpandedTitleTextColor(ColorStateList.valueOf(Color.WHITE))

        tickers = arrayOf("BTC-USD", "BTC-EUR", "BTC-GBP", "ETH-BTC")
        // Cards pair with tickers by array index, so BTC-USD fills fourthCard and ETH-BTC fills
        // firstCard; reordering either array moves data to another card.
        val cards = arrayOf<OrderFormBinding?>(
                OrderFormBinding.bind(binding.contentBinding.fourthCard),
                OrderFormBinding.bind(binding.contentBinding.secondCard),
                OrderFormBinding.bind(binding.contentBinding.thirdCard),
                OrderFormBinding.bind(binding.contentBinding.firstCard)
        )
        // Per ticker, each input field of its card keyed by the field's view id
        inputs = HashMap(tickers.size)
        for(i in tickers.indices) {
            // Capacity 9 matches the nine fields put below.
            inputs[tickers[i]] = HashMap(9)
            inputs[tickers[i]]?.put(R.id.openEditText, cards[i]!!.openEdit)
            inputs[tickers[i]]?.put(R.id.volumeEditText, cards[i]!!.volumeEdit)
            inputs[tickers[i]]?.put(R.id.lowEditText, cards[i]!!.lowEdit)
            inputs[tickers[i]]?.put(R.id.highEditText, cards[i]!!.highEdit)
            inputs[tickers[i]]?.put(R.id.bidEditText, cards[i]!!.bidEdit)
            inputs[tickers[i]]?.put(R.id.askEditText, cards[i]!!.askEdit)
            inputs[tickers[i]]?.put(R.id.sideEditText, cards[i]!!.sideEdit)
            inputs[tickers[i]]?.put(R.id.timeEditText, cards[i]!!.timeEdit)
            inputs[tickers[i]]?.put(R.id.sizeEditText, cards[i]!!.sizeEdit)
        }

        // The cast throws if the application context is not a MyApplication.
        decimalFormat = (MyApplication.appContext as MyApplication).decimalInstance
    }

    override fun onResume() {
        super.onResume()
        val url = URI("wss://ws-feed.pro.coinbase.com")
        // A fresh client is built on every resume because the previous one was closed in onPause.
        webSocketClient = CoinbaseSocketClient(url, this)
        webSocketClient.connect()
    }

    override fun onPause() {
        super.onPause()
        // onPause only runs after onResume, so webSocketClient is always initialized here.
        webSocketClient.close()
    }
}
