package com.pelbenor.imapic.view

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * A tab title of the preference screen: drawn in the text colour, and in the clip colour where the
 * indicator lies under it.
 */
class PrefercenceClipPagerTitleView(context: Context) : ClipPagerTitleView(context)
