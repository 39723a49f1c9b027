/*
 * Adds the credentials' request metadata (the bearer token) to every call made through the
 * channel; grpc-auth's call credentials fetch it, for the call's service URI.
 */
package io.draverel.voice;

import com.google.auth.Credentials;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.MethodDescriptor;
import io.grpc.auth.MoreCallCredentials;

public class GoogleCredentialsInterceptor implements ClientInterceptor {

  private final Credentials credentials;

  public GoogleCredentialsInterceptor(Credentials credentials) {
    this.credentials = credentials;
  }

  @Override
  public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
                                                             CallOptions callOptions, Channel next) {
    return next.newCall(method, callOptions.withCallCredentials(MoreCallCredentials.from(credentials)));
  }
}
