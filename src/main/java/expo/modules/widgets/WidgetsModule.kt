package expo.modules.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class WidgetsModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("Widgets")

    /** Notify every widget on the home screen to redraw. */
    Function("refresh") {
      // Without a React context the call does nothing and still resolves to null.
      val ctx = appContext.reactContext ?: return@Function null
      sendToWidgets(ctx, listId = null, setDefault = false)
      null
    }

    /** Make `listId` the list that widget cards render. */
    Function("setDefaultList") { listId: String? ->
      val ctx = appContext.reactContext ?: return@Function null
      sendToWidgets(ctx, listId, setDefault = true)
      null
    }

    /** Can the system pin a widget right now? (API 26+ and a launcher that supports it) */
    Function("canPin") {
      val ctx = appContext.reactContext ?: return@Function false
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        AppWidgetManager.getInstance(ctx).isRequestPinAppWidgetSupported
    }

    /**
     * Ask the launcher to place a widget on the home screen.
     * @param kind "quick" for the quick-add widget, anything else for the list widget.
     * Returns whether the request was accepted.
     */
    Function("requestPin") { kind: String ->
      val ctx = appContext.reactContext ?: return@Function false
      // The pin API exists only from API 26 (O), so older devices return false before touching it.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return@Function false
      val manager = AppWidgetManager.getInstance(ctx)
      if (!manager.isRequestPinAppWidgetSupported) return@Function false
      val provider = if (kind == "quick") QuickAddWidgetProvider::class.java
        else ListWidgetProvider::class.java
      // True means the launcher took the request; the user can still decline the placement.
      manager.requestPinAppWidget(ComponentName(ctx, provider), null, null)
    }
  }

  private fun sendToWidgets(ctx: Context, listId: String?, setDefault: Boolean) {
    val intent = Intent(WidgetActionReceiver.ACTION_REFRESH)
      .setClass(ctx, WidgetActionReceiver::class.java)
    // Refresh sends no default_list extra. setDefaultList always sends one, even when listId is
    // null, so the receiver can tell the two apart.
    if (setDefault) intent.putExtra(WidgetActionReceiver.EXTRA_DEFAULT_LIST, listId)
    ctx.sendBroadcast(intent)
  }
}
