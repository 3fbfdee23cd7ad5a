/*
 * Gson type token for parsing a login reply into a nullable string-keyed map.
 */
package io.nekohasekai.sfa.ui.shared

import com.google.gson.reflect.TypeToken

class LoginResponseMapType : TypeToken<MutableMap<String?, Any?>?>() {
}
