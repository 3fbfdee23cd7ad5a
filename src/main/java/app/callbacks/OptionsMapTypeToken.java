/*
 * Captures HashMap<String, OptionsVo> so that Gson can rebuild options keyed by string.
 */
package app.callbacks;

import com.xb.xboardnext.vo.OptionsVo;

import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

public final class OptionsMapTypeToken extends TypeToken<HashMap<String, OptionsVo>> {
}
