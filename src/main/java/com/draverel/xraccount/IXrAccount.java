/*
 * Defines the Binder contract for an account service. Callers get an IXrAccount from
 * Stub.asInterface, which returns the Stub itself when the binder lives in the caller's process
 * and otherwise wraps the binder in a Proxy. Proxy writes the interface token and the arguments
 * into a Parcel, sends them under a numbered transaction code, and for waiting calls reads back an
 * exception header and a result. Stub.onTransact checks the token, reads the same values in the
 * same order, calls the implementation and writes the reply. Default, set through setDefaultImpl,
 * answers calls the service does not handle.
 */
package com.draverel.xraccount;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * 
 * IXrAccount 对外API接口
 *
 */
public interface IXrAccount extends IInterface {
    /**
     * 校验用户是否登入状态
     */
    boolean isSignedIn() throws RemoteException;
    /**
     * 校验用户是否正常验证
     */
    boolean isUserVerified() throws RemoteException;
    /**
     * 获取账号id
     */
    String getUserId() throws RemoteException;
    /**
     * 获取账号IdToken
     */
    String getUserIdToken() throws RemoteException;
    /**
     * 获取账号UUID
     */
    String getUserUUId() throws RemoteException;
    /**
     * 设备码
     */
    String getDeviceCode() throws RemoteException;
    /**
     * 获取用户属性
     */
    String getUserAttribute(String key) throws RemoteException;
    /**
     * 更换/更新用户属性
     */
    void updateUserAttributesAsync(String key, String value, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 登入账号
     */
    void signInUserAsync(String uid, String pwd, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 恢复用户上次状态
     */
    boolean restoreLastUserAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 注册用户
     */
    String signUpUserAsync(String uid, Map attributes, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 登出
     */
    void signOut() throws RemoteException;
    /**
     * 登入用户
     */
    void signInUser(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 注册用户
     */
    void signUpUser(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     *  重新发送验证邮件
     */
    void resendVerifyEmailAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 更改用户密码
     */
    void changePasswordAsync(String oldPwd, String newPwd, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 删除指定用户
     */
    void deleteUserAsync(String uid, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 远程登入 - 设置环境
     */
    boolean remoteSignInSetupEnvironment(String key, String value) throws RemoteException;
    /**
     * 远程登入 - 初始化
     */
    String remoteSignInPrepare() throws RemoteException;
    /**
     * 远程登入
     */
    void remoteSignInAsync(String pwd, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 远程登入 - 初始化 (异步)
     */
    void remoteSignInPrepareAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 远程登入 - 验证激活码
     */
    void remoteSignInActivateCodeAsync(String activateCode, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 远程登入 - 请求Token
     */
    void remoteSignInQueryTokenAsync(String queryCode, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 远程登入 - 关闭浏览器
     */
    void remoteSignInEndBrowser(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 远程登入 - 结束Token请求
     */
    void remoteSignInEndQueryToken() throws RemoteException;
    /**
     * 修改用户密码(浏览器)
     */
    void changePasswordWebAsync(String pwd, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 取得装置列表
     */
    String getDeviceList() throws RemoteException;
    /**
     * 更新装置
     */
    void updateDeviceAsync(String action, String localName, String devicePin, int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 刷新profile
     */
    void refreshProfileAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 校验用户是否使用过登入
     */
    boolean isLastUserExist() throws RemoteException;
    /**
     * 获取acess token
     */
    String getAccessToken() throws RemoteException;
    /**
     * 登出
     */
    void signOutAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 取得用户ID
     */
    String getXRUserId() throws RemoteException;
    /**
     * 取得用户UUID
     */
    String getXRUserUUId() throws RemoteException;
    /**
     * 取得环境名称
     */
    String getEnv() throws RemoteException;
    /**
     * 获取用户名
     */
    String getXRUserName() throws RemoteException;
    /**
     * 检验账号
     */
    void verifyAccount(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 获取acess token (异步)
     */
    void getAccessTokenAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * API验证登入
     */
    void apiDeviceCodeSignIn(int requestStartDeviceAuth,
                                            IXrAccountListener doStartDeviceAuth,
                                            int requestGetToken,
                                            IXrAccountListener doGetToken) throws RemoteException;
    /**
     * API 开始验证
     */
    void apiStartDeviceAuth(int request, IXrAccountListener xrAccountListener)  throws RemoteException;
    /**
     * API 获取当前验证状态
     */
    void getCurrentDeviceAuthState(String deviceCode, int request, IXrAccountListener xrAccountListener)  throws RemoteException;
    /**
     * FB登入
     */
    void signInFacebook(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 取得Region
     */
    String getRegion() throws RemoteException;
    /**
     * 取得 Game Server
     */
    String getGameServer() throws RemoteException;
    /**
     * 取得 Photon Server Address
     */
    String getPhotonServer() throws RemoteException;
    /**
     * 取得 Photon Port
     */
    int getPhotonPort() throws RemoteException;
    /**
     * 取得 Photon Region
     */
    String getPhotonRegion() throws RemoteException;
    /**
     * 取得 AppId
     */
    String getAppId() throws RemoteException;
    /**
     * ID 號碼認證檢查
     */
    void isIDValidated(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * ID 號碼認證
     */
    void validateID(int request, String name, String idCardNo, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * 建立訪客 Account
     */
    void createGuestAccount(int request, String guestId, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * Guest 是否存在
     */
    boolean isGuestExist() throws RemoteException;
    /**
     * Guest 是否登入狀態
     */
    boolean isGuestSignedIn() throws RemoteException;
    /**
     * Guest 登入
     */
    void signInGuest(int request, IXrAccountListener xrAccountListener) throws RemoteException;
    /**
     * CHT 是否登入狀態
     */
    boolean isCHTSignedIn() throws RemoteException;

    /**
     * CHT 存在
     */
    boolean isCHTUserExist() throws RemoteException;

    /**
     * Server-side base class. A service subclasses Stub, implements every IXrAccount method and
     * hands the Stub out as its IBinder. onTransact turns each incoming transaction code back into
     * a call on those methods, and the static asInterface does the reverse for clients. DESCRIPTOR
     * and the TRANSACTION_ constants are shared with Proxy, so both processes must be built from
     * the same numbering or calls land on the wrong method.
     */
    public static abstract class Stub extends Binder implements IXrAccount {
        /**
         * Interface token written first into every request and checked by enforceInterface. It is
         * also the key that attachInterface registers and queryLocalInterface looks up. If it is
         * changed on one side only, every call fails the token check with an exception.
         */
        private static final String DESCRIPTOR = "com.draverel.xraccount.IXrAccount";

        /**
         * One transaction code per method, starting at 1 (IBinder.FIRST_CALL_TRANSACTION). The
         * code alone tells onTransact which method is meant. A number must never be reused or
         * reassigned while a peer built against the old numbering may still call in; a new method
         * takes the next free number, which is 57 here.
         */
        static final int TRANSACTION_isSignedIn = 1;
        static final int TRANSACTION_isUserVerified = 2;
        static final int TRANSACTION_getUserId = 3;
        static final int TRANSACTION_getUserIdToken = 4;
        static final int TRANSACTION_getUserUUId = 5;
        static final int TRANSACTION_getDeviceCode = 6;
        static final int TRANSACTION_getUserAttribute = 7;
        static final int TRANSACTION_updateUserAttributesAsync = 8;
        static final int TRANSACTION_signInUserAsync = 9;
        static final int TRANSACTION_restoreLastUserAsync = 10;
        static final int TRANSACTION_signUpUserAsync = 11;
        static final int TRANSACTION_signOut = 12;
        static final int TRANSACTION_signInUser = 13;
        static final int TRANSACTION_signUpUser = 14;
        static final int TRANSACTION_resendVerifyEmailAsync = 15;
        static final int TRANSACTION_changePasswordAsync = 16;
        static final int TRANSACTION_deleteUserAsync = 17;
        static final int TRANSACTION_remoteSignInPrepare = 18;
        static final int TRANSACTION_remoteSignInAsync = 19;
        static final int TRANSACTION_remoteSignInPrepareAsync = 20;
        static final int TRANSACTION_remoteSignInActivateCodeAsync = 21;
        static final int TRANSACTION_remoteSignInQueryTokenAsync = 22;
        static final int TRANSACTION_remoteSignInEndBrowser = 23;
        static final int TRANSACTION_remoteSignInEndQueryToken = 24;
        static final int TRANSACTION_changePasswordWebAsync = 25;
        static final int TRANSACTION_getDeviceList = 26;
        static final int TRANSACTION_updateDeviceAsync = 27;
        static final int TRANSACTION_refreshProfileAsync = 28;
        static final int TRANSACTION_isLastUserExist = 29;
        /**
         * Numbering does not follow declaration order. remoteSignInSetupEnvironment is declared
         * before remoteSignInPrepare, yet it takes 30, after isLastUserExist. Only the constant
         * matters on the wire, so reordering the interface declarations is harmless but
         * renumbering is not.
         */
        static final int TRANSACTION_remoteSignInSetupEnvironment = 30;
        static final int TRANSACTION_getAccessToken = 31;
        static final int TRANSACTION_signOutAsync = 32;
        static final int TRANSACTION_getXRUserId = 33;
        static final int TRANSACTION_getXRUserUUId = 34;
        static final int TRANSACTION_getEnv = 35;
        static final int TRANSACTION_getXRUserName = 36;
        static final int TRANSACTION_verifyAccount = 37;
        static final int TRANSACTION_getAccessTokenAsync = 38;
        static final int TRANSACTION_apiDeviceCodeSignIn = 39;
        static final int TRANSACTION_apiStartDeviceAuth = 40;
        static final int TRANSACTION_getCurrentDeviceAuthState = 41;
        static final int TRANSACTION_signInFacebook = 42;
        static final int TRANSACTION_getRegion = 43;
        static final int TRANSACTION_getGameServer = 44;
        static final int TRANSACTION_getPhotonServer = 45;
        static final int TRANSACTION_getPhotonPort = 46;
        static final int TRANSACTION_getPhotonRegion = 47;
        static final int TRANSACTION_getAppId = 48;
        static final int TRANSACTION_isIDValidated = 49;
        static final int TRANSACTION_validateID = 50;
        static final int TRANSACTION_createGuestAccount = 51;
        static final int TRANSACTION_isGuestExist = 52;
        static final int TRANSACTION_isGuestSignedIn = 53;
        static final int TRANSACTION_signInGuest = 54;
        static final int TRANSACTION_isCHTSignedIn = 55;
        /**
         * The highest code in use. Call codes must stay at or below IBinder.LAST_CALL_TRANSACTION,
         * because codes above that range are kept for the platform's own transactions, such as
         * INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_isCHTUserExist = 56;

        /**
         * attachInterface stores this object under DESCRIPTOR, so queryLocalInterface on this same
         * binder returns it. That is what lets asInterface skip Proxy inside the service's own
         * process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder into an IXrAccount, and a null binder into null. When the binder is a
         * Stub in this process, the attached object is returned as is, so calls become plain Java
         * calls: there is no parceling and FLAG_ONEWAY has no effect. Even the oneway methods then
         * run on the caller's thread and block it until the implementation returns. Otherwise a
         * new Proxy wraps the binder on every call to asInterface; that costs little, since a
         * Proxy holds nothing but the binder.
         */
        public static IXrAccount asInterface(IBinder iBinder) {
            if (iBinder == null) return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local object registered under this descriptor that is
            // not an IXrAccount. Such an object is wrapped in a Proxy just like a binder from
            // another process.
            return (iInterface != null && iInterface instanceof IXrAccount) ? (IXrAccount) iInterface : new Proxy(iBinder);
        }

        /**
         * Stub is itself the binder, so it returns this. Proxy instead returns the remote binder
         * it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Incoming calls from other processes arrive on Binder threads, so implementations may be
         * entered by several threads at once. Each case checks the token and reads the arguments
         * in exactly the order Proxy wrote them. It then calls the implementation and, only for
         * calls the Proxy waits on, writes a no-exception header followed by the result. Returning
         * true marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the platform's descriptor query; answering with
                // DESCRIPTOR tells a peer which interface this binder speaks. There is no token
                // check here, because the asker may not know the interface yet.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isSignedIn: {
                    // enforceInterface reads the token Proxy wrote with writeInterfaceToken and
                    // throws if it differs from DESCRIPTOR. This happens before any argument is
                    // read, so a mismatched caller never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSignedIn();
                    // The header must come before the result. Proxy's readException consumes it
                    // first, and the following readInt depends on that position.
                    reply.writeNoException();
                    // Booleans travel as an int: true is written as 1 and false as 0. Proxy reads
                    // readInt() != 0, so only 0 reads back as false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isUserVerified: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isUserVerified();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getUserId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getUserIdToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getUserIdToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getUserUUId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getUserUUId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDeviceCode: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceCode();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Takes one string argument. A null key arrives as null, since writeString(null)
                // and readString() round-trip null, and the attribute string, null included, goes
                // back the same way.
                case TRANSACTION_getUserAttribute: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result = this.getUserAttribute(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // A oneway call: Proxy sends it with FLAG_ONEWAY and no reply parcel, so this case
                // writes nothing back, and an exception from the implementation never reaches the
                // caller. The argument order is key, value, request, listener binder.
                // IXrAccountListener.Stub.asInterface wraps the caller's listener, which is the
                // only channel back to the caller that this call carries.
                case TRANSACTION_updateUserAttributesAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    IXrAccountListener _arg3 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.updateUserAttributesAsync(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_signInUserAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    IXrAccountListener _arg3 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.signInUserAsync(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                // Despite its name, restoreLastUserAsync is a waiting two-way call. The caller
                // blocks until the implementation returns, receives its boolean as 1 or 0, and
                // passes a listener as well.
                case TRANSACTION_restoreLastUserAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.restoreLastUserAsync(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // A two-way call that returns a string and also carries a listener. readHashMap
                // rebuilds a HashMap from the count and entries that writeMap wrote; a null map,
                // written as a count of -1, comes back as null.
                case TRANSACTION_signUpUserAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // The class loader of the concrete Stub subclass is used to rebuild any
                    // Parcelable or other class-typed values in the map. A value whose class this
                    // loader cannot see fails here, in the service, rather than in the caller.
                    Map _arg1 = data.readHashMap(getClass().getClassLoader());
                    int _arg2 = data.readInt();
                    IXrAccountListener _arg3 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    String _result = this.signUpUserAsync(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // signOut takes no arguments and returns nothing, yet it is two-way. The caller
                // waits until the implementation finishes, and the header written here is all its
                // readException consumes.
                case TRANSACTION_signOut: {
                    data.enforceInterface(DESCRIPTOR);
                    this.signOut();
                    reply.writeNoException();
                    return true;
                }
                // signInUser, and signUpUser below, carry only a request id and a listener. They
                // are oneway, so no reply is written.
                case TRANSACTION_signInUser: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.signInUser(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_signUpUser: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.signUpUser(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_resendVerifyEmailAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.resendVerifyEmailAsync(_arg0, _arg1);
                    return true;
                }
                // changePasswordAsync is two-way even though it returns nothing. The caller blocks
                // until the implementation returns, and only then does the header go back. The
                // order that must match Proxy is old password, new password, request, listener.
                case TRANSACTION_changePasswordAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    IXrAccountListener _arg3 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.changePasswordAsync(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteUserAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    IXrAccountListener _arg2 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.deleteUserAsync(_arg0, _arg1, _arg2);
                    return true;
                }
                // A waiting call with no arguments. Its string result, null included, follows the
                // header.
                case TRANSACTION_remoteSignInPrepare: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.remoteSignInPrepare();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // remoteSignInAsync is two-way as well. It reads one string, an int and a
                // listener, and writes back only the header.
                case TRANSACTION_remoteSignInAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    IXrAccountListener _arg2 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.remoteSignInAsync(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_remoteSignInPrepareAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.remoteSignInPrepareAsync(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_remoteSignInActivateCodeAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    IXrAccountListener _arg2 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.remoteSignInActivateCodeAsync(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_remoteSignInQueryTokenAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    IXrAccountListener _arg2 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.remoteSignInQueryTokenAsync(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_remoteSignInEndBrowser: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.remoteSignInEndBrowser(_arg0, _arg1);
                    return true;
                }
                // No arguments and no reply. remoteSignInEndQueryToken is oneway and carries no
                // listener, so the caller learns nothing of its outcome through this interface.
                case TRANSACTION_remoteSignInEndQueryToken: {
                    data.enforceInterface(DESCRIPTOR);
                    this.remoteSignInEndQueryToken();
                    return true;
                }
                case TRANSACTION_changePasswordWebAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    IXrAccountListener _arg2 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.changePasswordWebAsync(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_getDeviceList: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceList();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Three strings in a row are told apart only by position: action, local name,
                // device pin. If Proxy swapped two of its writes, the values would swap here
                // with no error, because all three have the same type.
                case TRANSACTION_updateDeviceAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    IXrAccountListener _arg4 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.updateDeviceAsync(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
                case TRANSACTION_refreshProfileAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.refreshProfileAsync(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_isLastUserExist: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isLastUserExist();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // Two strings in and a boolean out as 1 or 0; the caller waits for the answer.
                case TRANSACTION_remoteSignInSetupEnvironment: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean _result = this.remoteSignInSetupEnvironment(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAccessToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_signOutAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.signOutAsync(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_getXRUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getXRUserId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getXRUserUUId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getXRUserUUId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getEnv: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getEnv();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getXRUserName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getXRUserName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_verifyAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.verifyAccount(_arg0, _arg1);
                    return true;
                }
                // getAccessTokenAsync is the oneway form of getAccessToken. No string is written
                // back here; the only way back is the listener.
                case TRANSACTION_getAccessTokenAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.getAccessTokenAsync(_arg0, _arg1);
                    return true;
                }
                // Two request/listener pairs, read in the order request, listener, request,
                // listener. Each pair stays together, so the first listener goes with
                // requestStartDeviceAuth and the second with requestGetToken.
                case TRANSACTION_apiDeviceCodeSignIn: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    int _arg2 = data.readInt();
                    IXrAccountListener _arg3 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.apiDeviceCodeSignIn(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_apiStartDeviceAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.apiStartDeviceAuth(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_getCurrentDeviceAuthState: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    IXrAccountListener _arg2 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.getCurrentDeviceAuthState(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_signInFacebook: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.signInFacebook(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_getRegion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getRegion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getGameServer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getGameServer();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPhotonServer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPhotonServer();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // The only int result. It is written directly, with no 1/0 mapping, and Proxy
                // reads it back unchanged.
                case TRANSACTION_getPhotonPort: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPhotonPort();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPhotonRegion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPhotonRegion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAppId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAppId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isIDValidated: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.isIDValidated(_arg0, _arg1);
                    return true;
                }
                // validateID reads the request int first, before its two strings, while most calls
                // put the request after their strings. The reads mirror Proxy's writes exactly,
                // and then comes the listener.
                case TRANSACTION_validateID: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    IXrAccountListener _arg3 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.validateID(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                // createGuestAccount is two-way: the caller waits for the implementation and reads
                // this header, although no value follows it.
                case TRANSACTION_createGuestAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    IXrAccountListener _arg2 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.createGuestAccount(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isGuestExist: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isGuestExist();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isGuestSignedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isGuestSignedIn();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                // signInGuest is two-way, while the other sign-in calls that take only a request
                // and a listener are oneway. The header is its only reply.
                case TRANSACTION_signInGuest: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    IXrAccountListener _arg1 = IXrAccountListener.Stub.asInterface(data.readStrongBinder());
                    this.signInGuest(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isCHTSignedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isCHTSignedIn();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isCHTUserExist: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isCHTUserExist();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes missing from the switch, such as 57 from a peer built with a longer interface,
            // go to Binder.onTransact. That method handles the platform's own codes and returns
            // false for the rest. A false result comes back as the caller's transact status, which
            // is what makes Proxy try its default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IXrAccount {
            /**
             * The fallback shared by every Proxy in the process. It is set once through
             * Stub.setDefaultImpl and read through Stub.getDefaultImpl. Until then it is null, and
             * each method goes on to read its reply as usual even when the code was not handled.
             */
            public static IXrAccount sDefaultImpl;
            /**
             * The service's binder, through which every call goes. If the service process has
             * died, the transact call throws a RemoteException.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            /**
             * Returns the wrapped remote binder, not this. Code that compares or passes on binders
             * therefore sees the object the service handed out.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of IXrAccount. It reports the same DESCRIPTOR that every request is stamped
             * with.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * The pattern shared by every waiting call below. Obtain a request parcel and a reply
             * parcel and write the token. Then transact with flags 0, so the calling thread blocks
             * until the service's onTransact returns. Finally read the exception header and the
             * result. The calling thread is held for the whole round trip, including the time the
             * implementation spends working.
             */
            @Override
            public boolean isSignedIn() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                boolean _result = false;
                try {
                    // Parcel.obtain takes parcels from a pool, and the finally block returns both
                    // with recycle. Neither parcel may be kept or used after the method returns.
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    // The token goes first. onTransact's enforceInterface reads it before any
                    // argument and throws if it is not DESCRIPTOR.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the other side did not handle the code, for
                    // example a service whose Stub has no case for it. A dead service throws
                    // RemoteException here instead, and the finally block still recycles both
                    // parcels.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isSignedIn, _data, _reply, 0);
                    // For an unhandled code, the default implementation answers if one was set.
                    // Its value is returned from inside try, so finally still recycles the
                    // parcels. With no default set, execution falls through to read the reply.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isSignedIn();
                    }
                    // readException consumes the header that writeNoException wrote. If the
                    // service side reported an exception in its place, readException rethrows it
                    // here in the caller.
                    _reply.readException();
                    // Any nonzero int reads as true. Since the service writes 1 or 0, true arrives
                    // as 1 and false as 0.
                    _result = _reply.readInt() != 0;
                } finally {
                    // The reply is recycled before the data. Both null checks allow for obtain
                    // having thrown before the variable was set.
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isUserVerified() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                boolean _result = false;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isUserVerified, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isUserVerified();
                    }
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getUserId() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUserId, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUserId();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getUserIdToken() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUserIdToken, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUserIdToken();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getUserUUId() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUserUUId, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUserUUId();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getDeviceCode() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getDeviceCode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getDeviceCode();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * The waiting pattern with one argument. attrKey is written after the token, matching
             * the single readString in onTransact, and the result string, possibly null, is read
             * back.
             */
            @Override
            public String getUserAttribute(String attrKey) throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(attrKey);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUserAttribute, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUserAttribute(attrKey);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * The oneway pattern used by most calls that take a listener. Only a request parcel is
             * obtained, and transact is given FLAG_ONEWAY and a null reply, so the method returns
             * without waiting for the service to act. No header is read, so exceptions from the
             * implementation are not seen here.
             */
            @Override
            public void updateUserAttributesAsync(String attrKey, String newValue, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(attrKey);
                    _data.writeString(newValue);
                    _data.writeInt(request);
                    // A null listener is sent as a null binder. Otherwise the listener's binder
                    // goes across, and the service receives a reference through which it can call
                    // back into this process. That reference keeps the listener object reachable
                    // for as long as the service holds it.
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateUserAttributesAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback gets the same arguments, listener included. The method then
                        // returns, since a oneway call has no reply to read.
                        getDefaultImpl().updateUserAttributesAsync(attrKey, newValue, request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * signInUserAsync writes uid, pwd, request and the listener in the order onTransact
             * reads them. It returns as soon as the transaction is sent.
             */
            @Override
            public void signInUserAsync(String uid, String pwd, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeString(pwd);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signInUserAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().signInUserAsync(uid, pwd, request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * Despite the name, this call waits: flags are 0 and a reply is read. The caller
             * blocks until the service returns its boolean, and the listener is sent along as
             * well.
             */
            @Override
            public boolean restoreLastUserAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                boolean _result = false;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_restoreLastUserAsync, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().restoreLastUserAsync(request, xrAccountListener);
                    }
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * A waiting call that carries a map, a request id and a listener and returns a string.
             */
            @Override
            public String signUpUserAsync(String uid, Map attributes, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    // writeMap writes the entry count and then each key and value through
                    // writeValue. Every key and value must therefore be a type writeValue
                    // supports, or this line throws before anything is sent. A null map is written
                    // as -1 and read back as null.
                    _data.writeMap(attributes);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signUpUserAsync, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().signUpUserAsync(uid, attributes, request, xrAccountListener);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * A waiting call with no arguments and no result. The reply is still read, so an
             * exception from the service reaches the caller.
             */
            @Override
            public void signOut() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signOut, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().signOut();
                        return;
                    }
                    // Reading the header is the reply's only use: it either rethrows an exception
                    // from the service side or returns normally.
                    _reply.readException();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }

            }

            /**
             * A oneway call. It returns once the request is queued, before the service has acted
             * on it, so the outcome can only come back later.
             */
            @Override
            public void signInUser(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signInUser, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().signInUser(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public void signUpUser(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signUpUser, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().signUpUser(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public void resendVerifyEmailAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_resendVerifyEmailAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().resendVerifyEmailAsync(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * Waits for the service as signOut does, writing oldPwd, newPwd, request and the
             * listener in that order. Nothing but the header is read back.
             */
            @Override
            public void changePasswordAsync(String oldPwd, String newPwd, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oldPwd);
                    _data.writeString(newPwd);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_changePasswordAsync, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().changePasswordAsync(oldPwd, newPwd, request, xrAccountListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * Oneway, sending uid, request and the listener. This method gives the caller no way
             * to tell whether the service accepted the uid.
             */
            @Override
            public void deleteUserAsync(String uid, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uid);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_deleteUserAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().deleteUserAsync(uid, request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * A waiting call with no arguments that returns one string, possibly null.
             */
            @Override
            public String remoteSignInPrepare() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remoteSignInPrepare, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().remoteSignInPrepare();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * A waiting call. The string parameter named prepareCode here fills the slot the
             * interface declares as pwd, since only its position reaches onTransact. The request
             * and the listener follow it, and only the header is read back.
             */
            @Override
            public void remoteSignInAsync(String prepareCode, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(prepareCode);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remoteSignInAsync, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().remoteSignInAsync(prepareCode, request, xrAccountListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * The oneway counterpart of remoteSignInPrepare; no string is returned here.
             */
            @Override
            public void remoteSignInPrepareAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remoteSignInPrepareAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().remoteSignInPrepareAsync(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public void remoteSignInActivateCodeAsync(String activateCode, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(activateCode);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remoteSignInActivateCodeAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().remoteSignInActivateCodeAsync(activateCode, request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * Oneway, sending queryCode and then the request and the listener. Its companion
             * remoteSignInEndQueryToken takes no request id and no listener.
             */
            @Override
            public void remoteSignInQueryTokenAsync(String queryCode, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(queryCode);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remoteSignInQueryTokenAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().remoteSignInQueryTokenAsync(queryCode, request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public void remoteSignInEndBrowser(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remoteSignInEndBrowser, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().remoteSignInEndBrowser(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * Oneway with no arguments. Only the token travels, so the service tells this call
             * apart by its code alone.
             */
            @Override
            public void remoteSignInEndQueryToken() throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remoteSignInEndQueryToken, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().remoteSignInEndQueryToken();
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public void changePasswordWebAsync(String newPwd, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(newPwd);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_changePasswordWebAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().changePasswordWebAsync(newPwd, request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * A waiting call. The device list comes back as one string, possibly null, in whatever
             * form the service writes it.
             */
            @Override
            public String getDeviceList() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getDeviceList, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getDeviceList();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * Oneway. action, localName and devicePin are written in the order onTransact
             * reads them, followed by the request and the listener.
             */
            @Override
            public void updateDeviceAsync(String action, String localName, String devicePin, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    _data.writeString(localName);
                    _data.writeString(devicePin);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateDeviceAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().updateDeviceAsync(action, localName, devicePin, request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public void refreshProfileAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_refreshProfileAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().refreshProfileAsync(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public boolean isLastUserExist() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                boolean _result = false;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isLastUserExist, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isLastUserExist();
                    }
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * A waiting call that sends key and then value; the boolean comes back as readInt() !=
             * 0. Its code is 30, not its position in the interface.
             */
            @Override
            public boolean remoteSignInSetupEnvironment(String key, String value) throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                boolean _result = false;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_remoteSignInSetupEnvironment, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().remoteSignInSetupEnvironment(key, value);
                    }
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * A waiting call that returns one string; getAccessTokenAsync is its oneway form.
             */
            @Override
            public String getAccessToken() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getAccessToken, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getAccessToken();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public void signOutAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signOutAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().signOutAsync(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public String getXRUserId() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getXRUserId, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getXRUserId();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getXRUserUUId() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getXRUserUUId, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getXRUserUUId();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getEnv() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getEnv, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getEnv();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getXRUserName() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getXRUserName, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getXRUserName();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public void verifyAccount(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_verifyAccount, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().verifyAccount(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * Oneway. The token, if the service produces one, cannot come back through this
             * method.
             */
            @Override
            public void getAccessTokenAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getAccessTokenAsync, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().getAccessTokenAsync(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * A oneway call carrying two listeners, each written right after its request id.
             * Either listener may be null on its own, and each is sent as a separate binder.
             */
            @Override
            public void apiDeviceCodeSignIn(int requestStartDeviceAuth, IXrAccountListener doStartDeviceAuth, int requestGetToken, IXrAccountListener doGetToken) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(requestStartDeviceAuth);
                    _data.writeStrongBinder((doStartDeviceAuth != null) ? doStartDeviceAuth.asBinder() : null);
                    _data.writeInt(requestGetToken);
                    _data.writeStrongBinder((doGetToken != null) ? doGetToken.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_apiDeviceCodeSignIn, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().apiDeviceCodeSignIn(requestStartDeviceAuth, doStartDeviceAuth, requestGetToken, doGetToken);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public void apiStartDeviceAuth(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_apiStartDeviceAuth, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().apiStartDeviceAuth(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * Oneway, sending deviceCode first and then the request and the listener.
             */
            @Override
            public void getCurrentDeviceAuthState(String deviceCode, int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceCode);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCurrentDeviceAuthState, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().getCurrentDeviceAuthState(deviceCode, request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public void signInFacebook(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signInFacebook, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().signInFacebook(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public String getRegion() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getRegion, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getRegion();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getGameServer() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getGameServer, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getGameServer();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getPhotonServer() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPhotonServer, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getPhotonServer();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * A waiting call that returns a plain int. readInt takes the value as written, with no
             * 1/0 mapping.
             */
            @Override
            public int getPhotonPort() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                int _result = 0;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPhotonPort, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getPhotonPort();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getPhotonRegion() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPhotonRegion, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getPhotonRegion();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public String getAppId() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                String _result = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getAppId, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getAppId();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * Despite its question-like name, this call returns nothing and is oneway. Any answer
             * can only come through the listener.
             */
            @Override
            public void isIDValidated(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isIDValidated, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().isIDValidated(request, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * Oneway. The request int goes first, then name and idCardNo, then the listener,
             * matching the reads in onTransact.
             */
            @Override
            public void validateID(int request, String name, String idCardNo, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                try {
                    _data = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeString(name);
                    _data.writeString(idCardNo);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_validateID, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().validateID(request, name, idCardNo, xrAccountListener);
                        return;
                    }
                } finally {
                    if (_data != null)
                        _data.recycle();
                }
            }

            /**
             * Waits for the service, writing request, guestId and the listener, and reads only the
             * header. An exception thrown by the service arrives here through readException.
             */
            @Override
            public void createGuestAccount(int request, String guestId, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeString(guestId);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_createGuestAccount, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().createGuestAccount(request, guestId, xrAccountListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public boolean isGuestExist() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                boolean _result = false;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isGuestExist, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isGuestExist();
                    }
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isGuestSignedIn() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                boolean _result = false;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isGuestSignedIn, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isGuestSignedIn();
                    }
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * Unlike the oneway signInUser, this call transacts with flags 0 and reads the header.
             * The caller therefore blocks until the service's signInGuest returns.
             */
            @Override
            public void signInGuest(int request, IXrAccountListener xrAccountListener) throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(request);
                    _data.writeStrongBinder((xrAccountListener != null) ? xrAccountListener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signInGuest, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().signInGuest(request, xrAccountListener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
            }

            @Override
            public boolean isCHTSignedIn() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                boolean _result = false;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isCHTSignedIn, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isCHTSignedIn();
                    }
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }

            /**
             * The last of the waiting boolean queries. Its code, 56, is the highest in use.
             */
            @Override
            public boolean isCHTUserExist() throws RemoteException {
                Parcel _data = null;
                Parcel _reply = null;
                boolean _result = false;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isCHTUserExist, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isCHTUserExist();
                    }
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    if (_reply != null)
                        _reply.recycle();
                    if (_data != null)
                        _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Installs the process-wide fallback that Proxy calls when a transaction is not handled.
         * Once a call has succeeded, any later call throws IllegalStateException, even with the
         * same object. A null impl is not stored and returns false, so a real one can still be set
         * later. For example: setDefaultImpl(null) returns false, then setDefaultImpl(new
         * Default()) returns true, and any further call throws.
         */
        public static boolean setDefaultImpl(IXrAccount impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the stored fallback, or null before setDefaultImpl has succeeded. Proxy checks
         * for null before using it.
         */
        public static IXrAccount getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * An implementation that does nothing. Queries return false, null or 0, void calls return at
     * once, and no listener is ever called. It fits setDefaultImpl: a call to a service without
     * the matching code then reads as not signed in, no value, and so on, instead of reading an
     * unfilled reply.
     */
    class Default implements IXrAccount {
        @Override
        public IBinder asBinder() {
            // No binder stands behind this object, so asBinder returns null. Code that hands the
            // result to writeStrongBinder or compares binders must allow for that.
            return null;
        }

        @Override
        public boolean isSignedIn() throws RemoteException {
            // Every boolean query answers false, so through Default a user is never reported as
            // signed in or verified.
            return false;
        }

        @Override
        public boolean isUserVerified() throws RemoteException {
            return false;
        }

        @Override
        public String getUserId() throws RemoteException {
            // String getters return null, not an empty string, so callers reaching Default must
            // check for null.
            return null;
        }

        @Override
        public String getUserIdToken() throws RemoteException {
            return null;
        }

        @Override
        public String getUserUUId() throws RemoteException {
            return null;
        }

        @Override
        public String getDeviceCode() throws RemoteException {
            return null;
        }

        @Override
        public String getUserAttribute(String attrKey) throws RemoteException {
            return null;
        }

        /**
         * Does nothing, and the listener is never called. A caller waiting on that listener for
         * this request hears nothing back.
         */
        @Override
        public void updateUserAttributesAsync(String attrKey, String newValue, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void signInUserAsync(String uid, String pwd, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public boolean restoreLastUserAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {
            // Returns false without touching the listener.
            return false;
        }

        @Override
        public String signUpUserAsync(String uid, Map attributes, int request, IXrAccountListener xrAccountListener) throws RemoteException {
            // Returns null and ignores uid, the map and the listener.
            return null;
        }

        /**
         * Does nothing and throws nothing, so a caller that falls back here sees signOut as having
         * succeeded.
         */
        @Override
        public void signOut() throws RemoteException {

        }

        @Override
        public void signInUser(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void signUpUser(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void resendVerifyEmailAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void changePasswordAsync(String oldPwd, String newPwd, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void deleteUserAsync(String uid, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public String remoteSignInPrepare() throws RemoteException {
            return null;
        }

        /**
         * Ignores the prepareCode string and does not call the listener.
         */
        @Override
        public void remoteSignInAsync(String prepareCode, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void remoteSignInPrepareAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void remoteSignInActivateCodeAsync(String activateCode, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void remoteSignInQueryTokenAsync(String queryCode, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void remoteSignInEndBrowser(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void remoteSignInEndQueryToken() throws RemoteException {

        }

        @Override
        public void changePasswordWebAsync(String newPwd, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public String getDeviceList() throws RemoteException {
            return null;
        }

        @Override
        public void updateDeviceAsync(String action, String localName, String devicePin, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void refreshProfileAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public boolean isLastUserExist() throws RemoteException {
            return false;
        }

        @Override
        public boolean remoteSignInSetupEnvironment(String key, String value) throws RemoteException {
            return false;
        }

        @Override
        public String getAccessToken() throws RemoteException {
            return null;
        }

        @Override
        public void signOutAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public String getXRUserId() throws RemoteException {
            return null;
        }

        @Override
        public String getXRUserUUId() throws RemoteException {
            return null;
        }

        @Override
        public String getEnv() throws RemoteException {
            return null;
        }

        @Override
        public String getXRUserName() throws RemoteException {
            return null;
        }

        @Override
        public void verifyAccount(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void getAccessTokenAsync(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        /**
         * Ignores both request ids and both listeners. Neither callback pair hears anything.
         */
        @Override
        public void apiDeviceCodeSignIn(int requestStartDeviceAuth, IXrAccountListener doStartDeviceAuth, int requestGetToken, IXrAccountListener doGetToken) throws RemoteException {

        }

        @Override
        public void apiStartDeviceAuth(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void getCurrentDeviceAuthState(String deviceCode, int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void signInFacebook(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public String getRegion() throws RemoteException {
            return null;
        }

        @Override
        public String getGameServer() throws RemoteException {
            return null;
        }

        @Override
        public String getPhotonServer() throws RemoteException {
            return null;
        }

        @Override
        public int getPhotonPort() throws RemoteException {
            // Returns 0, the only int answer Default gives.
            return 0;
        }

        @Override
        public String getPhotonRegion() throws RemoteException {
            return null;
        }

        @Override
        public String getAppId() throws RemoteException {
            return null;
        }

        @Override
        public void isIDValidated(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public void validateID(int request, String name, String idCardNo, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        /**
         * Creates nothing; guestId and the listener are ignored, and no exception tells the caller
         * so.
         */
        @Override
        public void createGuestAccount(int request, String guestId, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public boolean isGuestExist() throws RemoteException {
            return false;
        }

        @Override
        public boolean isGuestSignedIn() throws RemoteException {
            return false;
        }

        /**
         * Does nothing, although the Proxy form of signInGuest blocks on the service.
         */
        @Override
        public void signInGuest(int request, IXrAccountListener xrAccountListener) throws RemoteException {

        }

        @Override
        public boolean isCHTSignedIn() throws RemoteException {
            return false;
        }

        @Override
        public boolean isCHTUserExist() throws RemoteException {
            // Answers false, like the other boolean queries.
            return false;
        }

    }
}
