/*
 * Converts between Kotlin Duration and java.time.Duration through whole seconds plus a nanosecond
 * part.
 */
package app.time.jdk8

import kotlin.OptIn
import kotlin.SinceKotlin
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration
import java.time.Duration as JavaDuration

@OptIn(ExperimentalTime::class)
@SinceKotlin("1.6")
inline fun Duration.toJavaDuration(): JavaDuration = toComponents { seconds, nanoseconds -> JavaDuration.ofSeconds(seconds, nanoseconds.toLong()) }

@OptIn(ExperimentalTime::class)
@SinceKotlin("1.6")
inline fun JavaDuration.toKotlinDuration(): Duration = seconds.toDuration(DurationUnit.SECONDS) + nano.toDuration(DurationUnit.NANOSECONDS)
