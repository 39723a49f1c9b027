/*
 * Enumerates account errors, each with a numeric code and a message, and makes them Parcelable.
 * Writing stores the code and then the message; reading looks the constant up by code, falls back
 * to UNKNOWN and overwrites its message with the string read. Constants are singletons and msg is
 * mutable, so appendMessage and parcel reads change the message seen everywhere that constant is
 * used.
 */
package com.draverel.xraccount

import android.os.Parcel
import android.os.Parcelable

@Suppress("UNCHECKED_CAST")
enum class AccountError(code: Int, msg: String) : Parcelable {
    UNKNOWN(1, ""),
    NETWORK(2, "Network error"),
    FUNCTION_NOT_SUPPORT(3, "This function is not support for your region or environment"),
    ALREADY_SIGN_IN(5, ""),
    NOT_SIGN_IN_YET(6, "You're not sign in yet"),
    EMAIL_EXIST(18, "Email exist"),
    SEND_VERIFY_CODE_FAILED(20, "Cannot send verify code"),
    PHONE_EXIST(21, "Phone exist"),
    USER_EXIST(22, "User exist"),
    SMS_CODE_ERROR(23, "SMS code error"),
    SIGN_UP_FAIL(24, "Sign up fail"),
    SIGN_IN_FAIL(25, "Sign in fail"),
    USER_ID_NOT_VALIDATE(37, "User's ID is not validate yet"),
    USER_NOT_FOUND(49, "Cannot find user or not sign in yet"),
    USER_CANCEL(51, "Action is cancelled by user"),
    EMAIL_VERIFY_FAILED(65, "Email verify failed"),
    UPDATE_PROFILE_FAIL(67, "Cannot update user profile"),
    RETRIEVE_PROFILE_FAIL(68, "Fail to retrieve user profile"),
    UPDATE_USERNAME_FORMAT_ERROR(69, "Username format error"),
    UPDATE_USERNAME_DUPLICATED_ERROR(70, "Username duplicated error"),
    INVALID_REQUEST_PARAMETER(81, "There is one or more invalid parameter"),
    GEN_DEVICE_CODE(85, "Generate device code error"),
    AUTHORIZATION_PENDING(86, "Authorization pending"),
    SLOW_DOWN(87, "Slow down"),
    EXPIRED_TOKEN(88, "Expired token"),
    INVALID_GRANT(89, "Invalid  grant"),
    ACCESS_DENIED(90, "Access denied"),
    CREDENTIALS_INVALID(529, "Credentials is invalid"),
    ACCESS_TOKEN_INVALID(530, "Access token is invalid"),
    REFRESH_TOKEN_INVALID(531, "Refresh token is invalid"),
    SAVE_ACCESS_TOKEN_FAIL(532, "Save access token to keystore fail"),
    RETRIEVE_ACCESS_TOKEN_FAIL(533, "Retrieve access token from keystore fail"),
    INCORRECT_STATE(545, "Incorrect state"),
    INVALID_URL(769, "Request URL is invalid"),
    REQUEST_TIMEOUT(770, "Request timeout"),
    REQUEST_FAIL(771, "Request not success"),
    RESPOND_DATA_ERROR(772, "Response from server is empty"),
    GUEST_CREATE_ERROR(773, "Fail to create guest."),
    GUEST_NOT_EXIST(774, "Guest not exist."),

    CHT_REQUEST_FAIL(784, "Request to CHT fail"),
    CHT_AUTH_FAIL(785, "CHT user not authorize to provide basic profile"),
    CHT_LOGIN_FAIL(786, "Create a CHT user to DraveRel not success"),
    SAVE_CHT_USER_FAIL(787, "Save CHT user to keystore fail");

    /**
     * Both are mutable and shared by all users of a constant for the life of the process, and
     * nothing here restores a message once it has changed.
     */
    var code: Int = code
    var msg: String = msg
    private val baseMsg: String = msg

    /**
     * Appends to the constant's own message in place and returns the same constant for chaining;
     * NETWORK.appendMessage("timeout") makes its msg "Network error: timeout", and a second call
     * replaces that extension rather than adding to it.
     */
    fun appendMessage(extend: String) : AccountError{
        msg = "$baseMsg: $extend"
        return this
    }

    companion object CREATOR : Parcelable.Creator<AccountError> {
        /**
         * Does a linear scan of values(); a code with no match, such as 4, maps to UNKNOWN, and
         * because codes are unique the first match is the only one.
         */
        private fun findByCode(code: Int): AccountError {
            for (ae in values()) {
                if (ae.code == code) {
                    return ae
                }
            }
            return UNKNOWN
        }

        override fun createFromParcel(parcel: Parcel): AccountError {
            val error = findByCode(parcel.readInt())
            val msg = parcel.readString()
            // A null string leaves the constant's current message unchanged.
            if (msg != null) {
                error.msg = msg
            }
            return error
        }

        override fun newArray(size: Int): Array<AccountError?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel, with the code int first and then the message
     * string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeString(msg)
    }
}
