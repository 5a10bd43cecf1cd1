/*
 * Holds request paths for sign-in, token refresh, profile lookup, third-party and quick login,
 * domain lookup, the country list and push device registration. Each is a const val, so it is
 * inlined at compile time and can be used as an annotation argument.
 */
package com.velnotro.parking.httplib.constant

object CoreUrl {
    const val ACCOUNT_TOKEN_REFRESH = "/appUser/refreshToken"
    const val ACCOUNT_LOGIN = "/appUser/login"
    const val ACCOUNT_LOGOUT = "/appUser/logout"
    const val ACCOUNT_SELF_INFO_GET = "/appUser/getInfo"
    const val ACCOUNT_THIRD_LOGIN = "/api/account/third/login"
    const val ACCOUNT_THIRD_BIND_ACCOUNT_LOGIN_COVER_CODE = "/api/account/thirdBindAccount/loginAndCover/code"
    const val ACCOUNT_THIRD_BIND_ACCOUNT_LOGIN_COVER_PASSWORD = "/api/account/thirdBindAccount/loginAndCover/password"
    const val ACCOUNT_THIRD_ACCOUNT_LOGIN_AFTER_BIND = "/api/account/thirdAccount/loginAfterBind"
    const val ACCOUNT_QUICK_LOGIN = "/api/account/quick/login"

    /**
     * DOMAIN_GET_THIRD_ID begins with DOMAIN_GET, so any prefix match on DOMAIN_GET also matches
     * it.
     */
    const val DOMAIN_REGISTER_GET = "/domain/register/get"
    const val DOMAIN_GET = "/domain/get"
    const val DOMAIN_GET_THIRD_ID = "/domain/get/thirdId"
    const val COUNTRY_LIST: String = "/country/list"
    const val APP_PUSH_INIT: String = "/appUser/message/report/deviceId"
}
