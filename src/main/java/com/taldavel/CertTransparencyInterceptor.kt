package com.taldavel

import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer
import okhttp3.OkHttpClient

class CertTransparencyInterceptor : OkHttpClientFactory {

  override fun createNewNetworkModuleClient(): OkHttpClient {
    val pendingChecks =
      q2
        .a_2()
        .b(
          b3.a_2.c("https://www.gstatic.com/ct/log_list/v3/"),
        )
        .a()
    
    // The React cookie jar container lets this client share cookies with React Native's networking
    // module.
    return OkHttpClient()
      .newBuilder()
      .cookieJar(ReactCookieJarContainer())
      .b(pendingChecks)
      .build()
  }
}
