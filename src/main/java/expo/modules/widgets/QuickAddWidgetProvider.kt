/*
 * Draws the quick-add widget: a pill and a mic button that open the app's quick-add link, in text
 * or voice mode, for the widget's list. When no list resolves, the pill shows a hint and both
 * links carry a null list id.
 */
package expo.modules.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews

/**
 * Квик-виджет: добавление в назначенный список (текстом или голосом).
 */
class QuickAddWidgetProvider : AppWidgetProvider() {

  override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
    for (id in ids) update(context, manager, id)
  }

  override fun onDeleted(context: Context, ids: IntArray) = WidgetPrefs.clear(context, ids)

  companion object {
    fun update(context: Context, manager: AppWidgetManager, id: Int) {
      val views = RemoteViews(context.packageName, R.layout.widget_quick)
      // View-only lists are excluded, since nothing can be added to them.
      val list = WidgetPrefs.resolveList(context, id, includeReadOnly = false)

      views.setTextViewText(
        R.id.pill,
        if (list == null) context.getString(R.string.widget_quick_hint)
        else "Добавить в «${list.title}»",
      )
      views.setOnClickPendingIntent(R.id.pill, WidgetLinks.open(context, id * 10 + 4, WidgetLinks.quickAdd(list?.id, false)))
      views.setOnClickPendingIntent(R.id.btn_mic, WidgetLinks.open(context, id * 10 + 5, WidgetLinks.quickAdd(list?.id, true)))
      // Unlike the list widget, no remote adapter is set, so there is no collection data to
      // refresh.
      manager.updateAppWidget(id, views)
    }

    // Redraws every placed quick widget; WidgetActionReceiver calls it after each change.
    fun updateAll(context: Context) {
      val manager = AppWidgetManager.getInstance(context)
      val ids = manager.getAppWidgetIds(ComponentName(context, QuickAddWidgetProvider::class.java))
      for (id in ids) update(context, manager, id)
    }
  }
}
