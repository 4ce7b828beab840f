/*
 * A no-argument function object whose call returns false every time.
 */
package app.brilenor.embitwallet

class FalseSupplier : () -> Boolean {
    override operator fun invoke(): Boolean {
        return false
    }
}
