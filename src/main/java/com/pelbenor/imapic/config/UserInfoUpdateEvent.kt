/*
 * An open class without members; receivers can identify it only by its type.
 */
package com.pelbenor.imapic.config

open class UserInfoUpdateEvent
