package com.pelbenor.imapic.utils

import java.math.BigDecimal
import java.math.RoundingMode

/** Decimal arithmetic for money, free of binary floating-point error (0.1 + 0.2 is 0.3). */
object Arith {
    private fun dec(v: Number) = BigDecimal(v.toString())

    fun add(v1: Number, v2: Number): Double = dec(v1).add(dec(v2)).toDouble()

    fun mul(v1: Number, v2: Number): Double = dec(v1).multiply(dec(v2)).toDouble()

    /** v1 / v2 rounded half-up to [scale] decimals. */
    fun div(v1: Number, v2: Number, scale: Int): Double = dec(v1).divide(dec(v2), scale, RoundingMode.HALF_UP).toDouble()
}
