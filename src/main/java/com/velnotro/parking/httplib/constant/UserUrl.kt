/*
 * Lists request paths for account management: registration, quick-login check, avatar, address and
 * profile edits, account deletion, QR login, verification and slide codes, third-party binding,
 * and password or phone changes.
 */
package com.velnotro.parking.httplib.constant

object UserUrl {
    const val ACCOUNT_REGISTER = "/api/account/register"
    const val ACCOUNT_QUICK_LOGIN_CHECK = "/api/account/quick/login/check"
    const val ACCOUNT_HEAD_IMG_EDIT = "/api/account/headImg/edit"
    const val ACCOUNT_LOGIN_TIME_SAVE = "/api/account/loginTime/save"
    const val ACCOUNT_DELETE = "/api/account/delete"
    const val ACCOUNT_ADDRESS_EDIT = "/api/account/address/edit"
    const val ACCOUNT_ADDRESS_GET = "/api/account/address/get"
    const val ACCOUNT_SCAN_QR_LOGIN = "/api/account/scanQR/login"
    const val ACCOUNT_ACCOUNT_INFO_EDIT = "/api/account/accountInfo/edit"

    /**
     * Verification code paths sit under /appUser while most account paths use /api/account, so the
     * two groups differ in prefix.
     */
    const val CODE_GET = "/appUser/getCode"
    const val CODE_CHECK = "/appUser/verifyCode"
    const val CODE_SLIDE_IMG_GET = "/code/slide/getImg"
    const val CODE_SLIDE_CODE_CHECK = "/code/slideCode/check"

    const val ACCOUNT_IS_DELETE = "/api/account/isDelete"

    const val ACCOUNT_THIRD_BIND_ACCOUNT_CHECK = "/api/account/thirdBindAccount/check"

    const val ACCOUNT_THIRD_ACCOUNT_UNBIND = "/api/account/thirdAccount/unbind"

    const val ACCOUNT_THIRD_ACCOUNT_BIND_AFTER_LOGIN = "/api/account/thirdAccount/bindAfterLogin"

    /**
     * Password change, phone change and password fetch also use /appUser paths rather than
     * /api/account.
     */
    const val ACCOUNT_PASSWORD_MODIFY_BY_CODE = "/appUser/updatePassword"

    const val ACCOUNT_ACCOUNT_NUM_MODIFY = "/appUser/updatePhone"

    const val ACCOUNT_PASSWORD_FETCH = "/appUser/fetchPwd"

    const val ACCOUNT_THIRD_ACCOUNT_INFO = "/api/account/thirdAccount/info"
}
