/*
 * Holds server endpoint addresses as string constants, plus one numeric constant. Nothing here
 * sends requests: callers read these fields and build each final request from them.
 */
package com.elvomex.l30band.exchange;

/**
 * Every field is static final and each string is a compile-time constant, so the values built from
 * BASE_URL are joined at compile time and code compiled against them embeds the full text.
 */
public class Common {

    /**
     * These two addresses are written out in full rather than built from BASE_URL, and the first
     * uses port 9001, so changing BASE_URL does not move them.
     */
    public static final String UP_LOAD_MOVEMENT_DETAILS = "https://app-wristband.example:9001/comm/api/sportdataupload?";
    public static final String UP_DOWN_MOVEMENT_DETATLS = "https://app-wristband.example/sport/api/get_sport_total?";
    public static final String BASE_URL = "https://app-wristband.example/";
    /**
     * Addresses ending in "?" expect the caller to append a query string; for example, LOGIN_URL +
     * "a=1" gives ".../sport/api/login?a=1".
     */
    public static final String LOGIN_URL = BASE_URL+"sport/api/login?";
    public static final String MODIFY_REMIND_STATUS_URL = BASE_URL+"sport/api/modify_remind_status?";
    public static final String MODIFY_PASSWORD_URL = BASE_URL+"sport/api/modify_password?";
    public static final String ADD_REMIND_INFO_URL = BASE_URL+"sport/api/add_remind_info?";
    public static final String REGISTER_URL = BASE_URL+"sport/api/reg_for_france?";
    /**
     * FIRMWARE_URL and TARGET_URL end with neither "?" nor "/", so anything appended joins their
     * last path segment directly.
     */
    public static final String FIRMWARE_URL = BASE_URL+"common/api/get_firmware_info";
    public static final String TARGET_URL = BASE_URL+"api/sleep/target";
    public static final String FORGET_PASSWD_URL = BASE_URL+"sport/api/forgot_passwd?";
    public static final String DEVICE_UNBIND = BASE_URL+"sport/api/device_unbind?";
    public static final String DEVICE_BIND = BASE_URL + "sport/api/device_bind?";
    public static final String DELETE_REMIND_INFO_URL = BASE_URL+"sport/api/delete_remind_info?";
    public static final String GET_DEVICE = BASE_URL+"sport/api/get_devices?";
    public static final String RESET_DEVICE = BASE_URL+"sport/api/reset_device?";
    public static final String QUERY_REMIND = BASE_URL + "sport/api/get_remind_info?";
    public static final String SET_ADVANCED_SETTINGS = BASE_URL+"api/sport/set_advanced_setting?";
    /**
     * The trailing "/" means callers append a path segment here rather than query parameters.
     */
    public static final String GET_USER_TARGET = BASE_URL+"appscomm/api/sport-info/target/";//get user targets
    public static final String SET_ALL_TARGET = BASE_URL+"appscomm/api/sport-info/target/set/";//set all targets
    public static final String SET_USER_INFO_URL = BASE_URL+"sport/api/set_user_info?";//set user information
    public static final String ACCESS_TOKEN = BASE_URL+"appscomm/api/token/";//access tokens
    public static final String GET_SLEEP_DATA = BASE_URL+"appscomm/api/sleep/total?";//get sleep data
    public static final String SLEEP_RECORD = BASE_URL+"appscomm/api/sleep/record?";//query sleep records
    public static final String SLEEP_RECORD_UPLOAD = BASE_URL+"appscomm/api/sleep/record/upload?";

    public static final long TIME_ZONE = 28800L;
}
