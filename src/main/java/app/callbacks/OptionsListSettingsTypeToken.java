package app.callbacks;

import com.xb.xboardnext.vo.OptionsVo;

import java.util.ArrayList;

import K4.a_2;

/**
 * This empty subclass keeps ArrayList<OptionsVo> readable at runtime through its superclass.
 */
public final class OptionsListSettingsTypeToken extends a_2<ArrayList<OptionsVo>> {
}
