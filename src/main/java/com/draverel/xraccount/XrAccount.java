/*
 * A client wrapper that binds to a remote account service through Android's bound-service
 * mechanism and forwards account, sign-in, device and server queries to it through the IXrAccount
 * binder interface. The constructor starts the bind. When the binder arrives, the class first
 * tries to restore the last user, and only then stores the interface in mService, so every
 * forwarding call works only after that point. Connection state lives in mStatus, and changes are
 * reported to the listener on mHandler's thread. Each forwarding method turns a RemoteException
 * into a default result such as null, false, an empty string or 0, including the one raised while
 * not connected; async requests then get no callback.
 */
package com.draverel.xraccount;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.draverel.xraccount.callback.IXrAccountRequest;
import com.draverel.xraccount.callback.IXrAccountStatusListener;
import com.draverel.xraccount.callback.XrAccountRequestProxy;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class XrAccount {
	private static final String TAG = "[XrAccount]";
	private static final String EXTERNAL_PKG_NAME = "com.draverel.xraccount";
	private static final String CLS_NAME = EXTERNAL_PKG_NAME + ".service.XrAccountService";
	/**
	 * Optional values copied into the bind intent as extras; null or empty leaves that extra out.
	 */
	private String region;
	private String buildEnv;

	/**
	 * Starts as DISCONNECTED, so the constructor's first bind is a change to CONNECTING, which has
	 * no listener callback.
	 */
	private int mStatus = XrAccountStatus.DISCONNECTED;
	/**
	 * Set only by dispatchConnectedEvent after the auto sign-in attempt ends, and cleared on
	 * disconnect; getService throws while it is null. Volatile, as bindAccountServerAndWait polls
	 * it from another thread.
	 */
	private volatile IXrAccount mService = null;
	/**
	 * True from a bind request, pending or connected, until an unbind; disconnectService acts only
	 * when it is set.
	 */
	private boolean bound;

	/**
	 * Request code passed to the auto sign-in restore; nothing here assigns it, so it holds the
	 * default 0.
	 */
	private static int RC_RESTORE_USER;
	private final IXrAccountStatusListener mListener;
	private final Context mAppContext;
	private final Handler mHandler;

	public XrAccount(Context ac, IXrAccountStatusListener listener) {
		this(ac, listener, null, null);
	}

	public XrAccount(Context ac, IXrAccountStatusListener listener, String region, String buildEnv) {
		this.mListener = listener;
		this.mAppContext = ac.getApplicationContext();
		this.region = region;
		this.buildEnv = buildEnv;
		// Listener callbacks run on the constructing thread's looper when it has one, otherwise on
		// the main thread.
		this.mHandler = Looper.myLooper() != null ? new Handler() : new Handler(Looper.getMainLooper());

		// Binding starts inside the constructor, so the listener passed in must be ready for
		// callbacks as soon as the object exists.
		bindAccountService();
	}

	// 取得XrAccount与外部服务间的联接状态
	public int getStatus() {
		return this.mStatus;
	}

	/**
	 * Records the new state at once but posts the listener call, so the callback may run after
	 * mStatus has moved on again. The listener is told only when the value changes, and CONNECTING
	 * or unknown values update mStatus silently. For example, DISCONNECTED to CONNECTING posts
	 * nothing, while CONNECTING to AUTOSIGN posts onAutoSign.
	 */
	private void setStatus(final int newStatus) {
		if (this.mStatus != newStatus && mListener != null) { // 状态改变时
			this.mHandler.post(() -> {
				switch (newStatus) {
					case XrAccountStatus.DISCONNECTED: {
						mListener.onServiceDisconnected();
						break;
					}
					case XrAccountStatus.AUTOSIGN: {
						mListener.onAutoSign();
						break;
					}
					case XrAccountStatus.CONNECTED: {
						mListener.onServiceConnected();
						break;
					}
					default:
						break;
				}
			});
		}

		this.mStatus = newStatus;
	}


	/**
	 * Reads a system property by reflection on android.os.SystemProperties.get(String).
	 * IllegalArgumentException passes to the caller; any other failure, such as the class or
	 * method not being found, is printed and yields an empty string.
	 */
	public static String getProp (String key) throws IllegalArgumentException {
		String value = "";
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");

			// Parameters Types
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = { String.class };
			Method get = systemProperties.getMethod("get", paramTypes);

			// Parameters
			Object[] params = { key };
			// The receiver argument is ignored for a static method, so the Class object passed
			// here has no effect.
			value = (String)get.invoke(systemProperties, params);
		} catch (IllegalArgumentException iAE) {
			throw iAE;
		} catch (Exception e) {
			value = "";
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Derives a label from where the given class is declared: the enclosing method's name, else
	 * the enclosing constructor's, else the outer class name, else unknown_method. Passing the
	 * class of an anonymous object created inside foo() logs foo.
	 */
	static void LOGCALL(Object obj, Class localClass){
		LOGCALL(obj, localClass.getEnclosingMethod() != null ? localClass.getEnclosingMethod().getName()
				: (localClass.getEnclosingConstructor() != null ? localClass.getEnclosingConstructor().getName()
				: (localClass.getEnclosingClass() != null ? localClass.getEnclosingClass().getName() : "unknown_method")),
				""
		);
	}

	static void LOGCALL(Object obj, String func, String params){
		Log.d(TAG, "[Request] " + func + " - " + params);
	}

	/**
	 * Drops the service reference before unbinding. An explicit unbindService does not deliver
	 * onServiceDisconnected, so the status change is made here and, unlike a remote disconnect, no
	 * rebind follows. Calling it when not bound does nothing.
	 */
	public void disconnectService() {
		Log.w(TAG, "disconnectService");
		if (bound) {
			bound = false;
			mService = null;
			mAppContext.unbindService(mConnection);
			setStatus(XrAccountStatus.DISCONNECTED);
		}
	}

	// Service 绑定状态变化监听
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			bound = true;
			// Only the interface is converted here; mService stays null until autoSignIn finishes,
			// so forwarding calls still fail at this point.
			autoSignIn(IXrAccount.Stub.asInterface(service));
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d(TAG, "onServiceDisconnected");
			bound = false;
			mService = null;
			setStatus(XrAccountStatus.DISCONNECTED);
			// Rebinds at once after the remote side goes away, so status moves to DISCONNECTED and
			// then to CONNECTING, and the listener gets onServiceDisconnected.
			bindAccountService();
		}
	};

	// 中断Bind的外部服务将触发onServiceDisconnected回调
	public boolean bindAccountService() {
		// Candidate packages for the service class, the calling app first and then the external
		// package.
		List<String> packageNames = Arrays.asList(mAppContext.getPackageName(), EXTERNAL_PKG_NAME);
		if (mService != null) {
			Log.w(TAG, "bindAccountService called when connected");
			return true;
		}
		setStatus(XrAccountStatus.CONNECTING);
		// The connection stays registered from the bind request on, even when bindService fails.
		bound = true;

		Intent intent = new Intent("android.intent.action.ServerService");
		if (region != null && region.length() > 0) {
			intent.putExtra("region", region);
		}
		if (buildEnv != null && buildEnv.length() > 0) {
			intent.putExtra("build_env", buildEnv);
		}
		
		if(ProductUtil.isDraverelHmd()){
			Log.i(TAG, "DRAVEREL Q35HMD");
			// When the ProductUtil check is true the order flips, so the external package is tried
			// first and the calling app second.
			Collections.reverse(packageNames);
		}

		intent.setComponent(new ComponentName(packageNames.get(0), CLS_NAME));
		// bindService returns false when no matching service can be bound, and only then is the
		// second package tried; if both fail, the status goes back to DISCONNECTED.
		if(!mAppContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)){
			intent.setComponent(new ComponentName(packageNames.get(1), CLS_NAME));
			if(!mAppContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)){
				Log.e(TAG, "Bind Service Failed");
				setStatus(XrAccountStatus.DISCONNECTED);
			}
		}
		return false;
	}

	/**
	 * Starts a bind if needed and polls mService every 100 ms until it is set or the timeout runs
	 * out. With timeout 250 the loop sleeps three times, about 300 ms. Because mService is set
	 * only after auto sign-in, true means the connection is fully ready. An interrupt skips the
	 * decrement for that pass and the loop goes on. A timeout of 0 or less returns at once, and so
	 * does a call on the main thread, where the connection is delivered only after it returns.
	 */
	public boolean bindAccountServerAndWait(int timeout) {
		if (mService == null) {
			bindAccountService();
			while (timeout > 0 && mService == null && Looper.myLooper() != Looper.getMainLooper()) {
				try {
					Thread.sleep(100);
					timeout -= 100;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return mService != null;
	}

	/**
	 * Single gate for all forwarders: throwing here lets each caller treat not-connected exactly
	 * like a failed remote call.
	 */
	private IXrAccount getService() throws RemoteException {
		if (mService != null) {
			return mService;
		}
		throw new RemoteException("Service Not Connected");
	}

	// 用户是否已登入 True: 已登入 False未登入
	public boolean isSignedIn() {
		boolean signedIn = false;
		try {
			signedIn = getService().isSignedIn();
		} catch (RemoteException e) {
			signedIn = false;
			e.printStackTrace();
		}
		return signedIn;
	}

	// 用户是否已验证 True: 已验证
	public boolean isUserVerified() {
		boolean isUserVerified = false;
		try {
			isUserVerified = getService().isUserVerified();
		} catch (RemoteException e) {
			isUserVerified = false;
			e.printStackTrace();
		}
		return isUserVerified;
	}

	// 取得用户Id
	public String getUserId() {
		String id = null;
		try {
			id = getService().getUserId();
		} catch (RemoteException e) {
			id = null;
			e.printStackTrace();
		}
		return id;
	}

	// 取得Id Token
	public String getIdToken() {
		String idToken = null;
		try {
			idToken = getService().getUserIdToken();
		} catch (RemoteException e) {
			idToken = null;
			e.printStackTrace();
		}
		return idToken;
	}

	// 取得Access Token
	public String getAccessToken() {
		String accessToken = null;
		try {
			accessToken = getService().getAccessToken();
		} catch (RemoteException e) {
			accessToken = null;
			e.printStackTrace();
		}
		return accessToken;
	}
	
	/**
	 * Async forwarders wrap the caller's request in XrAccountRequestProxy before sending it. If
	 * the service is not connected, the exception is only printed and the request never hears
	 * back.
	 */
	public void getAccessTokenAsync(int requestCode, IXrAccountRequest request) {
		try {
			getService().getAccessTokenAsync(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 取得设备代码
	public String getDeviceCode() {
		String deviceCode = null;
		try {
			deviceCode = getService().getDeviceCode();
		} catch (RemoteException e) {
			deviceCode = null;
			e.printStackTrace();
		}
		return deviceCode;
	}

	// 轉發函式:取得用户属性
	public String getUserAttribute(String type) {
		String attr = null;
		try {
			attr = getService().getUserAttribute(type);
		} catch (RemoteException e) {
			attr = null;
			e.printStackTrace();
		}
		return attr;
	}

	// 轉發函式:更新用户属性
	public void updateUserAttributesAsync(String attributename, String attributevalue, int requestCode, IXrAccountRequest request) {
		try {
			getService().updateUserAttributesAsync(attributename, attributevalue, requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 转发函式:登入
	public void signInUserAsync(String UserName, String Password, int requestCode, IXrAccountRequest request) {
		try {
			getService().signInUserAsync(UserName, Password, requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void signInUser(int requestCode, IXrAccountRequest request) {
		try {
			getService().signInUser(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 驗證User
	public void verifyAccount(int requestCode, IXrAccountRequest request) {
		try {
			getService().verifyAccount(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void remoteSignInPrepareAsync(int requestCode, IXrAccountRequest request) {
		try {
			getService().remoteSignInPrepareAsync(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two requests are wrapped separately, each with its own request code.
	 */
	public void apiDeviceCodeSignIn(int requestCode, IXrAccountRequest request, int queryRequestCode, IXrAccountRequest query_request) {
		try {
			getService().apiDeviceCodeSignIn(requestCode, new XrAccountRequestProxy(request), queryRequestCode, new XrAccountRequestProxy(query_request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 開始裝置認證
	public void apiStartDeviceAuth(int requestCode, IXrAccountRequest request) {
		try {
			getService().apiStartDeviceAuth(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void remoteSignInActivateCodeAsync(String deviceCode, int requestCode, IXrAccountRequest request) {
		try {
			getService().remoteSignInActivateCodeAsync(deviceCode, requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void getCurrentDeviceAuthState(String deviceCode, int requestCode, IXrAccountRequest request) {
		try {
			getService().getCurrentDeviceAuthState(deviceCode, requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void remoteSignInQueryTokenAsync(String deviceCode, int requestCode, IXrAccountRequest request) {
		try {
			getService().remoteSignInQueryTokenAsync(deviceCode, requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void remoteSignInEndQueryToken() {
		try {
			getService().remoteSignInEndQueryToken();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void remoteSignInEndBrowser(int requestCode, IXrAccountRequest request) {
		try {
			getService().remoteSignInEndBrowser(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the service's boolean directly, with false on any failure.
	 */
	public boolean remoteSignInSetupEnvironment(String setupParams, String clientId) {
		try {
			return getService().remoteSignInSetupEnvironment(setupParams, clientId);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 轉發函式:註冊使用者
	public void signUpUser(int requestCode, IXrAccountRequest request) {
		try {
			getService().signUpUser(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 註冊使用者
	public void signUpUserAsync(Map<String, String> attrs, int requestCode, IXrAccountRequest request) {
		try {
			getService().signUpUserAsync("" , attrs, requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 登出
	public void signOutAsync(int requestCode, IXrAccountRequest request) {
		// Asks for a clean sign-out, which the three-argument overload may still override.
		signOutAsync(requestCode, true, request);
	}

	// 登出
	public void signOutAsync(int requestCode, boolean clean, IXrAccountRequest request) {
		// Guest and CHT sign-ins always take the plain path, because clean is forced to false when
		// either check is true. Both checks return false when not connected, so the caller's
		// choice then stands.
		clean = isGuestSignedIn() || isCHTSignedIn() ? false : clean;
		try {
			if (clean) {
				getService().signOutAsync(requestCode, new XrAccountRequestProxy(request));
			} else {
				// The plain path signs out synchronously and reports success to the request
				// directly, on the caller's thread and without a proxy.
				getService().signOut();
				request.onSuccess(requestCode, "Sign out done.");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 重发认证信
	public void resendVerifyEmailAsync(int requestCode, IXrAccountRequest request) {
		try {
			getService().resendVerifyEmailAsync(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 重设密碼
	public void changePasswordWebAsync(String email, int requestCode, IXrAccountRequest request) {
		try {
			getService().changePasswordWebAsync(email, requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 取得装置列表
	public String getDeviceList() {
		String deviceList = null;
		try {
			deviceList = getService().getDeviceList();
		} catch (RemoteException e) {
			deviceList = null;
			e.printStackTrace();
		}
		return deviceList;
	}

	// 更新裝置資料
	public void updateDeviceAsync(String action, String localName, String devicePin, int requestCode, IXrAccountRequest request) {
		try {
			getService().updateDeviceAsync(action, localName, devicePin, requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	// 更新 User Info
	public void refreshProfileAsync(int requestCode, IXrAccountRequest request) {
		try {
			getService().refreshProfileAsync(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 恢復最後登入者
	public boolean restoreLastUserAsync(int requestCode, IXrAccountRequest listener) {
		boolean restored = false;
		try {
			// The flag comes from the service; false is also returned when not connected.
			restored = getService().restoreLastUserAsync(requestCode, new XrAccountRequestProxy(listener));
		} catch (RemoteException e) {
			restored = false;
			e.printStackTrace();
		}
		return restored;
	}

	// 最後登入者是否存在
	public boolean isLastUserExist() {
		boolean isExist = false;
		try {
			isExist = getService().isLastUserExist();
		} catch (RemoteException e) {
			isExist = false;
			e.printStackTrace();
		}
		return isExist;
	}

	public String getXRUserName() {
		try {
			return getService().getXRUserName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getEnv() {
		try {
			return getService().getEnv();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 自動登入
	private void autoSignIn(IXrAccount service) {
		Log.d(TAG, "autoSignIn");
		// This initial value is always overwritten by the call's result or by the catch block.
		boolean autoSign = true;
		try {
			autoSign = service.restoreLastUserAsync(RC_RESTORE_USER, new XrAccountRequestProxy(new IXrAccountRequest() {
				@Override
				public void onSuccess(int requestCode, String result) {
					dispatchConnectedEvent(service);
				}

				@Override
				public void onFailure(int requestCode, int errorCode, String errDetail) {
					dispatchConnectedEvent(service);
					Log.d(TAG, "autoSignIn failed");
				}

				@Override
				public void onNextStep(int requestCode, int appAction, String message) {
				}
			}));
		} catch (RemoteException e) {
			autoSign = false;
			e.printStackTrace();
		}
		if (autoSign){
			if (mStatus == XrAccountStatus.CONNECTING) {
				Log.d(TAG, "wait for auto sign-in...");
				setStatus(XrAccountStatus.AUTOSIGN);
			}

		} else {
			dispatchConnectedEvent(service);
		}
	}

	/**
	 * Completes the connection. mService is set first and the status second, so a listener told
	 * onServiceConnected can already forward calls.
	 */
	private void dispatchConnectedEvent(IXrAccount service) {
		Log.d(TAG, "dispatchConnectedEvent finishSignIn");
		mService = service;
		setStatus(XrAccountStatus.CONNECTED);
	}

	/**
	 * These server and region getters log a short message without the stack trace and return an
	 * empty string when the service is missing or the call fails.
	 */
	public String getRegion() {
		String region = "";
		try {
			region = getService().getRegion();
		} catch (RemoteException e) {
			region = "";
			Log.e(TAG, "Account service get region fail.");
		}
		return region;
	}

	public String getAppId() {
		String appId = "";
		try {
			appId = getService().getAppId();
		} catch (RemoteException e) {
			appId = "";
			Log.e(TAG, "Account service get app id fail.");
		}
		return appId;
	}

	public String getGameServer() {
		String ip = "";
		try {
			ip = getService().getGameServer();
		} catch (RemoteException e) {
			ip = "";
			Log.e(TAG, "Account service get game server fail.");
		}
		return ip;
	}

	public String getPhotonServer() {
		String ip = "";
		try {
			ip = getService().getPhotonServer();
		} catch (RemoteException e) {
			ip = "";
			Log.e(TAG, "Account service get photon server fail.");
		}
		return ip;
	}

	/**
	 * Returns 0 on failure.
	 */
	public int getPhotonPort() {
		int port = 0;
		try {
			port = getService().getPhotonPort();
		} catch (RemoteException e) {
			Log.e(TAG, "Account service get photon port fail.");
		}
		return port;
	}

	public String getPhotonRegion() {
		String photonRegion = "";
		try {
			photonRegion = getService().getPhotonRegion();
		} catch (RemoteException e) {
			photonRegion = "";
			Log.e(TAG, "Account service get photon region fail.");
		}
		return photonRegion;
	}

	/**
	 * The answer arrives only through the request callback; failures are logged together with the
	 * exception.
	 */
	public void isIDValidated(int requestCode, IXrAccountRequest request) {
		try {
			getService().isIDValidated(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			Log.e(TAG, "Account service get entity age fail:", e);
		}
	}

	public void validateID(int requestCode, String name, String idCardNo, IXrAccountRequest request) {
		try {
			getService().validateID(requestCode, name, idCardNo, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			Log.e(TAG, "Account service verify entity fail:", e);
		}
	}

	public void createGuestAccount(int requestCode, String device_code, IXrAccountRequest request) {
		try {
			getService().createGuestAccount(requestCode, device_code, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			Log.e(TAG, "Account service create guest account fail:", e);
		}
	}

	/**
	 * Returns false when not connected, the same as when no guest exists.
	 */
	public boolean isGuestExist(){
		boolean guestExist = false;
		try {
			guestExist = getService().isGuestExist();
		} catch (RemoteException e) {
			Log.e(TAG, "Account service get guest account fail:", e);
		}

		return guestExist;
	}

	public boolean isGuestSignedIn() {
		boolean signedIn = false;
		try {
			signedIn = getService().isGuestSignedIn();
		} catch (RemoteException e) {
			Log.e(TAG, "Account service get guest account fail:", e);
		}
		return signedIn;
	}

	public void signInGuest(int requestCode, IXrAccountRequest request) {
		try {
			getService().signInGuest(requestCode, new XrAccountRequestProxy(request));
		} catch (RemoteException e) {
			Log.e(TAG, "Account service sign in guest account fail:", e);
		}
	}

	/**
	 * Also consulted by signOutAsync to choose the sign-out path.
	 */
	public boolean isCHTSignedIn() {
		boolean isCHTSignedIn = false;
		try {
			isCHTSignedIn = getService().isCHTSignedIn();
		} catch (RemoteException e) {
			Log.e(TAG, "Account service fail to check isCHTSignedIn():", e);
		}
		return isCHTSignedIn;
	}

	public boolean isCHTUserExist() {
		boolean isCHTUserExist = false;
		try {
			isCHTUserExist = getService().isCHTUserExist();
		} catch (RemoteException e) {
			Log.e(TAG, "Account service fail to check isCHTUserExist():", e);
		}
		return isCHTUserExist;
	}
}
