package expo.modules.widgets

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Deep links into the app (`familyplanner://` scheme) and PendingIntents that open them. */
object WidgetLinks {

  /**
   * FLAG_IMMUTABLE stops the receiver from changing the intent. FLAG_UPDATE_CURRENT refreshes an
   * existing matching PendingIntent.
   */
  fun open(context: Context, requestCode: Int, uri: String): PendingIntent =
    PendingIntent.getActivity(
      context, requestCode,
      Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        .setPackage(context.packageName)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

  fun list(listId: String) = "familyplanner://list/$listId"

  fun quickAdd(listId: String?, voice: Boolean): String {
    val params = mutableListOf<String>()
    if (listId != null) params.add("list=$listId")
    if (voice) params.add("voice=1")
    return "familyplanner://quick-add" + if (params.isEmpty()) "" else "?" + params.joinToString("&")
  }
}
