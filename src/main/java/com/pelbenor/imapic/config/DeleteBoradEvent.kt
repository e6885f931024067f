package com.pelbenor.imapic.config

/** Carries no data: receivers react to its type. */
open class DeleteBoradEvent
