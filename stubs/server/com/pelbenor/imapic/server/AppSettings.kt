// Part of the stand-in backend (see ImapicServer.kt): the settings that point the app at it.
package com.pelbenor.imapic.server

import com.pelbenor.imapic.config.*
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Starts (or reseeds) the stand-in backend and points every server setting of the app at it: BASE_URL, the URLs
 * built from it, the 3D model pages' host, and the OSS endpoint, bucket and URL. Runs before the app's first request.
 */
fun startServerForApp(): ImapicServer = ImapicServer.start().apply {
    BASE_URL = baseUrl
    API_URL = BASE_URL + "box/api"
    SHARE_PRODUCT_HTML = BASE_URL + "ios3/static/share1/product.html"
    SHARE_PHOTO_HTML = BASE_URL + "ios3/static/share1/photo.html"
    SHARE_IMAGE_HTML = BASE_URL + "ios3/share1/image.html"
    SHARE_CASE_HTML = BASE_URL + "ios3/case/editor.html"
    SHARE_BOARD_HTML = BASE_URL + "ios3/static/share1/board.html"
    HOUSE_EDITOR_HTML = BASE_URL + "android3/house/houseEditor.html"
    HOUSE_FREE_HTML = BASE_URL + "android3/house/freeStyle.html"
    HOUSE_AI_HTML = BASE_URL + "android3/house/AIhouseEditor.html"
    SELECT_LABEL_HTML = BASE_URL + "android3/selectlabel.html"
    HOUSE_AR_MEASURE_HTML = BASE_URL + "ios3/case/houseEditor.html"
    HOUSE_DRAW_HTML = BASE_URL + "ios3/case/freeStyle.html"
    HOUSE_DRAW_DEFAULT_HTML = BASE_URL + "ios3/case/defaultHouse.html"
    HOUSE_DRAW_DEFAULT_HTML_APP = BASE_URL + "ios3/case/defaultHouse.html?from=app"
    MODEL_SHOW_HOST = BASE_URL
    OSS_ENDPOINT = baseUrl.trimEnd('/')
    OSS_BUCKET = "imapic"
    OSS_URL = BASE_URL + OSS_BUCKET + "/"
    // The host (Robolectric) has no media decoder: it plays any video the app is given as a short clip.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
}
