/*
 * Builds the Retrofit instances that the SDK's API services use. One lazily created factory holds
 * a single list of OkHttp interceptors, built once from the client session, app id, API version
 * and debug flag. Each Retrofit it makes gets a new OkHttpClient that carries those same
 * interceptor objects, the timeouts from its ApiConfig and a certificate pinner chosen by base
 * URL. Responses are parsed with the Gson from DefaultApiConfig, and calls are returned as RxJava
 * 2 types.
 */
package com.ixlera.sdk.core.net.client;

import com.ixlera.sdk.client.session.ClientSession;
import com.ixlera.sdk.client.session.SessionManager;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.api.ApiConfig;
import com.ixlera.sdk.core.api.DefaultApiConfig;
import com.ixlera.sdk.core.net.interceptor.AuthInterceptor;
import com.ixlera.sdk.core.net.interceptor.MobileInfoInterceptor;
import com.ixlera.sdk.core.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory implements RetrofitProvider {

  /**
   * Created on the first getInstance call and kept after that; later calls return it without
   * rebuilding the interceptors.
   */
  private static RetrofitProvider instance;
  /**
   * Every OkHttpClient this factory builds gets these same interceptor instances, so all Retrofits
   * share them.
   */
  private final List<Interceptor> interceptors;

  private RetrofitFactory(List<Interceptor> interceptors) {
    this.interceptors = interceptors;
  }

  /**
   * Runs only once, when the singleton is created, so the app id, API version and debug flag read
   * here stay fixed for the factory's lifetime. OkHttp runs application interceptors in the order
   * they were added: auth headers first, then Mobile-Info, then in debug mode the body logger
   * last, so the logger sees requests with all those headers already set.
   */
  private static List<Interceptor> buildInterceptors(SessionManager sessionManager) {
    final List<Interceptor> list = new ArrayList<>();

    list.add(new AuthInterceptor(sessionManager,
        DefaultApiConfig.getInstance().getApiVersion(),
        Ixlera.getAppId()));

    list.add(new MobileInfoInterceptor());

    if (Ixlera.getIxleraDebugMode()) {
      HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
      interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      list.add(interceptor);
    }

    return list;
  }

  /**
   * On first use, creates the factory with the ClientSession singleton as the session manager that
   * AuthInterceptor reads tokens from and clears.
   */
  public static RetrofitProvider getInstance() {
    if (RetrofitFactory.instance == null) {
      RetrofitFactory.instance = new RetrofitFactory(buildInterceptors(ClientSession.getInstance()));
    }

    return RetrofitFactory.instance;
  }

  /**
   * Each call builds a new OkHttpClient with the shared interceptors and a pinner for the config's
   * host, read from the current settings. All timeouts are in seconds.
   */
  private OkHttpClient createOkHttpClient(ApiConfig apiConfig) {
    final CertificatePinner certificatePinner = buildCertificatePinner(apiConfig);
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // Added as application interceptors in list order; see buildInterceptors for why that order
    // matters.
    for (Interceptor interceptor : interceptors) {
      builder.addInterceptor(interceptor);
    }
    // The write timeout takes its value from getReadTimeout.
    return builder
        .connectTimeout(apiConfig.getConnectTimeout(), TimeUnit.SECONDS)
        .readTimeout(apiConfig.getReadTimeout(), TimeUnit.SECONDS)
        .connectTimeout(apiConfig.getConnectTimeout(), TimeUnit.SECONDS)
        .writeTimeout(apiConfig.getReadTimeout(), TimeUnit.SECONDS)
        .certificatePinner(certificatePinner)
        .build();
  }

  @Override
  public Retrofit createRetrofit(ApiConfig apiConfig) {
    final OkHttpClient client = createOkHttpClient(apiConfig);

    // Retrofit's baseUrl rejects a URL that does not end in '/'. The Gson comes from
    // DefaultApiConfig, not from the apiConfig passed in, so every service parses JSON the same
    // way.
    return new Retrofit.Builder()
        .client(client)
        .baseUrl(apiConfig.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create(DefaultApiConfig.getInstance().getGson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();
  }

  // Default hosts use the built-in pins; any other base URL uses the pins from the SDK settings.
  private CertificatePinner buildCertificatePinner(ApiConfig apiConfig) {
    final CertificatePinner.Builder builder = new CertificatePinner.Builder();
    // Read again on each call, so a client built after the settings change uses the new pins; only
    // the non-default branch uses them.
    final List<String> sslPinningPin = Ixlera.settings.sdk.getSSLPinningPin();

    // An exact string match: a default base URL written without its trailing slash, or in
    // different letter case, falls through to the settings pins.
    if (apiConfig.getBaseUrl().equals("https://api.primary.example/")
        || apiConfig.getBaseUrl().equals("https://api.secondary.example/")) {
      // Each host gets several pins; OkHttp accepts a connection when any one pin for the host
      // matches a certificate in the server's chain.
      builder
          .add("api.primary.example", "sha256/MyerC+GCAGg/R7Fi9zpAItZ/JI9ZDHWH2IZvxnZGS1Y=")
          .add("api.primary.example", "sha256/T0nc5C6ln/VeABpATkq5Kem7+6oUP6z7/vzBV2L9nHs=")
          .add("api.primary.example", "sha256/poB6UDJ96dQZPltRFqcJPwbMmNXHWUQok7ems6bv20A=")
          .add("api.primary.example", "sha256/07oiLyivM7OtcJ+h0Bln7AvCLVSTUK6TnImv4U+/7MI=")
          .add("api.primary.example", "sha256/nWD1NnlRezS0Aqu4QIjblBYaxhtYS+SucQrZD7O97B0=")
          .add("api.primary.example", "sha256/lriOyu9WY2pZOhiv3ShAIGJDigKdS+nKI6f/1clsAec=")
          .add("api.secondary.example", "sha256/T0nc5C6ln/VeABpATkq5Kem7+6oUP6z7/vzBV2L9nHs=")
          .add("api.secondary.example", "sha256/nWD1NnlRezS0Aqu4QIjblBYaxhtYS+SucQrZD7O97B0=")
          .add("api.secondary.example", "sha256/lriOyu9WY2pZOhiv3ShAIGJDigKdS+nKI6f/1clsAec=");
    } else {
      // Every settings pin is added for the one host string that SystemUtils.cutUrl gives for the
      // base URL. Each pin must start with 'sha256/' or 'sha1/', or add throws
      // IllegalArgumentException. An empty list adds nothing for that host.
      for (String item : sslPinningPin) {
        builder.add(SystemUtils.cutUrl(apiConfig.getBaseUrl()), item);
      }
    }

    return builder.build();
  }
}
