package io.nekohasekai.sfa.ui.shared

import K4.a_2

/**
 * Its type tells Gson to parse the response body into a nullable map.
 */
class InitInfoResponseMapType : a_2<MutableMap<String?, Any?>?>() {
}
