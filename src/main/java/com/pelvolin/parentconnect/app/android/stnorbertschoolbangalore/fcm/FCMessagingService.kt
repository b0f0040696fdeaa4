/*
 * Receives push messages, shows a notification for those that carry one, and keeps a launcher
 * badge counter. onMessageReceived logs the sender and the data payload, then passes any message
 * with a notification part to sendNotification. That method posts a notification that opens
 * MainActivity, raises the count stored through SharedValues and hands the new total to
 * BadgeUtils. A new token is written to the Realtime Database under the school code and the stored
 * parentId, and is also saved locally under "token".
 */
package com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.MainActivity
import com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.R
import com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.utility.Constants
import com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.utility.SharedValues
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMessagingService: FirebaseMessagingService() {

    private val TAG = "FCM_MESSAGE"

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        Log.d(TAG, "From: " + remoteMessage!!.from!!)

        if (!remoteMessage.data.isEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
        }

        // Data-only messages are logged but raise no notification and leave the badge count
        // unchanged.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
            sendNotification(remoteMessage)
        }

    }

    private fun sendNotification(remoteMessage: RemoteMessage) {

        val context = this
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above a running MainActivity, and
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_ONE_SHOT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The channel id must match the channel created below, because from API 26 a notification
        // posted to a missing channel is not shown.
        val notificationBuilder = NotificationCompat.Builder(context, "App Notification")
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.app_icon))
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle(remoteMessage.notification!!.title)
            .setContentText(remoteMessage.notification?.body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        if (Build.VERSION.SDK_INT >= 26) notificationManager.createNotificationChannel(
            NotificationChannel("App Notification", "App Notification", NotificationManager.IMPORTANCE_DEFAULT))
        // Id 0 is reused, so a later message replaces the earlier one on screen while the badge
        // count keeps growing.
        notificationManager.notify(0, notificationBuilder.build())
        // Increment the stored launcher badge count
        var storedCount = "0"
        // A missing key yields "0". For example, a stored "4" becomes 5 and is written back as
        // "5".
        if(SharedValues.get(context, Constants.BADGE_COUNT, "0") != null){
            storedCount = SharedValues.get(context, Constants.BADGE_COUNT, "0")!!
        }
        val count = storedCount.toInt() + 1
        SharedValues.add(context, Constants.BADGE_COUNT, count.toString())
        BadgeUtils.setBadge(context, count)

    }

    override fun onNewToken(token: String?) {
        Log.d(TAG, token)
        registerToken(this, token)

        SharedValues.add(this, "token", token)

    }

    companion object {

        /**
         * The token is both the child key and the stored value. A null token turns into the text
         * "null" through the string templates.
         */
        fun registerToken(context: Context, token: String?) {
            FirebaseDatabase.getInstance().getReference("users")
                .child(Constants.SCHOOL_ID)
                .child("${SharedValues.get(context, "parentId", "unknown")}")
                .child("$token")
                .child("token")
                .setValue(token)
        }

    }

}
