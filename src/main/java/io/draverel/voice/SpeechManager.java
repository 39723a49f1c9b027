/*
 * Binds to SpeechService when constructed, and on connection wraps the given access token in
 * scoped credentials, builds a gRPC channel over OkHttp and hands it to the bound service before
 * reporting "connected" to the state listener. The connection callbacks fill in the shared
 * speechService and isBound fields, which startRecord, stopRecord and release then read. Until the
 * connection completes, startRecord and stopRecord only log a warning. Call release when finished
 * so the binding is dropped.
 */
package io.draverel.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;

import io.grpc.ManagedChannel;
import io.grpc.internal.DnsNameResolverProvider;
import io.grpc.okhttp.OkHttpChannelProvider;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SpeechManager {

  private static final String TAG = "SpeechManager";

  private static final String SPEECH_ADDRESS = "speech.googleapis.com";

  private static final int SPEECH_ADDRESS_PORT = 443;

  /**
   * Manifest meta-data that, when present, replace SPEECH_ADDRESS and SPEECH_ADDRESS_PORT.
   */
  private static final String SPEECH_ADDRESS_KEY = "io.draverel.voice.speech_address";

  private static final String SPEECH_ADDRESS_PORT_KEY = "io.draverel.voice.speech_address_port";

  private final String speechAddress;

  private final int speechAddressPort;

  /**
   * Scope applied to the access token in getChannel.
   */
  private final List<String> scope =
          Collections.singletonList("https://www.googleapis.com/auth/cloud-platform");

  private final ServiceConnection serviceConnection;

  private SpeechService speechService;

  private boolean isBound;

  private final GoogleSttServiceStateListener stateListener;

  /**
   * Weak, so this manager does not keep the context alive; unbinding is skipped once it has been
   * cleared.
   */
  private final WeakReference<Context> contextWeakReference;

  private AccessTokenCallback accessTokenCallback;

  public SpeechManager(Context context,
                       GoogleSttServiceStateListener stateListener,
                       String accessTokenStr,
                       long expireTime) {
    this.stateListener = stateListener;
    contextWeakReference = new WeakReference<>(context);
    Bundle metaData = getMetaData(context);
    speechAddress = metaData.getString(SPEECH_ADDRESS_KEY, SPEECH_ADDRESS);
    speechAddressPort = metaData.getInt(SPEECH_ADDRESS_PORT_KEY, SPEECH_ADDRESS_PORT);
    // Prepare Cloud Speech API
    Intent intent = new Intent(context, SpeechService.class);
    serviceConnection = getServiceConnection(stateListener, accessTokenStr, expireTime);
    // False here means no binding was made, so the connection callbacks never run, speechService
    // stays null and record calls only warn.
    isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  public void release() {
    // The fields are cleared even when the context is gone and unbind is skipped.
    if (contextWeakReference.get() != null && serviceConnection != null) {
      contextWeakReference.get().unbindService(serviceConnection);
    }
    speechService = null;
    isBound = false;
  }

  private static Bundle getMetaData(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (info.metaData != null) {
        return info.metaData;
      }
    } catch (Exception e) {
      Log.v(TAG, "Fail to read meta-data : " + e.toString());
    }
    return Bundle.EMPTY;
  }

  private ServiceConnection getServiceConnection(GoogleSttServiceStateListener stateListener, String accessTokenStr, long expireTime) {
    return new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder binder) {
        accessTokenCallback = new AccessTokenCallbackImpl(binder);
        // expireTime is read as milliseconds since the epoch by Date(long). The token is used
        // straight away, and only this one token is passed here.
        accessTokenCallback.onAccessTokenFetched(new AccessToken(accessTokenStr, new Date(expireTime)));
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
        // Clearing speechService makes later startRecord and stopRecord calls warn instead of
        // reaching a disconnected service.
        speechService = null;
        isBound = false;
        stateListener.onStateChanged(false, "Service has just disconnected from android system");
      }
    };
  }

  public void startRecord(ISttProgressListener resultListener, String languageCode) {
    if (speechService != null) {
      Log.d(TAG, "startRecord...");
      speechService.setSttProgressListener(resultListener);
      // The language is set before the recorder starts, so this session uses it.
      speechService.recognizedLanguage = convertLanguageCodeToRecognizedLanguage(languageCode);
      speechService.startVoiceRecorder();
    } else {
      Log.w(TAG, "speechService is null, when SpeechManager.startRecord is called.");
    }
  }

  public void stopRecord() {
    if (speechService != null) {
      Log.d(TAG, "stopRecord...");
      // The listener is detached before stopping, so later results are not delivered to it.
      speechService.setSttProgressListener(null);
      speechService.stopVoiceRecorder();
    } else {
      Log.w(TAG, "speechService is null, when SpeechManager.stopRecord is called.");
    }
  }

  /**
   * For example, "zh-CN" becomes "zh-cmn-Hans-CN"; every other code, including null, is returned
   * unchanged.
   */
  private String convertLanguageCodeToRecognizedLanguage(String languageCode) {
    if ("zh-CN".equals(languageCode)) {
      return "zh-cmn-Hans-CN";
    } else {
      return languageCode;
    }
  }

  private class AccessTokenCallbackImpl implements AccessTokenCallback {

    private final SpeechService.SpeechBinder binder;

    /**
     * Ensures onStateChanged(true, "") fires only for the first non-null token, even if more
     * tokens arrive later.
     */
    private boolean isFirstCreateAccessToken = true;

    AccessTokenCallbackImpl(IBinder binder) {
      // The cast throws ClassCastException unless the binder is SpeechService's own SpeechBinder.
      this.binder = (SpeechService.SpeechBinder) binder;
    }

    @Override
    public void onAccessTokenFetched(AccessToken accessToken) {
      if (accessToken != null) {
        // Each non-null token builds a new channel that replaces the service's current one.
        ManagedChannel channel = getChannel(accessToken);
        speechService = binder.getService();
        speechService.setChannel(channel);

        if (isFirstCreateAccessToken) {
          stateListener.onStateChanged(true, "");
          isFirstCreateAccessToken = false;
        }
      } else {
        // A null token means failure: unbind only if still bound, so the same binding is not
        // unbound twice, then report disconnected.
        if (isBound) {
          if (contextWeakReference.get() != null) {
            contextWeakReference.get().unbindService(serviceConnection);
          }
          isBound = false;
        }
        stateListener.onStateChanged(false, "Create service fail due to access token get fail");
      }
    }

    private ManagedChannel getChannel(AccessToken accessToken) {
      GoogleCredentials credentials = new GoogleCredentials(accessToken).createScoped(scope);

      // Connects to the configured address (port 443 by default) with DNS name resolution; each
      // call passes through an interceptor built from the scoped credentials.
      return new OkHttpChannelProvider()
              .builderForAddress(speechAddress, speechAddressPort)
              .nameResolverFactory(new DnsNameResolverProvider())
              .intercept(new GoogleCredentialsInterceptor(credentials))
              .build();
    }
  }

  /**
   * Receives a fetched token; a null token is treated as a failed fetch.
   */
  public interface AccessTokenCallback {
    void onAccessTokenFetched(AccessToken token);
  }
}
