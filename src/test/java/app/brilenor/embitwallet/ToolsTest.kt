/*
 * Drives the Tools screen's sign and verify buttons through its view binding. Before each test,
 * TestApp restarts the app over one saved test-network wallet and navigates a new main activity to
 * the tools destination. The tests check signing against bitcoinj's own signature and check the
 * toasts for a missing or wrong-network address.
 */
package app.brilenor.embitwallet

import app.brilenor.embitwallet.ui.ToolsFragment
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.params.MainNetParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    /**
     * Koin's context is global to the test JVM, so it is stopped after each test to let the next
     * application start it again.
     */
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun signedMessageVerifiesAndAChangedOneDoesNot() {
        val key = ECKey()
        val app = TestApp.startWithWallets(key)
        val tools = TestApp.show<ToolsFragment>(TestApp.openMain(), R.id.nav_tools)
        val address = LegacyAddress.fromKey(app.params, key).toString()
        val binding = tools.binding!!
        binding.autoCompleteAddress.setText(address)
        binding.messageInformation.setText("hello")
        binding.addressSignButton.performClick()
        // bitcoinj signs messages with deterministic RFC 6979 nonces, so the screen's text must
        // equal ECKey.signMessage exactly.
        assertEquals(key.signMessage("hello"), binding.signatureInformation.text.toString())

        binding.addressVeryButton.performClick()
        assertEquals("OK", binding.addressVeryLabel.text.toString())
        assertEquals(address, binding.addressInformation.text.toString())

        binding.messageInformation.setText("hello!")
        binding.addressVeryButton.performClick()
        assertEquals("", binding.addressVeryLabel.text.toString())
        assertNotEquals(address, binding.addressInformation.text.toString())
    }

    @Test
    fun emptyAddressAndOtherNetworksAddressAreReported() {
        TestApp.startWithWallets(ECKey())
        val tools = TestApp.show<ToolsFragment>(TestApp.openMain(), R.id.nav_tools)
        tools.binding!!.messageInformation.setText("hello")
        tools.binding!!.addressSignButton.performClick()
        assertEquals("Empty Address", ShadowToast.getTextOfLatestToast())
        // The app runs on the test network here, so an address made with main-network parameters
        // is refused.
        tools.binding!!.autoCompleteAddress.setText(LegacyAddress.fromKey(MainNetParams.get(), ECKey()).toString())
        tools.binding!!.addressSignButton.performClick()
        assertEquals("Wrong network", ShadowToast.getTextOfLatestToast())
    }
}
