/*
 * Declares the Retrofit endpoints for the forced update check, OTP verification and signup, each
 * returning the raw response as a String.
 */
package com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.utility

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ServiceFactory {

    @POST("forceUpdation?schoolCode=" + Constants.SCHOOL_ID)
    fun forceupdate(@Query("versionName") version: String): Call<String>

    @GET("pcOtpVerification?schoolCode=" + Constants.SCHOOL_ID)
    fun otpVerification(@Query("mobileNo") phone: String,
                        @Query("otp") otp: String): Call<String>

    @GET("signup?schoolCode=" + Constants.SCHOOL_ID)
    fun signup(@Query("mobileNo") phone: String): Call<String>

}
