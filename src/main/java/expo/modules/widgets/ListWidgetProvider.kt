/*
 * Draws the list widget. For each widget id it resolves the assigned list, read-only lists
 * included, and fills in the title and the open-count subtitle. It binds ListWidgetService as the
 * row adapter and wires the taps. Row taps reach WidgetActionReceiver through one broadcast
 * template that each row completes with its item_id, while the header and add buttons open app
 * links. updateAll redraws every placed instance, and onDeleted clears the stored per-widget
 * settings.
 */
package expo.modules.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

/** Виджет-список: шапка, добавление по тексту/голосом, сами пункты. */
class ListWidgetProvider : AppWidgetProvider() {

  override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
    for (id in ids) update(context, manager, id)
  }

  override fun onDeleted(context: Context, ids: IntArray) = WidgetPrefs.clear(context, ids)

  companion object {
    fun update(context: Context, manager: AppWidgetManager, id: Int) {
      val views = RemoteViews(context.packageName, R.layout.widget_list)
      val list = WidgetPrefs.resolveList(context, id, includeReadOnly = true)

      // With no resolved list, all buttons, the rows and the empty view are hidden, and only the
      // header is left.
      if (list == null) {
        views.setTextViewText(R.id.title, context.getString(R.string.widget_empty))
        views.setTextViewText(R.id.subtitle, "")
        views.setViewVisibility(R.id.btn_mic, View.GONE)
        views.setViewVisibility(R.id.btn_add, View.GONE)
        views.setViewVisibility(R.id.items, View.GONE)
        views.setViewVisibility(R.id.empty, View.GONE)
        // Пустой виджет: тап по шапке открывает приложение.
        views.setOnClickPendingIntent(R.id.header, WidgetLinks.open(context, id * 10, "familyplanner://"))
      } else {
        val viewOnly = list.role == "view"
        views.setTextViewText(R.id.title, list.title)
        // open is the count of remaining items; a value of 0 or less shows the all-bought text.
        views.setTextViewText(R.id.subtitle, if (list.open > 0) "Осталось: ${list.open}" else "Всё куплено")

        views.setViewVisibility(R.id.items, View.VISIBLE)
        views.setViewVisibility(R.id.empty, View.VISIBLE)
        // В списке с правом только на просмотр добавлять нельзя: ни строки, ни микрофона.
        views.setViewVisibility(R.id.btn_mic, if (viewOnly) View.GONE else View.VISIBLE)
        views.setViewVisibility(R.id.btn_add, if (viewOnly) View.GONE else View.VISIBLE)

        // Пункты списка отдаёт ListWidgetService.
        val svc = Intent(context, ListWidgetService::class.java).apply {
          putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
          putExtra("list_id", list.id)
          // Intent equality ignores extras, so this per-widget, per-list Uri stops intents for
          // different widgets or lists from being treated as the same adapter.
          data = Uri.parse("quaretra://widget/$id/${list.id}")
        }
        views.setRemoteAdapter(R.id.items, svc)
        // While the adapter reports zero rows, the empty view is shown in place of the list.
        views.setEmptyView(R.id.items, R.id.empty)

        // Тап по строке: шаблон дополняется fill-in intent строки (item_id).
        val toggle = PendingIntent.getBroadcast(
          context, id,
          Intent(context, WidgetActionReceiver::class.java).setAction(ACTION_TOGGLE),
          PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // The template must be mutable so each row's fill-in extras can merge into it. Its request
        // code is the widget id, so every widget gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes it on each redraw.
        views.setPendingIntentTemplate(R.id.items, toggle)

        // Request codes are id*10 plus 0 to 5 across both providers, so widgets never share one:
        // widget 7 uses 70 to 73 here and 74 and 75 in the quick widget, all below widget 8's 80.
        views.setOnClickPendingIntent(R.id.header, WidgetLinks.open(context, id * 10 + 1, WidgetLinks.list(list.id)))
        views.setOnClickPendingIntent(R.id.btn_add, WidgetLinks.open(context, id * 10 + 2, WidgetLinks.quickAdd(list.id, false)))
        views.setOnClickPendingIntent(R.id.btn_mic, WidgetLinks.open(context, id * 10 + 3, WidgetLinks.quickAdd(list.id, true)))
      }

      manager.updateAppWidget(id, views)
      // Also makes the service run onDataSetChanged again, so the rows are reloaded from the
      // database as well as the header.
      manager.notifyAppWidgetViewDataChanged(id, R.id.items)
    }

    // Redraws every placed list widget; WidgetActionReceiver calls it after each change.
    fun updateAll(context: Context) {
      val manager = AppWidgetManager.getInstance(context)
      val ids = manager.getAppWidgetIds(ComponentName(context, ListWidgetProvider::class.java))
      for (id in ids) update(context, manager, id)
    }

    // Action of the row-tap broadcast; WidgetActionReceiver reuses it as ACTION_TOGGLE_ITEM.
    const val ACTION_TOGGLE = "expo.modules.widgets.TOGGLE"
  }
}
