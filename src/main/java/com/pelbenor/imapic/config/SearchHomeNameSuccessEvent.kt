/*
 * Carries one mutable, non-null homeName string that must be given at construction.
 */
package com.pelbenor.imapic.config

open class SearchHomeNameSuccessEvent(var homeName:String)
