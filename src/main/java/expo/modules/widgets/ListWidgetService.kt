/*
 * Supplies the rows of a list widget. The factory takes list_id from the adapter intent and
 * reloads the items from WidgetDb each time the widget data is marked changed. It builds one row
 * per item, using the check icon, a muted color and strike-through for done items. Each row
 * carries a fill-in intent with its item_id, which completes the tap template set by
 * ListWidgetProvider.
 */
package expo.modules.widgets

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.widget.RemoteViews
import android.widget.RemoteViewsService

class ListWidgetService : RemoteViewsService() {
  override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
    Factory(applicationContext, intent.getStringExtra("list_id"))

  private class Factory(private val context: Context, private val listId: String?) : RemoteViewsFactory {
    private var items: List<WidgetDb.ItemRow> = emptyList()

    // Данные берём в onDataSetChanged (с фонового потока) — не в onCreate.
    override fun onCreate() {}

    override fun onDataSetChanged() {
      // A missing list id gives no rows, so the widget shows its empty view.
      items = listId?.let { WidgetDb.items(context, it) } ?: emptyList()
    }

    override fun onDestroy() {}

    override fun getCount(): Int = items.size

    override fun getViewAt(position: Int): RemoteViews? {
      // A position past the end of the reloaded items returns null instead of throwing.
      val item = items.getOrNull(position) ?: return null
      val row = RemoteViews(context.packageName, R.layout.widget_list_item)
      row.setTextViewText(R.id.name, item.title)
      row.setTextViewText(R.id.qty, item.qty)
      row.setImageViewResource(R.id.check, if (item.done) R.drawable.wd_check_on else R.drawable.wd_check_off)
      row.setTextColor(R.id.name, context.getColor(if (item.done) R.color.wd_muted else R.color.wd_text))
      // The flags are replaced, not combined, so a row that is no longer done also loses its
      // strike-through.
      row.setInt(R.id.name, "setPaintFlags", if (item.done) Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG else Paint.ANTI_ALIAS_FLAG)
      // Дополняет шаблон PendingIntent списка id пункта.
      row.setOnClickFillInIntent(R.id.row, Intent().putExtra("item_id", item.id))
      return row
    }

    override fun getLoadingView(): RemoteViews? = null
    override fun getViewTypeCount(): Int = 1
    // Ids come from the hash of the item id string, so they stay the same across reloads. An
    // out-of-range position falls back to the position itself.
    override fun getItemId(position: Int): Long = items.getOrNull(position)?.id?.hashCode()?.toLong() ?: position.toLong()
    override fun hasStableIds(): Boolean = true
  }
}
