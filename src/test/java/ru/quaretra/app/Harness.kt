/*
 * Gives the tests the app as Android would start it, plus ways to read back what it did. Starting
 * MainActivity makes MainApplication's Expo host exist and hold the activity, and modules are then
 * called through that host with a promise that records how they settled. Widget output is read
 * from the shadow AppWidgetManager, and planner.db is seeded with the schema that the widgets
 * query. Work the app finishes in the background is waited for by polling, idling the main looper
 * each time.
 */
package ru.quaretra.app

import android.appwidget.AppWidgetManager
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.TextView
import expo.modules.ExpoReactHost
import expo.modules.kotlin.Promise
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** Opens MainActivity from its launcher intent, as Android does; Android creates MainApplication. */
fun launch(): ActivityController<MainActivity> {
  val app = RuntimeEnvironment.getApplication()
  // Fails the test if the manifest declares no launcher activity.
  val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
  // setup runs create, start and resume, so the activity's delegate has already reported this
  // activity to the host through onHostResume.
  return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * The casts fail if the application's host is not Expo's.
 */
fun host(): ExpoReactHost = (RuntimeEnvironment.getApplication() as MainApplication).reactHost as ExpoReactHost

/** A view of a placed widget, as the home screen last drew it. */
fun <T : View> widgetView(widgetId: Int, viewId: Int): T =
  shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId).findViewById<T>(viewId)!!

fun widgetText(widgetId: Int, viewId: Int) = widgetView<TextView>(widgetId, viewId).text.toString()

/** A promise in JS's place: what it settled with. */
class TestPromise : Promise {
  // Each field stays null until its side settles: resolving leaves code and message null, and
  // rejecting leaves value null.
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  override fun resolve(value: Any?) {
    this.value = value
  }

  override fun reject(code: String, message: String?, cause: Throwable?) {
    this.code = code
    this.message = message
  }
}

/** Runs the main looper until [done] holds, for work that a receiver does off the main thread. */
fun await(done: () -> Boolean) {
  // Polls up to 200 times with a 10 ms sleep between tries, so about two seconds plus the idle
  // time, and then fails.
  repeat(200) {
    // Idling runs whatever has been posted to the main thread before done is checked.
    shadowOf(Looper.getMainLooper()).idle()
    if (done()) return
    Thread.sleep(10)
  }
  throw AssertionError("timed out")
}

/** planner.db as the app's JS side makes it (WAL mode, tables lists, items and outbox), or opens it again. */
object PlannerDb {
  fun create(): SQLiteDatabase {
    // The file sits in a SQLite folder under filesDir, and mkdirs creates that folder on the first
    // call.
    val file = File(RuntimeEnvironment.getApplication().filesDir, "SQLite/planner.db").apply { parentFile!!.mkdirs() }
    val db = SQLiteDatabase.openOrCreateDatabase(file, null)
    db.rawQuery("PRAGMA journal_mode=WAL", null).use { it.moveToFirst() }
    // IF NOT EXISTS lets later calls to create reopen the database and keep its rows.
    db.execSQL(
      """CREATE TABLE IF NOT EXISTS lists (id TEXT PRIMARY KEY, title TEXT, role TEXT, pinned INTEGER DEFAULT 0,
         sort_key TEXT, deleted_at TEXT, archived_at TEXT)"""
    )
    db.execSQL(
      """CREATE TABLE IF NOT EXISTS items (id TEXT PRIMARY KEY, list_id TEXT, title TEXT, qty_need REAL, qty_done REAL,
         unit TEXT, done INTEGER DEFAULT 0, done_at TEXT, urgent INTEGER DEFAULT 0, sort_key TEXT,
         deleted_at TEXT, updated_at TEXT)"""
    )
    db.execSQL(
      """CREATE TABLE IF NOT EXISTS outbox (id INTEGER PRIMARY KEY AUTOINCREMENT, entity TEXT, entity_id TEXT, op TEXT,
         fields TEXT, created_at TEXT)"""
    )
    // The caller owns the connection and closes it, with close or use, before the app reads the
    // file.
    return db
  }

  /**
   * role defaults to owner and sort_key to the id, so lists sort by id unless told otherwise.
   */
  fun SQLiteDatabase.list(id: String, title: String, role: String = "owner", sortKey: String = id) =
    execSQL("INSERT INTO lists (id, title, role, sort_key) VALUES (?, ?, ?, ?)", arrayOf(id, title, role, sortKey))

  /**
   * qty_done, done_at and updated_at stay null, and sort_key is the item id.
   */
  fun SQLiteDatabase.item(id: String, listId: String, title: String, qty: Double? = null, unit: String? = null, done: Int = 0) =
    execSQL(
      "INSERT INTO items (id, list_id, title, qty_need, unit, done, sort_key) VALUES (?, ?, ?, ?, ?, ?, ?)",
      arrayOf<Any?>(id, listId, title, qty, unit, done, id),
    )
}
