package app.brilenor.embitwallet.model;

import com.squareup.moshi.Json;

/**
 * One message of the exchange's "ticker" channel. A Java class, so Moshi's built-in class adapter
 * reads it; the JSON keys are snake case.
 */
public final class BitcoinTicker {
    public String type;
    @Json(name = "product_id")
    public String productId;
    public String price;
    @Json(name = "open_24h")
    public String open24h;
    @Json(name = "volume_24h")
    public String volume24h;
    @Json(name = "low_24h")
    public String low24h;
    @Json(name = "high_24h")
    public String high24h;
    @Json(name = "best_bid")
    public String bestBid;
    @Json(name = "best_ask")
    public String bestAsk;
    public String side;
    public String time;
    @Json(name = "last_size")
    public String lastSize;
}
