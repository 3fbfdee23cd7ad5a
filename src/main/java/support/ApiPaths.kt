/*
 * Format strings for the panel's account endpoints. Pass the base URL without a trailing slash,
 * because each path already starts with one.
 */
package support

/** Panel API paths: format strings whose first %s is the panel's base URL. */
object ApiPaths {
    const val LOGIN_URL = "%s/api/v1/passport/auth/login"
    const val REGISTER_URL = "%s/api/v1/passport/auth/register"
    const val SEND_URL = "%s/api/v1/passport/comm/sendEmailVerify"
    const val USER_INFO_URL = "%s/api/v1/user/info"
}
