/*
 * Maps a Kotlin class to a Java class that is never primitive: each primitive becomes its boxed
 * wrapper, for example Int::class gives java.lang.Integer rather than int, and other classes pass
 * through unchanged.
 */
package reflect

import kotlin.reflect.KClass

fun <T : Any> KClass<T>.toJavaClass() : Class<T> = when {
    java.isPrimitive -> when (java.name) {
        "boolean" -> Boolean::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "void" -> Void::class.java
        else -> java
    } as Class<T>
    else -> java
}
