/*
 * Captures ArrayList<OptionsVo> so that Gson can rebuild a typed list of options.
 */
package app.callbacks;

import com.xb.xboardnext.vo.OptionsVo;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class OptionsListSettingsTypeToken extends TypeToken<ArrayList<OptionsVo>> {
}
