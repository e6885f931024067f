package com.pelbenor.imapic.config

/** Asks MainActivity to show the tab at [index]. */
open class MainFragmentSwitchEvent(val index: Int)
