/*
 * Configures a widget when it is placed. It shows the lists from WidgetDb after a
 * widget_config_last entry, stores the choice through WidgetPrefs.setListFor, redraws that widget
 * and returns RESULT_OK. The result is set to cancelled first, so leaving without a choice makes
 * the host drop the widget. The provider that owns the id decides both which lists are offered and
 * which update runs.
 */
package expo.modules.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView

/**
 * Настройка нового виджета: выбираем список (или «как в приложении»).
 */
class WidgetConfigActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setResult(RESULT_CANCELED)
    val widgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
      ?: AppWidgetManager.INVALID_APPWIDGET_ID
    // Without a valid id there is nothing to configure, so the cancelled result stands.
    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return }

    val manager = AppWidgetManager.getInstance(this)
    // Квик-виджету не подходит список «только для просмотра».
    val isQuick = manager.getAppWidgetInfo(widgetId)
      ?.provider?.className?.endsWith("QuickAddWidgetProvider") == true
    // The provider is told apart by its class-name suffix; any other provider is treated as a list
    // widget.
    val lists = WidgetDb.lists(this).filter { !(isQuick && it.role == "view") }

    // Своего layout нет: простой системный ListView.
    setTitle(getString(R.string.widget_config_title))

    // Выбирать не из чего — сразу сохраняем «как в приложении».
    if (lists.isEmpty()) { finishWith(widgetId, isQuick, manager, null); return }

    // Entry 0 maps to a null list id and every other entry is shifted by one, so position 3 picks
    // lists[2].
    val names = listOf(getString(R.string.widget_config_last)) + lists.map { it.title }
    val listView = ListView(this).apply {
      adapter = ArrayAdapter(this@WidgetConfigActivity, android.R.layout.simple_list_item_1, names)
      setOnItemClickListener { _, _, position, _ ->
        val listId = if (position == 0) null else lists[position - 1].id
        finishWith(widgetId, isQuick, manager, listId)
      }
    }
    setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) })
  }

  /**
   * The choice is stored before the redraw, which resolves the list through WidgetPrefs. The
   * RESULT_OK carrying the widget id then confirms placement to the host.
   */
  private fun finishWith(widgetId: Int, isQuick: Boolean, manager: AppWidgetManager, listId: String?) {
    WidgetPrefs.setListFor(this, widgetId, listId)
    if (isQuick) QuickAddWidgetProvider.update(this, manager, widgetId) else ListWidgetProvider.update(this, manager, widgetId)
    setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
    finish()
  }
}
