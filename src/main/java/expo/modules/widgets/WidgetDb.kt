/*
 * Every public call opens its own connection through open, runs one query or one transaction, and
 * closes the connection in a finally block, so no connection outlives a call. When open returns
 * null (file missing, journal mode not WAL, or the open throws), lists and items return an empty
 * list and toggle returns false, the same results a failed query gives. items turns raw quantity
 * and unit columns into display text with qtyText. toggle stamps its update and its outbox row
 * with the same nowIso timestamp.
 */
package expo.modules.widgets

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Read/write access to the app's SQLite db at filesDir/SQLite/planner.db.
 *  Each open checks that the file is in WAL mode and skips it otherwise. */
object WidgetDb {
  /**
   * Log tag of this helper's warnings.
   */
  private const val TAG = "QuaretraWidget"

  /**
   * open is the number of items in the list that are neither deleted nor done.
   */
  data class ListRow(val id: String, val title: String, val role: String, val open: Int)
  data class ItemRow(val id: String, val title: String, val qty: String, val done: Boolean)

  private fun open(context: Context): SQLiteDatabase? {
    val file = File(context.filesDir, "SQLite/planner.db")
    if (!file.exists()) {
      Log.w(TAG, "planner.db not found")
      return null
    }
    return try {
      val db = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING)
      val mode = db.rawQuery("PRAGMA journal_mode", null).use { c ->
        if (c.moveToFirst()) c.getString(0) else ""
      }
      if (!mode.equals("wal", ignoreCase = true)) {
        Log.w(TAG, "journal_mode=$mode, skip")
        // The connection must be closed here, because the caller gets null and has nothing to
        // close.
        db.close()
        return null
      }
      db
    } catch (e: Exception) {
      Log.w(TAG, "open failed", e)
      null
    }
  }

  /**
   * Produces UTC time with milliseconds and a literal Z, for example 2024-01-02T03:04:05.678Z. A
   * new formatter is built on each call because SimpleDateFormat is not thread-safe.
   */
  private fun nowIso(): String {
    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    fmt.timeZone = TimeZone.getTimeZone("UTC")
    return fmt.format(Date())
  }

  /** Lists that are neither deleted nor archived, pinned first, each with its count of open items. */
  fun lists(context: Context): List<ListRow> {
    val db = open(context) ?: return emptyList()
    return try {
      db.rawQuery(
        """SELECT l.id, l.title, l.role,
             (SELECT count(*) FROM items i WHERE i.list_id = l.id AND i.deleted_at IS NULL AND i.done = 0)
           FROM lists l WHERE l.deleted_at IS NULL AND l.archived_at IS NULL
           ORDER BY l.pinned DESC, l.sort_key""",
        null
      ).use { c ->
        val out = mutableListOf<ListRow>()
        // A null title becomes "", and a null role becomes "owner".
        while (c.moveToNext()) out.add(
          ListRow(c.getString(0), c.getString(1) ?: "", c.getString(2) ?: "owner", c.getInt(3))
        )
        out
      }
    } catch (e: Exception) {
      Log.w(TAG, "query failed", e)
      emptyList()
    } finally {
      db.close()
    }
  }

  /**
   * Examples: (null, "kg") gives "kg"; (1.0, null) gives ""; (2.0, "kg") gives "2 kg"; (1.5, "l")
   * gives "1,5 l", since whole numbers lose ".0" and other values use a decimal comma.
   */
  private fun qtyText(qty: Double?, unit: String?): String {
    if (qty == null) return unit ?: ""
    if (qty == 1.0 && unit.isNullOrEmpty()) return ""
    val n = if (qty == Math.floor(qty)) qty.toLong().toString() else qty.toString().replace('.', ',')
    return if (unit.isNullOrEmpty()) n else "$n $unit"
  }

  /**
   * Items that are not done come first, then urgent ones, then sort_key order, with at most 80
   * rows.
   */
  fun items(context: Context, listId: String): List<ItemRow> {
    val db = open(context) ?: return emptyList()
    return try {
      db.rawQuery(
        """SELECT id, title, qty_need, unit, done FROM items
           WHERE list_id = ? AND deleted_at IS NULL
           ORDER BY done, urgent DESC, sort_key LIMIT 80""",
        arrayOf(listId)
      ).use { c ->
        val out = mutableListOf<ItemRow>()
        while (c.moveToNext()) {
          // isNull keeps a missing quantity apart from zero, so qtyText can show the unit alone.
          val qty = if (!c.isNull(2)) c.getDouble(2) else null
          // done is true only when the column holds exactly 1.
          out.add(ItemRow(c.getString(0), c.getString(1) ?: "", qtyText(qty, c.getString(3)), c.getInt(4) == 1))
        }
        out
      }
    } catch (e: Exception) {
      Log.w(TAG, "query failed", e)
      emptyList()
    } finally {
      db.close()
    }
  }

  /** Flips an item's done state inside a transaction and mirrors the change into outbox.
   *  False = blocked (view role / missing row) or failed. */
  fun toggle(context: Context, itemId: String): Boolean {
    val db = open(context) ?: return false
    return try {
      db.beginTransaction()
      try {
        // A missing or deleted item returns false from inside the transaction, so endTransaction
        // runs without success and nothing is written.
        val row = db.rawQuery(
          "SELECT i.done, i.qty_need, l.role FROM items i JOIN lists l ON l.id = i.list_id WHERE i.id = ? AND i.deleted_at IS NULL",
          arrayOf(itemId)
        ).use { c ->
          if (c.moveToFirst()) Triple(c.getInt(0), if (c.isNull(1)) null else c.getDouble(1), c.getString(2)) else null
        } ?: return false
        if (row.third == "view") return false
        val checkingOff = row.first == 0
        val now = nowIso()
        val upd = ContentValues().apply {
          put("done", if (checkingOff) 1 else 0)
          if (checkingOff) put("done_at", now) else putNull("done_at")
          // Checking off records the needed quantity, or 1.0 when there is none. Unchecking resets
          // qty_done to 0.
          put("qty_done", if (checkingOff) (row.second ?: 1.0) else 0.0)
          put("updated_at", now)
        }
        db.update("items", upd, "id = ?", arrayOf(itemId))
        // The outbox row names only the done and qty_done fields. It shares the updated_at
        // timestamp.
        db.execSQL(
          "INSERT INTO outbox (entity, entity_id, op, fields, created_at) VALUES ('items', ?, 'upsert', '[\"done\",\"qty_done\"]', ?)",
          arrayOf(itemId, now)
        )
        db.setTransactionSuccessful()
        true
      } finally {
        // Without setTransactionSuccessful this rolls back, so the item update and the outbox
        // insert are committed together or not at all.
        db.endTransaction()
      }
    } catch (e: Exception) {
      Log.w(TAG, "toggle failed", e)
      false
    } finally {
      db.close()
    }
  }
}
