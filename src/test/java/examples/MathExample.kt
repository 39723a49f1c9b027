package examples

import co.evrivik.io.ByteBuffer
import co.evrivik.math.Col
import co.evrivik.math.Quaternion
import co.evrivik.math.Vec3
import java.nio.ByteOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Stands for the engine's player: uses the math and I/O library as its callers do, with values
 * from -Dangle (degrees about z), -Dt (interpolation), -Dcolor (r,g,b,a in 0..1) and -Dvalue, and
 * prints what came back.
 */
@RunWith(RobolectricTestRunner::class)
class MathExample {
  @Test
  fun run() {
    val angle = Math.toRadians(System.getProperty("angle", "90").toDouble()).toFloat()
    val rotation = Quaternion.fromRotation(angle, Vec3.zAxis)
    println("rotation: $rotation")
    val x = rotation mul Vec3.XAxis
    println("x axis rotated: (${x.x}, ${x.y}, ${x.z})")

    val t = System.getProperty("t", "0.5").toFloat()
    val between = Quaternion.identity.slerp(rotation, t)
    val (turn, axis) = between.toRotation()
    println("slerp(identity, rotation, $t): $between, ${Math.toDegrees(turn.toDouble())} degrees about (${axis.x}, ${axis.y}, ${axis.z})")

    val c = System.getProperty("color", "1,0.5,0,1").split(",").map { it.trim().toFloat() }
    val col = Col(c[0], c[1], c[2], c[3])
    println("colour (${col.r}, ${col.g}, ${col.b}, ${col.a}) packed: RGBA 0x%08X, BGRA 0x%08X".format(col.toInt(), col.toInt(Col.BGRA)))

    val value = System.getProperty("value", "3.14159").toFloat()
    val buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value)
    println("float $value as bytes ${buffer.array().joinToString(" ") { "%02x".format(it) }}, read back ${buffer.rewind().nextFloat()}")
  }
}
