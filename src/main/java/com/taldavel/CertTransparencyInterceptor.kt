/*
 * Gives React Native's networking layer OkHttp clients that check server certificates against
 * certificate transparency logs, fetched from the configured log list service, while keeping
 * React's cookie jar.
 */
package com.taldavel

import com.appmattus.certificatetransparency.CTInterceptorBuilder
import com.appmattus.certificatetransparency.loglist.LogListDataSourceFactory
import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer
import okhttp3.OkHttpClient

class CertTransparencyInterceptor : OkHttpClientFactory {

  override fun createNewNetworkModuleClient(): OkHttpClient {
    val ctInterceptor =
      CTInterceptorBuilder()
        .setLogListService(
          LogListDataSourceFactory.createLogListService("https://www.gstatic.com/ct/log_list/v3/"),
        )
        .build()
    
    // Registered as a network interceptor, so the check runs on the real connection that each
    // request uses.
    return OkHttpClient()
      .newBuilder()
      .cookieJar(ReactCookieJarContainer())
      .addNetworkInterceptor(ctInterceptor)
      .build()
  }
}
