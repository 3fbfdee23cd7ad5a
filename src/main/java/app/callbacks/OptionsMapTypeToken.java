package app.callbacks;

import com.xb.xboardnext.vo.OptionsVo;

import java.util.HashMap;

import K4.a_2;

/**
 * This empty subclass keeps HashMap<String, OptionsVo> readable at runtime through its superclass.
 */
public final class OptionsMapTypeToken extends a_2<HashMap<String, OptionsVo>> {
}
