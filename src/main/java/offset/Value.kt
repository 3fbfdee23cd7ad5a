/*
 * A ShiftedValue's base may itself be a ShiftedValue, so shifts can nest over any base.
 */
package offset

/** A value an offset applies to. */
interface Value

class ConstantValue(@JvmField val value: Float) : Value

/** base moved by shift. */
class ShiftedValue(@JvmField val shift: Float, @JvmField val base: Value) : Value

interface ShiftSource {
    fun shift(): Float
}

interface OffsetConverter {
    fun convertOffset(d: Value): Value
}
