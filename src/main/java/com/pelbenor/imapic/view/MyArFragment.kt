package com.pelbenor.imapic.view

import com.google.ar.sceneform.ux.ArFragment

/**
 * The AR view of the AR try-out screen (placed by its layout); the screen listens to its plane taps.
 */
class MyArFragment : ArFragment()
