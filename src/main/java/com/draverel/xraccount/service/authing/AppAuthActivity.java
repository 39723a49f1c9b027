/*
 * Short-lived activity that runs one account request in the browser. prepareIntent builds every
 * endpoint URI from the auth and callback domains and packs them with the request code, request
 * type and a ResultReceiver; onStart reads those extras and dispatches on the type. Sign-in hands
 * an authorization-code request to AppAuth, whose result is broadcast to AppAuthReceiver, and the
 * activity finishes at once. Sign-out, alone or followed by the change-password page, opens Custom
 * Tabs and reports back from onActivityResult, with mAfterSignOutAction carrying which flow is
 * running.
 */
package com.draverel.xraccount.service.authing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.draverel.xraccount.service.AuthHelper;
import com.draverel.xraccount.service.R;
import com.draverel.xraccount.service.auth0.BaseAuthActivity;

import java.util.Locale;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

public class AppAuthActivity extends BaseAuthActivity {
    private static final String TAG = "[XrAccount][AppAuth]";

    /**
     * Both stay -1 until onStart reads the extras, which also default to -1.
     */
    private int mRequestCode = -1;
    private int mRequestType = -1;
    private String mChangePasswordUri;

    private AuthorizationService mAuthService;
    private ResultReceiver mResultReceiver;

    /**
     * Defaults to RC_SIGN_OUT, so onActivityResult reports sign-out success unless onStart switched
     * it to RC_CHANGE_PASSWORD.
     */
    private int mAfterSignOutAction = AuthHelper.RC_SIGN_OUT;

    public static Intent prepareIntent(Context context, int requestCode, int requestType, String clientId,
                                       String authDomain, String callbackDomain,
                                       ResultReceiver resultReceiver) {
        String domainFormat = "https://%s";
        String authUri = String.format(Locale.getDefault(), domainFormat.concat("%s"), authDomain, "/oidc/auth");
        String tokenUri = String.format(Locale.getDefault(), domainFormat.concat("%s"), authDomain, "/oidc/token");
        // The redirect path ends with this app's package name, which makes it distinct per
        // installed package on the callback domain.
        String redirectUri = String.format(Locale.getDefault(), domainFormat.concat("%s"), callbackDomain,
                "/authing/authn/android/" + context.getPackageName());

        // The redirect URI is embedded as the redirect_uri query value without further encoding.
        String changePasswordUri = String.format(Locale.getDefault(), domainFormat.concat("%s?redirect_uri=%s"), authDomain,
                "/reset-password", redirectUri);

        String signOutRedirectUri = String.format(Locale.getDefault(), "%s://%s%s",
                context.getResources().getString(R.string.com_auth_scheme),
                context.getResources().getString(R.string.draverel_domain),
                context.getResources().getString(R.string.authing_api_callback_path_prefix));
        // The sign-out redirect is the sign-in redirect with .logout appended to the package name.
        signOutRedirectUri = String.format(Locale.getDefault(), domainFormat.concat("%s"), callbackDomain,
                "/authing/authn/android/" + context.getPackageName() + ".logout");
        String signOutUri = String.format(Locale.getDefault(), domainFormat.concat("%s?redirect_uri=%s"), authDomain,
                "/login/profile/logout", signOutRedirectUri);

        Intent intent = new Intent(context, AppAuthActivity.class);
        // NEW_TASK allows a launch from a non-activity context such as the service; CLEAR_TOP
        // reuses a running instance, which then receives the intent in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(TAG_INTENT_RESULT_RECEIVER, resultReceiver);
        intent.putExtra(TAG_INTENT_REQUEST_CODE, requestCode);
        intent.putExtra(TAG_INTENT_REQUEST_TYPE, requestType);
        intent.putExtra(TAG_INTENT_CLIENT_ID, clientId);
        intent.putExtra(TAG_INTENT_REDIRECT_URI, redirectUri);
        intent.putExtra(TAG_INTENT_SIGN_OUT_URI, signOutUri);
        intent.putExtra(TAG_INTENT_CHANGE_PASSWORD_URI, changePasswordUri);
        intent.putExtra(TAG_INTENT_AUTH_URI, authUri);
        intent.putExtra(TAG_INTENT_TOKEN_URI, tokenUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One AuthorizationService per activity instance, disposed in onDestroy.
        mAuthService = new AuthorizationService(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the next onStart read the newest request's extras
        // rather than the first launch's.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent() == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        mRequestCode = intent.getIntExtra(TAG_INTENT_REQUEST_CODE, -1);
        mRequestType = intent.getIntExtra(TAG_INTENT_REQUEST_TYPE, -1);
        mChangePasswordUri = intent.getStringExtra(TAG_INTENT_CHANGE_PASSWORD_URI);

        String clientId = intent.getStringExtra(TAG_INTENT_CLIENT_ID);
        String redirectUrl = intent.getStringExtra(TAG_INTENT_REDIRECT_URI);
        AuthorizationServiceConfiguration authorizationServiceConfiguration = null;
        String authUrl = intent.getStringExtra(TAG_INTENT_AUTH_URI);
        String tokenUrl = intent.getStringExtra(TAG_INTENT_TOKEN_URI);
        // Without both endpoint URIs the configuration stays null, and appAuthSignIn reports a
        // configuration failure instead of starting a request.
        if (authUrl != null && tokenUrl != null) {
            authorizationServiceConfiguration = new AuthorizationServiceConfiguration(Uri.parse(authUrl), Uri.parse(tokenUrl));
        }

        // Kept in a field because the Custom Tabs flows answer later, from onActivityResult.
        mResultReceiver = intent.getParcelableExtra(TAG_INTENT_RESULT_RECEIVER);

        switch (mRequestType) {
            // RC_SIGN_IN and RC_SIGN_UP take the same authorization-code sign-in path.
            case AuthHelper.RC_SIGN_IN:
            case AuthHelper.RC_SIGN_UP:
                appAuthSignIn(authorizationServiceConfiguration, clientId, Uri.parse(redirectUrl), mResultReceiver);
                break;
            case AuthHelper.RC_SIGN_OUT:
                String signOutUrl = intent.getStringExtra(TAG_INTENT_SIGN_OUT_URI);
                // The sign-out page is consumed once opened, so the onStart that runs again when
                // the tab returns, before onActivityResult, opens no second tab.
                intent.removeExtra(TAG_INTENT_SIGN_OUT_URI);
                // The Custom Tabs request code is RC_SIGN_OUT for both sign-out cases;
                // onActivityResult ignores it and branches on mAfterSignOutAction.
                if (signOutUrl != null) {
                    openCustomTabs(AuthHelper.RC_SIGN_OUT, signOutUrl);
                }
                break;
            case AuthHelper.RC_CHANGE_PASSWORD:
                // sign out first, then open the change password page
                mAfterSignOutAction = AuthHelper.RC_CHANGE_PASSWORD;
                signOutUrl = intent.getStringExtra(TAG_INTENT_SIGN_OUT_URI);
                intent.removeExtra(TAG_INTENT_SIGN_OUT_URI);
                if (signOutUrl != null) {
                    openCustomTabs(AuthHelper.RC_SIGN_OUT, signOutUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(): " + requestCode + ", resultCode: " + resultCode);
        // When the sign-out tab returns, plain sign-out sends a Success bundle with mRequestType
        // as result code, as AppAuthReceiver does; the RC_CHANGE_PASSWORD chain instead opens the
        // change-password page and sends nothing.
        switch (mAfterSignOutAction) {
            case AuthHelper.RC_SIGN_OUT:
                Log.d(TAG, "CustomTabs callback: Sign out is done.");

                if (mResultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("requestCode", mRequestCode);
                    bundle.putString("responseStatus", "Success");
                    bundle.putString("responseMsg", "Your request is done.");
                    mResultReceiver.send(mRequestType, bundle);
                } else {
                    Log.w(TAG, "There's no ResultReceiver to pass result back!");
                }
                break;
            case AuthHelper.RC_CHANGE_PASSWORD:
                openCustomTabs(AuthHelper.RC_CHANGE_PASSWORD, mChangePasswordUri);
                break;
            default:
                break;
        }
        // The activity finishes in every branch, including right after launching the
        // change-password tab.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAuthService != null) {
            mAuthService.dispose();
            mAuthService = null;
        }
    }

    private void appAuthSignIn(AuthorizationServiceConfiguration authorizationServiceConfiguration,
                               String clientId, Uri redirectUrl, ResultReceiver resultReceiver) {
        if (authorizationServiceConfiguration == null) {
            Log.w(TAG, "Configuration fail.");

            Bundle bundle = new Bundle();
            bundle.putString("responseStatus", "Fail");
            bundle.putString("responseMsg", "Configuration of authing are not correct.");
            resultReceiver.send(mRequestCode, bundle);
            return;
        }

        // Requests an authorization code with the openid and offline_access scopes, forces the
        // consent prompt and asks for popup display.
        AuthorizationRequest.Builder builder =
                new AuthorizationRequest.Builder(authorizationServiceConfiguration, clientId, ResponseTypeValues.CODE, redirectUrl)
                        .setScopes("openid", "offline_access")
                        .setPrompt("consent")
                        .setDisplay("popup");

        AuthorizationRequest authorizationRequest = builder.build();

        // The explicit component targets AppAuthReceiver in this package. The extras carry request
        // code, type and ResultReceiver because the receiver has no other link to this activity.
        Intent postAuthorizationIntent = new Intent(getResources().getString(R.string.action_app_auth_result));
        postAuthorizationIntent.setComponent(new ComponentName(getPackageName(), "com.draverel.xraccount.service.authing.AppAuthReceiver"));

        postAuthorizationIntent.putExtra(TAG_INTENT_REQUEST_CODE, mRequestCode);
        postAuthorizationIntent.putExtra(TAG_INTENT_REQUEST_TYPE, mRequestType);
        postAuthorizationIntent.putExtra(TAG_INTENT_RESULT_RECEIVER, resultReceiver);
        // FLAG_MUTABLE lets AppAuth add its response or exception extras when it fires the
        // PendingIntent; the intent's hash code serves as the PendingIntent request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                postAuthorizationIntent.hashCode(), postAuthorizationIntent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The same PendingIntent serves completion and cancellation, so both outcomes reach
        // AppAuthReceiver.
        mAuthService.performAuthorizationRequest(authorizationRequest, pendingIntent, pendingIntent);

        // The activity can finish at once because AppAuth runs the browser flow and delivers its
        // result by broadcast, not to this activity.
        finish();
    }

    private void openCustomTabs(int reqCode, String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setData(Uri.parse(url));
        // startActivityForResult makes the tab's return land in onActivityResult.
        startActivityForResult(customTabsIntent.intent, reqCode);
    }
}
