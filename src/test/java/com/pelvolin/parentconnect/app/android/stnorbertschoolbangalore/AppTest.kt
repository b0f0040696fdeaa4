/*
 * Robolectric tests for the messaging service and the sign-in screen. The service tests feed in
 * message bundles and check the notification, the stored badge count and the token kept in the
 * in-memory database map. The activity tests run a local portal server and poll the main looper
 * until the asynchronous responses arrive.
 */
package com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore

import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.fcm.FCMessagingService
import com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.utility.SharedValues
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowLog.getLogs
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import schoolportal.PortalServer

@RunWith(RobolectricTestRunner::class)
class FCMessagingServiceTest {

    private val service = Robolectric.setupService(FCMessagingService::class.java)

    /**
     * Builds a message from key/value pairs taken two at a time, so the arguments must come in
     * pairs; an odd count throws on values[i + 1].
     */
    private fun receive(vararg values: String) = service.onMessageReceived(RemoteMessage(Bundle().apply {
        putString("from", "school")
        for (i in values.indices step 2) putString(values[i], values[i + 1])
    }))

    @Test
    fun notifiesAndRaisesTheBadge() {
        receive("gcm.n.e", "1", "gcm.n.title", "Holiday")
        receive("gcm.n.e", "1", "gcm.n.title", "Fees", "gcm.n.body", "Due")
        // The first two messages carry notification fields and the third carries only a data
        // field, so only the first two should raise the badge count to 2.
        receive("news", "data only")
        val manager = service.getSystemService(NotificationManager::class.java)
        // single() expects the second notification to have replaced the first rather than being
        // added beside it.
        val notification = shadowOf(shadowOf(manager).allNotifications.single())
        assertEquals("Fees Due", "${notification.contentTitle} ${notification.contentText}")
        assertEquals("2", SharedValues.get(service, "bcount", null))
        assertNotNull(manager.getNotificationChannel("App Notification"))
    }

    @Test
    fun keepsTheToken() {
        service.onNewToken("t1")
        // No parent id is known before sign-in, so the path holds unknown where the id would go.
        assertEquals("t1", FirebaseDatabase.values["users/0563/unknown/t1/token"])
        assertEquals("t1", SharedValues.get(service, "token", null))
    }

}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start(portal: PortalServer): MainActivity {
        System.setProperty("java.vm.name", "Dalvik")
        // Both properties are set before setupActivity, so they are in place when the activity
        // creates its API service as a field during construction.
        System.setProperty("rootUrl", portal.start().rootUrl)
        return Robolectric.setupActivity(MainActivity::class.java)
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper each round so
     * queued network callbacks run; fails if done never holds.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail()
    }

    @Test
    fun signsIn() {
        // Version 1.0 needs no update, so no dialog should appear; the number 900 belongs to
        // parent p7.
        val portal = PortalServer("1.0", mapOf("900" to "p7"))
        val activity = start(portal)
        // The token is stored before sign-in so that verification registers it under p7, which is
        // checked below.
        SharedValues.add(activity, "token", "t1")
        val otp = activity.findViewById<EditText>(R.id.otp)
        val webView = activity.findViewById<WebView>(R.id.portal)
        val button = activity.findViewById<View>(R.id.button)
        button.performClick()
        assertEquals("Enter your mobile number", getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.mobile).setText("900")
        button.performClick()
        waitFor { otp.isShown }
        // 0 can never match a server OTP, which lies in 1000..9999, so the server answers 401 and
        // the error body is toasted.
        otp.setText("0")
        button.performClick()
        waitFor { getTextOfLatestToast() == "Wrong OTP" }
        otp.setText(portal.otps["900"])
        button.performClick()
        waitFor { webView.isShown }
        assertEquals("https://school-portal.example/MobApp/#/", shadowOf(webView).lastLoadedUrl)
        assertEquals("t1", FirebaseDatabase.values["users/0563/p7/t1/token"])
        assertNull(getLatestAlertDialog())
        assertEquals("0", SharedValues.get(activity, "bcount", null))
        // Expects that no log line contains the OTP query parameter.
        assertFalse(getLogs().any { "otp=" in it.msg })
    }

    @Test
    fun olderVersionMustUpdate() {
        // The newest version differs from the installed one, so the server demands an update.
        val activity = start(PortalServer("2.0", emptyMap()))
        waitFor { getLatestAlertDialog() != null }
        getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
    }

}
