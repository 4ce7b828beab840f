/*
 * Inflates layouts under the app's theme and binds each one with its generated binding class. A
 * layout that lacks a view its binding needs fails at bind time.
 */
package app.brilenor.embitwallet

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import app.databinding.CardFormBinding
import app.databinding.CollapsingBinding
import app.databinding.ExpandableListBinding
import app.databinding.IconRowBinding
import app.databinding.InputButtonsBinding
import app.databinding.ListDataBinding
import app.databinding.OrderFormBinding
import app.databinding.RadioInputBinding
import app.databinding.TableListBinding
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Each layout that a binding's own bind or inflate reads holds the views it binds (the screens'
 * tests cover the layouts their activities and fragments bind).
 */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun bindingsFindTheirViews() {
        // The theme wrapper lets themed attributes in the layouts resolve when they are inflated.
        val inflater = LayoutInflater.from(ContextThemeWrapper(TestApp.app, R.style.AppTheme))
        fun inflate(layout: Int) = inflater.inflate(layout, null, false)
        val cards = CollapsingBinding.inflate(inflater).contentBinding
        // Each of the four cards in the collapsing layout's content is bound as an order form.
        listOf(cards.firstCard, cards.secondCard, cards.thirdCard, cards.fourthCard).forEach { OrderFormBinding.bind(it) }
        ListDataBinding.inflate(inflater, null, false).recyclerView
        IconRowBinding.bind(inflate(R.layout.recyclerview_address))
        RadioInputBinding.bind(inflate(R.layout.tab_list_content))
        TableListBinding.bind(inflate(R.layout.fragment_home))
        CardFormBinding.bind(inflate(R.layout.each_item))
        InputButtonsBinding.bind(inflate(R.layout.recyclerview_item))
        // The expandable list binding is bound to the expandableCard view inside fragment_account,
        // not to that layout's root.
        ExpandableListBinding.bind(inflate(R.layout.fragment_account).findViewById(R.id.expandableCard))
    }
}
