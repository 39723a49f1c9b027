/*
 * Shared string constants for user attribute keys, for the values of the build-environment and
 * region tags, and for attribute action names, so every user of them spells them the same way.
 */
package com.draverel.xraccount;

/**
 * Attribute definitions of Xr Account
 */
public class Attribute {
    // Common user attributes
    public static final String USER_ATTRIBUTE_USERNAME = "preferred_username";
    public static final String USER_ATTRIBUTE_EMAIL = "email";
    public static final String USER_ATTRIBUTE_NICKNAME = "nickname";
    public static final String USER_ATTRIBUTE_COUNTRY = "country";
    public static final String USER_ATTRIBUTE_GENDER = "gender";
    public static final String USER_ATTRIBUTE_BIRTHDATE = "birthdate";
    /**
     * Distinct from USER_ATTRIBUTE_USERNAME: this key is "username", while the common username
     * attribute uses "preferred_username".
     */
    public static final String USER_ATTRIBUTE_METADATA_USERNAME = "username";
    public static final String USER_ATTRIBUTE_PIN = "pin";
    public static final String USER_ATTRIBUTE_DEVICES = "devices";
    public static final String USER_ATTRIBUTE_LINKED_ACCOUNTS = "linked_accounts";

    // tag values
    public static final String TAG_BUILD_ENV = "build_env";
    // production
    public static final String BUILD_ENV_PRODUCTION = "prod";
    // qa/stage environment
    public static final String BUILD_ENV_STAGE = "stage";

    /**
     * Key of the region tag, whose values are the REGION_ constants below.
     */
    public static final String TAG_REGION = "region";
    // user from China region
    public static final String REGION_CHINA = "china";
    public static final String REGION_CHT = "cht";
    // user from oversea
    public static final String REGION_GLOBAL = "global";
    public static final String REGION_AUTHING_GLOBAL = "authingglobal";

    /**
     * Action verbs in two opposing pairs: insert/remove and show/hide.
     */
    public static final String ACTION_ATTRIBUTE_INSERT = "insert";
    public static final String ACTION_ATTRIBUTE_REMOVE = "remove";
    public static final String ACTION_ATTRIBUTE_SHOW = "show";
    public static final String ACTION_ATTRIBUTE_HIDE = "hide";
}
