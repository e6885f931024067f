/*
 * Carries one mutable, non-null homeType string that is required when the object is created.
 */
package com.pelbenor.imapic.config

open class SearchHomeTypeSuccessEvent(var homeType:String)
