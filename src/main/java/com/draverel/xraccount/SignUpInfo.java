/*
 * A sign-up request read from a string map whose keys are the KEY_ constants. It exposes each
 * value through a getter, along with the registration type parsed into the Type enum.
 */
package com.draverel.xraccount;

import java.util.Map;

public class SignUpInfo {

    private String username;
    private String email;
    private String phone;
    private String password;
    private String smsCode;
    private String nickname;

    public static String KEY_USERNAME = "USERNAME";
    public static String KEY_EMAIL = "EMAIL";
    public static String KEY_PHONE_NUMBER = "PHONE_NUMBER";
    public static String KEY_PASSWORD = "PASSWORD";
    public static String KEY_SMS_CODE = "SMS_CODE";
    public static String KEY_NICKNAME = "NICKNAME";
    public static String KEY_REGISTER_TYPE = "REGISTER_TYPE";

    public static String REGISTER_BY_USERNAME = "BY_USERNAME";
    public static String REGISTER_BY_EMAIL = "BY_EMAIL";
    public static String REGISTER_BY_PHONE = "BY_PHONE";
    public static String REGISTER_SEND_SMS_CODE = "SEND_SMS_CODE";

    private Type type;

    /**
     * Each absent key leaves its field null. The register type is mapped by Type.lookup, so a
     * missing or unrecognized value becomes UNKNOWN rather than null.
     */
    public SignUpInfo(Map<String, String> properties) {
        username = properties.get(KEY_USERNAME);
        email = properties.get(KEY_EMAIL);
        phone = properties.get(KEY_PHONE_NUMBER);
        password = properties.get(KEY_PASSWORD);
        smsCode = properties.get(KEY_SMS_CODE);
        nickname = properties.get(KEY_NICKNAME);
        type = Type.lookup(properties.get(KEY_REGISTER_TYPE));
    }

    /**
     * Leaves every field null, including type, so getType returns null here rather than UNKNOWN.
     */
    public SignUpInfo() {

    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public String getNickname() {
        return nickname;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        USERNAME(REGISTER_BY_USERNAME),
        EMAIL(REGISTER_BY_EMAIL),
        PHONE(REGISTER_BY_PHONE),
        SEND_SMS(REGISTER_SEND_SMS_CODE),
        /**
         * Its own string is "UNKNOWN", so that input also maps here.
         */
        UNKNOWN("UNKNOWN");

        private final String type;

        Type(String type) {
            this.type = type;
        }
        public String string() {
            return type;
        }

        /**
         * A linear scan that compares each constant's string to the argument, with case counting.
         * "BY_EMAIL" gives EMAIL, while "by_email" or null match nothing and fall through to
         * UNKNOWN.
         */
        public static Type lookup(String type) {
            for (Type t: Type.values()) {
                if (t.string().equals(type)) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }
}
