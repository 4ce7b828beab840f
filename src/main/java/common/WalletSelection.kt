package common

/**
 * The wallet the detail screen shows when its arguments name none.
 */
object WalletSelection {
    var position = 0
}
