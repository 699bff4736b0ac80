/*
 * Checks the menu screen: it shows the logged-in center and delivery week, each screen button
 * starts the expected activity, and the complete button raises a dialog. The options menu of a
 * screen opened from it either closes that screen, returns to the menu, or finishes both.
 */
package com.zalnetor.todock.stack

import android.os.Looper
import android.view.Menu
import com.zalnetor.todock.stack.ui.CourseActivity
import com.zalnetor.todock.stack.ui.NocheckActivity
import com.zalnetor.todock.stack.ui.ProductActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    @Test
    fun menuShowsTheLoginAndOpensEachScreen() {
        val menu = login()
        assertEquals("9999", text(menu, R.id.tv_center))
        assertEquals(globals().deliveryWeek, text(menu, R.id.tv_delivery_week))

        click(menu, R.id.bt_menu_product)
        next(menu, ProductActivity::class.java)
        // Each next call takes the started intent off the shadow's queue, so the clicks are
        // checked one at a time, in order.
        click(menu, R.id.bt_menu_course)
        next(menu, CourseActivity::class.java)
        click(menu, R.id.bt_menu_check)
        next(menu, NocheckActivity::class.java)

        click(menu, R.id.bt_menu_complete)
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(menu.getText(R.string.msg_complete), dialog.message)
    }

    @Test
    fun optionsMenuClosesTheScreenOrReturnsToTheMenuOrEnds() {
        val menu = login()
        /** Opens the product screen from the menu and presses the options menu's [item] there. */
        fun productAfter(item: Int): ProductActivity {
            click(menu, R.id.bt_menu_product)
            val product = next(menu, ProductActivity::class.java)
            shadowOf(product).clickMenuItem(item)
            // Idling the main looper runs any work the item handler posted before isFinishing is
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            return product
        }
        assertTrue(productAfter(Menu.FIRST).isFinishing)

        assertTrue(productAfter(Menu.FIRST + 1).isFinishing)
        assertFalse(menu.isFinishing)

        // The same menu instance serves all three calls and was not finishing after the second, so
        // its finishing here follows from this item.
        assertTrue(productAfter(Menu.FIRST + 8).isFinishing)
        assertTrue(menu.isFinishing)
    }
}
