/*
 * Sign-in screen for the parent portal. At launch it clears the stored badge count and the icon
 * badge, asks the server whether this version must update, and opens the portal at once if a login
 * flag is stored. Otherwise the button runs a two-step OTP sign-in that ends by storing the parent
 * id and login flag and then opening the portal. Every request goes through `call`.
 */
package com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Toast
import com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.fcm.*
import com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.utility.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : Activity() {

    private val service = ApiClient.clientScalars.create(ServiceFactory::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        SharedValues.add(this, Constants.BADGE_COUNT, "0")
        BadgeUtils.setBadge(this, 0)
        call(service.forceupdate(packageManager.getPackageInfo(packageName, 0).versionName)) {
            // Setting the listener after show() replaces the button's default dismiss. Together
            // with setCancelable(false), this keeps the dialog up even after the store page is
            // opened.
            if (it == "true") AlertDialog.Builder(this).setMessage(R.string.update_message).setCancelable(false)
                .setPositiveButton(R.string.update, null).show().getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))) }
        }
        if (SharedValues.get(this, Constants.LOGIN_FLAG, null) == "true") showPortal()
        findViewById<View>(R.id.button).setOnClickListener { signIn() }
    }

    /**
     * The OTP field's visibility picks the step: if it is hidden, the button requests an OTP; if
     * it is visible, the button verifies the OTP.
     */
    private fun signIn() {
        val mobile = findViewById<EditText>(R.id.mobile).text.toString()
        val otp = findViewById<EditText>(R.id.otp)
        if (mobile.isEmpty()) {
            toast(getString(R.string.mobile_empty))
        } else if (otp.visibility != View.VISIBLE) {
            // The field appears only on a successful response. An error, such as an unregistered
            // number, is toasted instead and the field stays hidden.
            call(service.signup(mobile)) { otp.visibility = View.VISIBLE }
        } else {
            call(service.otpVerification(mobile, otp.text.toString())) {
                SharedValues.add(this, "parentId", it)
                SharedValues.add(this, Constants.LOGIN_FLAG, "true")
                // This step is skipped when no push token has been stored yet.
                SharedValues.get(this, "token", null)?.let { token -> FCMessagingService.registerToken(this, token) }
                showPortal()
            }
        }
    }

    private fun showPortal() {
        val portal = findViewById<WebView>(R.id.portal)
        portal.settings.javaScriptEnabled = true
        portal.visibility = View.VISIBLE
        portal.loadUrl(Constants.WEB_VIEW_HOME)
    }

    /**
     * Enqueues the request. A successful response passes its possibly null body to onSuccess, an
     * error status toasts the error body, and a failure toasts the exception message.
     */
    private fun call(call: Call<String>, onSuccess: (String?) -> Unit) = call.enqueue(object : Callback<String> {
        override fun onResponse(call: Call<String>, response: Response<String>) =
            if (response.isSuccessful) onSuccess(response.body()) else toast(response.errorBody()?.string())

        override fun onFailure(call: Call<String>, t: Throwable) = toast(t.message)
    })

    private fun toast(text: String?) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

}
