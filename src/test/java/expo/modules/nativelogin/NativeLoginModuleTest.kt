/*
 * Calls NativeLogin's yandexLogin and vkLogin through host().call with a TestPromise, then acts as
 * the sign-in screen to settle them. For Yandex ID it takes Robolectric's record of the activity
 * started for a result and feeds a result back to the activity, which passes it on to the host.
 * For VK ID it ends the request that VKID kept using endSignIn. Every test first starts
 * MainActivity with launch, so the host has an activity to start screens from.
 */
package expo.modules.nativelogin

import android.app.Activity
import android.content.Intent
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail
import com.yandex.authsdk.YandexAuthSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.quaretra.app.TestPromise
import ru.quaretra.app.host
import ru.quaretra.app.launch

/** Jobs 5 and 6: sign-in with Yandex ID and VK ID, called from JS's place on the started app. */
@RunWith(RobolectricTestRunner::class)
class NativeLoginModuleTest {
  /**
   * Returns the promise right after the call; it settles only when the test ends the sign-in.
   */
  private fun login(function: String) = TestPromise().also { host().call("NativeLogin", function, promise = it) }

  /** Ends the Yandex ID screen that [activity] started last, handing its result back. */
  private fun yandexScreenReturns(activity: Activity, resultCode: Int, data: Intent?) {
    // The module must start the login screen for a result with request code 7423 and the SDK's
    // login action; receiveResult then delivers the result to the activity's onActivityResult.
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(7423, started.requestCode)
    assertEquals(YandexAuthSdk.ACTION_LOGIN, started.intent.action)
    shadowOf(activity).receiveResult(started.intent, resultCode, data)
  }

  @Test
  fun yandexLoginResolvesTheToken() {
    val activity = launch().get()
    val promise = login("yandexLogin")
    yandexScreenReturns(activity, Activity.RESULT_OK, Intent().putExtra(YandexAuthSdk.EXTRA_TOKEN, "y-token"))
    assertEquals("y-token", promise.value)
  }

  @Test
  fun yandexLoginRejectsFailureCancelBusyAndNoActivity() {
    val app = launch()
    val failed = login("yandexLogin")
    // A second call made while the first is still waiting is rejected at once with E_BUSY, and the
    // first stays open for the screen to settle.
    assertEquals("E_BUSY", login("yandexLogin").code)
    // RESULT_OK with an error extra rejects with E_YANDEX and uses the error text as the message.
    yandexScreenReturns(app.get(), Activity.RESULT_OK, Intent().putExtra(YandexAuthSdk.EXTRA_ERROR, "Доступ запрещён"))
    assertEquals("E_YANDEX", failed.code)
    assertEquals("Доступ запрещён", failed.message)

    val cancelled = login("yandexLogin")
    // RESULT_CANCELED with no data rejects with E_CANCELLED.
    yandexScreenReturns(app.get(), Activity.RESULT_CANCELED, null)
    assertEquals("E_CANCELLED", cancelled.code)

    // Pausing the activity makes its delegate call onHostPause, and after that the module finds no
    // activity to start the screen from.
    app.pause()
    assertEquals("E_MISSING_ACTIVITY", login("yandexLogin").code)
  }

  @Test
  fun vkLoginResolvesTheToken() {
    val activity = launch().get()
    val promise = login("vkLogin")
    // VKID keeps the pending request, so the test can check that the module signs in with the
    // activity as the lifecycle owner and asks for exactly these two scopes.
    val request = VKID.instance.request!!
    assertSame(activity, request.owner)
    assertEquals(setOf("vkid.personal_info", "phone"), request.scopes)
    VKID.instance.endSignIn(AccessToken("vk-token"))
    assertEquals("vk-token", promise.value)
  }

  @Test
  fun vkLoginRejectsCancelFailureAndAScreenThatOwnsNoLifecycle() {
    launch()
    val cancelled = login("vkLogin")
    val vkid = VKID.instance
    // Without a token, endSignIn reports its default Canceled fail, which the module turns into
    // E_CANCELLED.
    vkid.endSignIn(null)
    assertEquals("E_CANCELLED", cancelled.code)

    val failed = login("vkLogin")
    // The same VKID instance serves the second sign-in.
    assertSame(vkid, VKID.instance)
    // A fail other than Canceled rejects with E_VK and carries the fail's description as the
    // message.
    vkid.endSignIn(null, VKIDAuthFail.FailedApiCall("Нет сети"))
    assertEquals("E_VK", failed.code)
    assertEquals("Нет сети", failed.message)

    // This plain Activity is not a LifecycleOwner, so once it becomes the current activity vkLogin
    // rejects with E_VK instead of signing in.
    host().onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
    assertEquals("E_VK", login("vkLogin").code)
  }
}
