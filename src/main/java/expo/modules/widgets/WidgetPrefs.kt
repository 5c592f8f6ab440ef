package expo.modules.widgets

import android.content.Context

/** Per-widget bindings (which list each widget instance shows) + shared defaults. */
object WidgetPrefs {
  private fun prefs(context: Context) =
    context.getSharedPreferences("quaretra_widgets", Context.MODE_PRIVATE)

  /**
   * Each widget instance has its own key, "list_<widgetId>".
   */
  fun listFor(context: Context, widgetId: Int): String? =
    prefs(context).getString("list_$widgetId", null)

  fun setListFor(context: Context, widgetId: Int, listId: String?) =
    prefs(context).edit().run {
      if (listId == null) remove("list_$widgetId") else putString("list_$widgetId", listId)
      // apply() writes asynchronously, so the value is visible in memory at once but may reach
      // disk later.
      apply()
    }

  /**
   * Drops the bindings of the given widget ids. Other keys, including default_list, are kept.
   */
  fun clear(context: Context, widgetIds: IntArray) = prefs(context).edit().run {
    widgetIds.forEach { remove("list_$it") }
    apply()
  }

  fun defaultList(context: Context): String? =
    prefs(context).getString("default_list", null)

  fun setDefaultList(context: Context, listId: String?) = prefs(context).edit().run {
    if (listId == null) remove("default_list") else putString("default_list", listId)
    apply()
  }

  /** The widget's list if it still exists and is allowed (view-only lists only with includeReadOnly),
   *  else the picked default, else the first available list. */
  fun resolveList(context: Context, widgetId: Int, includeReadOnly: Boolean): WidgetDb.ListRow? {
    // A list that was deleted or archived, or is view-only while includeReadOnly is false, is
    // filtered out here. Its binding then falls through to the default.
    val lists = WidgetDb.lists(context).filter { includeReadOnly || it.role != "view" }
    if (lists.isEmpty()) return null
    val bound = listFor(context, widgetId)
    val pick = lists.firstOrNull { it.id == bound }
      ?: lists.firstOrNull { it.id == defaultList(context) }
    // Returns null only when no list passes the filter.
    return pick ?: lists.first()
  }
}
