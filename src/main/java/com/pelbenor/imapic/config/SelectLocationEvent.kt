/*
 * Holds one mutable, non-null locationName string that is passed in at construction.
 */
package com.pelbenor.imapic.config

open class SelectLocationEvent(var locationName:String)
