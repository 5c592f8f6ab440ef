package expo.modules.widgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Приёмник из RemoteViews: чекбокс (тап по строке), обновление, установка списка по умолчанию.
 * Запись в БД и перерисовка виджетов.
 */
class WidgetActionReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val action = intent.action ?: return
    if (action != ACTION_TOGGLE_ITEM && action != ACTION_REFRESH) return

    // Запись в БД — не в главном потоке.
    val pending = goAsync()
    Thread {
      try {
        when (action) {
          ACTION_TOGGLE_ITEM -> intent.getStringExtra("item_id")?.let { WidgetDb.toggle(context, it) }
          // hasExtra tells an explicit null (reset the default) apart from an absent extra (plain
          // refresh).
          ACTION_REFRESH -> if (intent.hasExtra(EXTRA_DEFAULT_LIST)) WidgetPrefs.setDefaultList(
            context,
            intent.getStringExtra(EXTRA_DEFAULT_LIST),
          )
        }
        // Both widget kinds are redrawn, since either may show the changed list.
        ListWidgetProvider.updateAll(context)
        QuickAddWidgetProvider.updateAll(context)
      } finally {
        pending.finish()
      }
    }.start()
  }

  companion object {
    /**
     * Same string as the list widget's template action, so row taps arrive here.
     */
    val ACTION_TOGGLE_ITEM: String get() = ListWidgetProvider.ACTION_TOGGLE
    const val ACTION_REFRESH = "expo.modules.widgets.REFRESH"
    const val EXTRA_DEFAULT_LIST = "default_list"
  }
}
