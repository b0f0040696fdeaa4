/*
 * Builds Retrofit instances for the server at Constants.ROOT_URL. One decodes bodies with Gson,
 * and the other returns them as plain strings through the scalars converter. Each getter builds a
 * fresh OkHttpClient and Retrofit on every access, so nothing is cached or shared between calls.
 */
package com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.utility

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiClient {

    companion object {

        /**
         * This Gson client sets 60-second connect, write and read timeouts, while clientScalars
         * keeps OkHttp's default timeouts.
         */
        val client: Retrofit

            get() {

                val interceptor = HttpLoggingInterceptor()
                // Other levels would log the mobile number and OTP.
                interceptor.level = HttpLoggingInterceptor.Level.NONE

                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .build()


                val retrofit = Retrofit.Builder()
                    .baseUrl(Constants.ROOT_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build()

                return retrofit
            }

        /**
         * ServiceFactory's String-returning calls need this client, because the Gson converter
         * would parse the body as JSON instead of passing raw text through.
         */
        val clientScalars: Retrofit

            get() {

                val interceptor = HttpLoggingInterceptor()
                interceptor.level = HttpLoggingInterceptor.Level.NONE

                val okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build()


                val retrofit = Retrofit.Builder()
                    .baseUrl(Constants.ROOT_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(okHttpClient)
                    .build()

                return retrofit
            }

    }

}
