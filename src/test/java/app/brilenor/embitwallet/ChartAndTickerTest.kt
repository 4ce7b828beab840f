/*
 * Robolectric tests of the price chart and the ticker cards against local test servers. HttpsHost
 * answers fixed JSON bodies by path, using TestApp's key store. TickerFeedHost records what the
 * client sends and broadcasts messages to it. Each server is closed by use when its block ends.
 * The chart test checks that the served points become one line data set with a label. The ticker
 * test checks that each product's message fills that product's inputs, and what partial and
 * unreadable messages do.
 */
package app.brilenor.embitwallet

import app.brilenor.embitwallet.graph.GraphActivity
import app.brilenor.embitwallet.graph.NotificationActivity
import com.github.mikephil.charting.charts.LineChart
import hosts.HttpsHost
import hosts.TickerFeedHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChartAndTickerTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun chartShowsTheServedPrices() {
        // The activity fetches the chart itself from this host, which answers /charts/market-price
        // with three points.
        HttpsHost("127.0.0.1", TestApp.keyStore, "changeit").use { server ->
            server.bodies["/charts/market-price"] =
                """{"description":"Average USD market price.","values":[{"x":1600000000,"y":10500.5},{"x":1600086400,"y":10600.0},{"x":1600172800,"y":10720.25}]}"""
            val chart = Robolectric.buildActivity(GraphActivity::class.java).setup().get().findViewById<LineChart>(R.id.chart)
            // The chart's data is null until the fetch arrives, so the test waits before reading
            // the data set.
            TestApp.waitFor("the chart's data") { chart.data != null }
            val set = chart.data.dataSets[0]
            assertEquals(3, set.entryCount)
            assertEquals(10500.5f, set.getEntryForIndex(0).y)
            assertEquals(10720.25f, set.getEntryForIndex(2).y)
            assertEquals(1600172800f, set.getEntryForIndex(2).x)
            // The label joins the description, without its trailing period, to the last point's y:
            // "Average USD market price." and 10720.25 give "Average USD market price: 10720.25".
            assertEquals("Average USD market price: 10720.25", set.label)
        }
    }

    @Test
    fun tickerMessagesFillTheirCardsAndAMalformedOneChangesNothing() {
        TickerFeedHost("127.0.0.2", TestApp.keyStore, "changeit").use { feed ->
            val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
            // The activity subscribes on start, and the first message the feed receives must name
            // the ticker channel.
            TestApp.waitFor("the subscription") { feed.received.isNotEmpty() }
            assertTrue(feed.received[0].contains("ticker"))
            feed.broadcast("""{"type":"ticker","product_id":"BTC-USD","price":"42000.5","open_24h":"41000","volume_24h":"1234.5","low_24h":"40000","high_24h":"43000","best_bid":"42000.1","best_ask":"42000.9","side":"buy","time":"2026-12-16T07:00:00Z","last_size":"0.01"}""")
            feed.broadcast("""{"type":"ticker","product_id":"ETH-BTC","price":"0.05","open_24h":"0.049","volume_24h":"99","low_24h":"0.048","high_24h":"0.051","best_bid":"0.0499","best_ask":"0.0501","side":"sell","time":"2026-12-16T07:00:01Z","last_size":"2"}""")
            val usd = activity.binding.contentBinding.fourthCard
            val eth = activity.binding.contentBinding.firstCard
            // ETH-BTC is broadcast last, so its side being "sell" shows both messages have been
            // applied. open_24h gets two decimals for BTC-USD ("41000" to "41000.00") and five for
            // ETH-BTC ("0.049" to "0.04900"). BTC-EUR has had no message, so it stays empty.
            TestApp.waitFor("both cards") { activity.inputs["ETH-BTC"]!![R.id.sideEditText]!!.text.toString() == "sell" }
            assertEquals("41000.00", activity.inputs["BTC-USD"]!![R.id.openEditText]!!.text.toString())
            assertEquals("0.04900", activity.inputs["ETH-BTC"]!![R.id.openEditText]!!.text.toString())
            assertEquals("", activity.inputs["BTC-EUR"]!![R.id.openEditText]!!.text.toString())
            // The inputs map holds the cards' own fields: BTC-USD is shown in fourthCard and
            // ETH-BTC in firstCard.
            assertTrue(usd.findViewById<android.widget.EditText>(R.id.openEditText).text.isNotEmpty())
            assertTrue(eth.findViewById<android.widget.EditText>(R.id.openEditText).text.isNotEmpty())

            // A message without the day's figures fills what it has.
            feed.broadcast("""{"type":"ticker","product_id":"BTC-EUR","price":"39000","side":"sell","time":"2026-12-16T07:00:02Z"}""")
            // The EUR message has no open_24h, so its side is filled while its open field stays
            // empty.
            TestApp.waitFor("the EUR ticker") { activity.inputs["BTC-EUR"]!![R.id.sideEditText]!!.text.toString() == "sell" }
            assertEquals("", activity.inputs["BTC-EUR"]!![R.id.openEditText]!!.text.toString())

            // A message Moshi can't read ends the feed's connection; the cards keep their values.
            feed.broadcast("""{"type":"ticker","product_id":"BTC-USD","price":""")
            // The test waits for webSocketClient to report closed, and only then checks that
            // BTC-USD still shows its earlier open.
            TestApp.waitFor("the feed to close") { activity.webSocketClient.isClosed }
            assertEquals("41000.00", activity.inputs["BTC-USD"]!![R.id.openEditText]!!.text.toString())
        }
    }
}
