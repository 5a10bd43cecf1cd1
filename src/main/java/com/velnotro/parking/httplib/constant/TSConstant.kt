/*
 * Gathers shared string keys: HTTP header names, request parameter names, key names for stored
 * settings and event type names. Authorization, Accept-Language and Content-Type are standard HTTP
 * headers, while App-Project-Id and CenterId are custom.
 */
package com.velnotro.parking.httplib.constant

object TSConstant {
    const val DEFAULT = "DEFAULT"
    const val HEAD_AUTHORIZATION = "Authorization"
    const val HEAD_APP_PROJECT_ID = "App-Project-Id"
    const val HEAD_ACCEPT_LANGUAGE = "Accept-Language"
    const val HEAD_CENTER_ID = "CenterId"
    const val HEAD_CONTENT_TYPE = "Content-Type"

    /**
     * Parameter names must match the request field names exactly, since they are case-sensitive
     * strings.
     */
    const val PARAM_CODE = "code"
    const val PARAM_TYPE = "type"
    const val PARAM_COUNTRY_ID = "countryId"
    const val PARAM_COMPANY_ID = "companyId"
    const val PARAM_FAMILY_ID = "familyId"
    const val PARAM_FAMILY_NAME = "familyName"
    const val PARAM_ROOM_ID = "roomId"
    const val PARAM_ROOM_NAME = "roomName"
    const val PARAM_USER_ID = "userId"
    const val PARAM_USER_NAME = "userName"
    const val PARAM_PRODUCT_ID = "productId"
    const val PARAM_DEVICE_ID = "deviceId"
    const val PARAM_DEVICE_NAME = "deviceName"
    const val PARAM_PAGE_SIZE = "pageSize"
    const val PARAM_PAGE_NUMBER = "pageNumber"
    const val PARAM_ID = "id"
    const val PARAM_OS = "os"
    const val PARAM_PASSWORD = "password"

    /**
     * These keys share one dotted prefix; renaming any of them means values saved under the old
     * key are no longer found by the new one.
     */
    const val SP_LANGUAGE = "com.tsmart.core.SP_LANGUAGE"
    const val SP_PHONE_UUID = "com.tsmart.core.SP_PHONE_UUID"
    const val SP_URL_DOMAIN = "com.tsmart.core.SP_URL_DOMAIN"
    const val SP_URL_USER = "com.tsmart.core.SP_URL_USER"
    const val SP_URL_MQTT = "com.tsmart.core.SP_URL_MQTT"
    const val SP_URL_DEVICE = "com.tsmart.core.SP_URL_DEVICE"

    /**
     * Each event type string equals its constant name, so logged or matched text reads the same as
     * the code.
     */
    const val EVENT_TYPE_APP_LOGOUT = "EVENT_TYPE_APP_LOGOUT"

    const val EVENT_TYPE_APP_LOGIN = "EVENT_TYPE_APP_LOGIN"

    const val EVENT_TYPE_NOTIFY_TOKEN_REFRESH = "EVENT_TYPE_NOTIFY_TOKEN_REFRESH"

    const val EVENT_TYPE_ONLINE_STATUS_UPDATE_INNER = "EVENT_TYPE_ONLINE_STATUS_UPDATE_INNER"

    const val EVENT_TYPE_DEVICE_ATTRIBUTE_UPDATE_INNER = "EVENT_TYPE_DEVICE_ATTRIBUTE_UPDATE_INNER"
}
