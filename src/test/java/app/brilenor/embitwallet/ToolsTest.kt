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
        binding.viewInput.setText(address)
        binding.clearInput.setText("hello")
        binding.firstButton.performClick()
        assertEquals(key.signMessage("hello"), binding.clearSecondInput.text.toString())

        binding.secondButton.performClick()
        assertEquals("OK", binding.titleView.text.toString())
        assertEquals(address, binding.nameInput.text.toString())

        binding.clearInput.setText("hello!")
        binding.secondButton.performClick()
        assertEquals("", binding.titleView.text.toString())
        assertNotEquals(address, binding.nameInput.text.toString())
    }

    @Test
    fun emptyAddressAndOtherNetworksAddressAreReported() {
        TestApp.startWithWallets(ECKey())
        val tools = TestApp.show<ToolsFragment>(TestApp.openMain(), R.id.nav_tools)
        tools.binding!!.clearInput.setText("hello")
        tools.binding!!.firstButton.performClick()
        assertEquals("Empty Address", ShadowToast.getTextOfLatestToast())
        tools.binding!!.viewInput.setText(LegacyAddress.fromKey(MainNetParams.get(), ECKey()).toString())
        tools.binding!!.firstButton.performClick()
        assertEquals("Wrong network", ShadowToast.getTextOfLatestToast())
    }
}
