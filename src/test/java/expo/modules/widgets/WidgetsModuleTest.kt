/*
 * Calls the Widgets module's refresh, setDefaultList, canPin and requestPin through host().call,
 * and checks the results through Robolectric's widget manager and WidgetPrefs. Widgets are placed
 * before the calls, and checks of redrawn text go through await because the redraw lands after the
 * call returns.
 */
package expo.modules.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.quaretra.app.PlannerDb
import ru.quaretra.app.PlannerDb.list
import ru.quaretra.app.await
import ru.quaretra.app.host
import ru.quaretra.app.launch
import ru.quaretra.app.widgetText

/** Jobs 3 and 4: the Widgets module, called from JS's place on the started app. */
@RunWith(RobolectricTestRunner::class)
class WidgetsModuleTest {
  /**
   * One application and widget manager serve every test, so widgets placed in a test share this
   * manager's ids.
   */
  private val app = RuntimeEnvironment.getApplication()
  private val manager = AppWidgetManager.getInstance(app)

  @Test
  fun refreshRedrawsBothWidgetKindsAndLeavesTheDefault() {
    val listWidget = shadowOf(manager).createWidget(ListWidgetProvider::class.java, R.layout.widget_list)
    val quickWidget = shadowOf(manager).createWidget(QuickAddWidgetProvider::class.java, R.layout.widget_quick)
    // Before planner.db has any lists, the list widget shows the empty-state string.
    assertEquals(app.getString(R.string.widget_empty), widgetText(listWidget, R.id.title))
    launch()
    PlannerDb.create().apply { list("a", "Дом"); list("b", "Дача"); close() }
    // The default list b wins over the first list a, so both widgets should name Дача once they
    // are redrawn.
    WidgetPrefs.setDefaultList(app, "b")

    // refresh gives JS nothing back; the redraw it starts is checked afterwards.
    assertEquals(null, host().call("Widgets", "refresh"))
    // The receiver redraws the list widget first and the quick-add one after it, off the main thread.
    await { widgetText(listWidget, R.id.title) == "Дача" && widgetText(quickWidget, R.id.pill) == "Добавить в «Дача»" }
    // refresh leaves the stored default list as it was.
    assertEquals("b", WidgetPrefs.defaultList(app))
  }

  @Test
  fun setDefaultListSavesOrClearsTheDefault() {
    PlannerDb.create().apply { list("a", "Дом"); list("b", "Дача"); close() }
    val widget = shadowOf(manager).createWidget(ListWidgetProvider::class.java, R.layout.widget_list)
    launch()

    // Setting b redraws the widget with no list of its own to show Дача.
    host().call("Widgets", "setDefaultList", listOf("b"))
    await { WidgetPrefs.defaultList(app) == "b" && widgetText(widget, R.id.title) == "Дача" }
    // Null clears the default, and the widget falls back to the first list, Дом.
    host().call("Widgets", "setDefaultList", listOf(null))
    await { WidgetPrefs.defaultList(app) == null && widgetText(widget, R.id.title) == "Дом" }
  }

  @Test
  fun pinsTheAskedWidgetWhereTheLauncherCan() {
    launch()
    // Counts the widget ids bound to a provider, that is, the widgets that pinning has added.
    fun placed(provider: Class<*>) = manager.getAppWidgetIds(ComponentName(app, provider)).size
    // When the launcher cannot pin, canPin and requestPin both answer false.
    shadowOf(manager).setRequestPinAppWidgetSupported(false)
    assertEquals(false, host().call("Widgets", "canPin"))
    assertEquals(false, host().call("Widgets", "requestPin", listOf("quick")))

    shadowOf(manager).setRequestPinAppWidgetSupported(true)
    assertEquals(true, host().call("Widgets", "canPin"))
    // "quick" pins one quick-add widget and no list widget; "list" then pins one list widget.
    assertEquals(true, host().call("Widgets", "requestPin", listOf("quick")))
    assertEquals(1, placed(QuickAddWidgetProvider::class.java))
    assertEquals(0, placed(ListWidgetProvider::class.java))
    assertEquals(true, host().call("Widgets", "requestPin", listOf("list")))
    assertEquals(1, placed(ListWidgetProvider::class.java))
  }
}
