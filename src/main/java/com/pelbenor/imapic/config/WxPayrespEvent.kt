/*
 * Carries a mutable Int code that defaults to 0 when the constructor gets no argument.
 */
package com.pelbenor.imapic.config

open class WxPayrespEvent(var code:Int=0)
