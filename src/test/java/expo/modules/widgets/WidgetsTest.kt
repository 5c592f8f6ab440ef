/*
 * Runs the list and quick-add widgets, the list rows' service, the configuration activity,
 * WidgetPrefs and WidgetDb against a planner.db that PlannerDb writes. Widgets are placed with
 * Robolectric's createWidget, and their drawn text and visibility are read back through widgetText
 * and widgetView. Taps are followed to the deep link that MainActivity receives. Rows come from
 * ListWidgetService's factory, and the database changes made by ticking are read back with SQL.
 */
package expo.modules.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import ru.quaretra.app.MainActivity
import ru.quaretra.app.PlannerDb
import ru.quaretra.app.PlannerDb.item
import ru.quaretra.app.PlannerDb.list
import ru.quaretra.app.await
import ru.quaretra.app.widgetText
import ru.quaretra.app.widgetView

/** Jobs 7 to 11: the home-screen widgets as Android runs them, on planner.db as the app makes it. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val manager = AppWidgetManager.getInstance(app)

  /**
   * Returns the new widget's id, which the other helpers and WidgetPrefs take.
   */
  private fun place(provider: Class<out android.appwidget.AppWidgetProvider>, layout: Int) =
    shadowOf(manager).createWidget(provider, layout)

  /** Taps a view of the widget and returns the deep link that opened, checking that MainActivity takes it. */
  private fun tap(widgetId: Int, viewId: Int): String {
    // The click fires the view's pending intent; nextStartedActivity then takes the intent that it
    // started.
    widgetView<View>(widgetId, viewId).performClick()
    val opened = shadowOf(app).nextStartedActivity
    // Checks that the app's manifest routes the deep link to MainActivity rather than to another
    // activity.
    assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
    return opened.dataString!!
  }

  /**
   * The "list_id" extra picks the list, and onDataSetChanged loads its rows before count and
   * getViewAt are read.
   */
  private fun rows(listId: String) =
    Robolectric.setupService(ListWidgetService::class.java).onGetViewFactory(Intent().putExtra("list_id", listId))
      .apply { onDataSetChanged() }

  @Test
  fun listWidgetShowsItsListRowsAndLinks() {
    PlannerDb.create().apply {
      list("a", "Продукты")
      // Молоко is already done and the other three are not; every item's sort_key is its id.
      item("1", "a", "Молоко", 2.0, "л", done = 1)
      item("2", "a", "Мука", 1.5, "кг")
      item("3", "a", "Хлеб", 1.0)
      item("4", "a", "Соль", unit = "пачка")
      close()
    }
    val id = place(ListWidgetProvider::class.java, R.layout.widget_list)
    assertEquals("Продукты", widgetText(id, R.id.title))
    // Three of the four items are not done yet.
    assertEquals("Осталось: 3", widgetText(id, R.id.subtitle))
    // The header opens the list itself, the add button opens quick add for it, and the mic button
    // does the same with voice=1.
    assertEquals("familyplanner://list/a", tap(id, R.id.header))
    assertEquals("familyplanner://quick-add?list=a", tap(id, R.id.btn_add))
    assertEquals("familyplanner://quick-add?list=a&voice=1", tap(id, R.id.btn_mic))

    val factory = rows("a")
    val shown = (0 until factory.count).map { factory.getViewAt(it)!!.apply(app, null) }
    // Rows that are not done come first in sort_key order, 2, 3, 4, and the done item 1 comes
    // last.
    assertEquals(listOf("Мука", "Хлеб", "Соль", "Молоко"), shown.map { it.findViewById<TextView>(R.id.name)!!.text.toString() })
    // Quantity and unit: 1.5 кг shows as "1,5 кг" with a comma, 1.0 with no unit shows nothing, a
    // missing quantity with a unit shows the unit alone, and 2.0 л drops the zero to give "2 л".
    assertEquals(listOf("1,5 кг", "", "пачка", "2 л"), shown.map { it.findViewById<TextView>(R.id.qty)!!.text.toString() })
    val checks = shown.map { shadowOf(it.findViewById<ImageView>(R.id.check)!!.drawable).createdFromResId }
    // Only the done row gets the ticked icon and the muted text colour; the others keep the normal
    // text colour.
    assertEquals(listOf(R.drawable.wd_check_off, R.drawable.wd_check_off, R.drawable.wd_check_off, R.drawable.wd_check_on), checks)
    assertEquals(app.getColor(R.color.wd_muted), shown[3].findViewById<TextView>(R.id.name)!!.currentTextColor)
    assertEquals(app.getColor(R.color.wd_text), shown[0].findViewById<TextView>(R.id.name)!!.currentTextColor)
  }

  @Test
  fun listWidgetHidesAddingOnViewOnlyListsAndOpensTheAppWhenEmpty() {
    // With no database at all, the widget shows the empty title, hides its item list, and its
    // header opens the app's root link.
    val empty = place(ListWidgetProvider::class.java, R.layout.widget_list)
    assertEquals(app.getString(R.string.widget_empty), widgetText(empty, R.id.title))
    assertEquals(View.GONE, widgetView<View>(empty, R.id.items).visibility)
    assertEquals("familyplanner://", tap(empty, R.id.header))

    // The only list is view-only and all its items are done.
    PlannerDb.create().apply { list("v", "Общий", role = "view"); item("1", "v", "Чай", done = 1); close() }
    val viewOnly = place(ListWidgetProvider::class.java, R.layout.widget_list)
    // This subtitle replaces the remaining count when nothing is left to do.
    assertEquals("Всё куплено", widgetText(viewOnly, R.id.subtitle))
    // A view-only list cannot take new items, so both add buttons are hidden.
    assertEquals(View.GONE, widgetView<View>(viewOnly, R.id.btn_add).visibility)
    assertEquals(View.GONE, widgetView<View>(viewOnly, R.id.btn_mic).visibility)
  }

  @Test
  fun tappingARowTicksItsItemAndRedraws() {
    PlannerDb.create().apply { list("a", "Продукты"); item("1", "a", "Молоко", 2.0, "л"); close() }
    val id = place(ListWidgetProvider::class.java, R.layout.widget_list)
    val items = widgetView<ListView>(id, R.id.items)
    // The row as the launcher shows it: inside the widget's list.
    val row = rows("a").getViewAt(0)!!.also { it.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, items).also { ReflectionHelpers.setField(it, "mParent", items) }
    items.performItemClick(row, 0, 0)

    // Ticking happens in the background and ends with a redraw, so the test waits for the subtitle
    // that shows nothing is left.
    await { widgetText(id, R.id.subtitle) == "Всё куплено" }
    PlannerDb.create().use { db ->
      db.rawQuery("SELECT done, qty_done, done_at IS NOT NULL, updated_at IS NOT NULL FROM items", null).use {
        it.moveToFirst()
        // done is 1, qty_done is copied from qty_need 2.0, and both done_at and updated_at are
        // set.
        assertEquals(listOf(1, 2, 1, 1), (0..3).map(it::getInt))
      }
      db.rawQuery("SELECT entity, entity_id, op, fields FROM outbox", null).use {
        it.moveToFirst()
        // A single outbox row records an upsert of the item, with the changed fields given as a
        // JSON array.
        assertEquals(listOf("items", "1", "upsert", "[\"done\",\"qty_done\"]"), (0..3).map(it::getString))
        assertEquals(1, it.count)
      }
    }
  }

  @Test
  fun quickAddWidgetNamesItsListAndOpensQuickAdd() {
    // When the only list is view-only, the quick-add widget names no list and opens quick add
    // without one.
    PlannerDb.create().apply { list("v", "Общий", role = "view"); close() }
    val hint = place(QuickAddWidgetProvider::class.java, R.layout.widget_quick)
    assertEquals(app.getString(R.string.widget_quick_hint), widgetText(hint, R.id.pill))
    assertEquals("familyplanner://quick-add", tap(hint, R.id.pill))

    // List v sorts before w by sort_key, but the quick-add widget skips the view-only v and names
    // w.
    PlannerDb.create().apply { list("w", "Продукты"); close() }
    val named = place(QuickAddWidgetProvider::class.java, R.layout.widget_quick)
    // The newly placed widget shows w, while the hint widget keeps its earlier drawing.
    assertEquals("Добавить в «Продукты»", widgetText(named, R.id.pill))
    assertEquals("familyplanner://quick-add?list=w", tap(named, R.id.pill))
    assertEquals("familyplanner://quick-add?list=w&voice=1", tap(named, R.id.btn_mic))
  }

  private fun configure(widgetId: Int?): Activity {
    // With a null id the intent carries no widget id extra at all.
    val intent = Intent().apply { widgetId?.let { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it) } }
    return Robolectric.buildActivity(WidgetConfigActivity::class.java, intent).setup().get()
  }

  /**
   * The picker's ListView is the first child of the layout at the activity's root.
   */
  private fun choices(activity: Activity) =
    (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ListView

  @Test
  fun configuringANewWidgetSavesThePickedList() {
    PlannerDb.create().apply { list("a", "Дом"); list("b", "Дача"); close() }
    val id = place(ListWidgetProvider::class.java, R.layout.widget_list)
    val activity = configure(id)
    val list = choices(activity)
    // The first option follows the app's default; the lists come after it in order.
    assertEquals(listOf("Как в приложении", "Дом", "Дача"), (0 until list.count).map { list.adapter.getItem(it) })

    // Position 2 is Дача: it is bound to this widget, the widget is redrawn, and the activity
    // returns RESULT_OK with the widget id.
    list.performItemClick(list, 2, 0)
    assertEquals("b", WidgetPrefs.listFor(app, id))
    assertEquals("Дача", widgetText(id, R.id.title))
    assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
  }

  @Test
  fun configurationCancelsWithoutAnIdSavesAtOnceWithoutListsAndOffersQuickWidgetsNoViewOnlyList() {
    // An intent without a widget id cancels the configuration and finishes the activity.
    val missing = configure(null)
    assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).resultCode)
    assertEquals(true, missing.isFinishing)

    val id = place(QuickAddWidgetProvider::class.java, R.layout.widget_quick)
    // Registers the quick-add provider for this id, so the configuration knows which kind of
    // widget it is setting up.
    shadowOf(manager).addBoundWidget(id, AppWidgetProviderInfo().apply { provider = ComponentName(app, QuickAddWidgetProvider::class.java) })
    val noLists = configure(id)
    // With no lists to choose from, the activity finishes at once with RESULT_OK and binds
    // nothing.
    assertEquals(Activity.RESULT_OK, shadowOf(noLists).resultCode)
    assertNull(WidgetPrefs.listFor(app, id))

    PlannerDb.create().apply { list("a", "Дом"); list("v", "Общий", role = "view"); close() }
    val list = choices(configure(id))
    // For a quick-add widget the view-only list is not offered.
    assertEquals(listOf("Как в приложении", "Дом"), (0 until list.count).map { list.adapter.getItem(it) })
  }

  @Test
  fun removingAWidgetDropsItsBindingAndKeepsTheDefault() {
    val id = place(ListWidgetProvider::class.java, R.layout.widget_list)
    WidgetPrefs.setListFor(app, id, "a")
    WidgetPrefs.setDefaultList(app, "b")
    // The deleted broadcast reaches only ListWidgetProvider.
    app.sendBroadcast(
      Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, ListWidgetProvider::class.java)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
    )
    // The provider handles the broadcast in the background; it drops this widget's binding but
    // leaves the default alone.
    await { WidgetPrefs.listFor(app, id) == null }
    assertEquals("b", WidgetPrefs.defaultList(app))
  }

  @Test
  fun theWidgetsListIsTheBoundElseTheDefaultElseTheFirst() {
    PlannerDb.create().apply {
      // Lists d and r are then marked deleted and archived, and v is view-only, so only a and b
      // can be resolved without includeReadOnly.
      list("a", "A"); list("b", "B"); list("v", "V", role = "view"); list("d", "D"); list("r", "R")
      execSQL("UPDATE lists SET deleted_at = '2026-01-01' WHERE id = 'd'")
      execSQL("UPDATE lists SET archived_at = '2026-01-01' WHERE id = 'r'")
      close()
    }
    // Binds widget id 1 to bound, or unbinds it when bound is null, then resolves the list that
    // widget would show.
    fun resolve(bound: String?, includeReadOnly: Boolean = false): String? {
      WidgetPrefs.setListFor(app, 1, bound)
      return WidgetPrefs.resolveList(app, 1, includeReadOnly)?.id
    }
    // With no binding and no default, the first list that can be shown, a, is used.
    assertEquals("a", resolve(null))
    WidgetPrefs.setDefaultList(app, "b")
    // A default list takes the place of the first list.
    assertEquals("b", resolve(null))
    assertEquals("a", resolve("a"))
    // The bound view-only list is kept only when includeReadOnly is true.
    assertEquals("v", resolve("v", includeReadOnly = true))
    // Without includeReadOnly the bound view-only list is skipped in favour of the default, and so
    // are the deleted and archived bindings that follow.
    assertEquals("b", resolve("v"))
    assertEquals("b", resolve("d"))
    assertEquals("b", resolve("r"))
  }

  @Test
  fun aMissingDbGivesNoData() {
    // When planner.db is missing, reads give empty lists and toggle reports false.
    assertEquals(emptyList<Any>(), WidgetDb.lists(app))
    assertEquals(emptyList<Any>(), WidgetDb.items(app, "a"))
    assertEquals(false, WidgetDb.toggle(app, "1"))
  }

  @Test
  fun toggleUnticksAndRefusesViewOnlyLists() {
    PlannerDb.create().apply {
      list("a", "A"); item("1", "a", "Чай", 3.0, done = 1)
      list("v", "V", role = "view"); item("2", "v", "Сахар")
      close()
    }
    // Item 1 is done, so toggle unticks it; the item in the view-only list is refused, and an
    // unknown id gives false.
    assertEquals(true, WidgetDb.toggle(app, "1"))
    assertEquals(false, WidgetDb.toggle(app, "2"))
    assertEquals(false, WidgetDb.toggle(app, "missing"))
    PlannerDb.create().use { db ->
      db.rawQuery("SELECT id, done, qty_done, done_at FROM items ORDER BY id", null).use {
        it.moveToFirst()
        // Unticking clears qty_done to 0 and done_at to null; item 2 stays undone.
        assertEquals(listOf("1", "0", "0", null), (0..3).map(it::getString))
        it.moveToNext()
        assertEquals("0", it.getString(1))
      }
      // Only the toggle that succeeded wrote an outbox row.
      db.rawQuery("SELECT entity_id FROM outbox", null).use { assertEquals(1, it.count) }
    }
  }
}
