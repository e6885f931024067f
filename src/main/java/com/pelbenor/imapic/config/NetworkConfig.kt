/*
 * Holds request paths, a request timeout and page addresses. The activity paths and timeout are
 * compile-time constants, while every address is a mutable top-level var. Most addresses are built
 * by joining BASE_URL with a relative path, once, when the file's top-level properties are
 * initialized.
 */
package com.pelbenor.imapic.config

/**
 * These paths hold no host, so callers must join them to a base address.
 */
const val ACTIVITY_FABULOUS = "/activity/fabulous"

const val ACTIVITY_CANCELFABULOUS = "/activity/cancelfabulous"

const val ACTIVITY_COLLECTCASE = "/activity/collectcase"

const val ACTIVITY_CALCELCOLLECTCASE = "/activity/calcelcollectcase"


// 请求超时(毫秒)
const val NETWORK_TIMEOUT = 10000L

/**
 * Reassigning this at runtime leaves the addresses below unchanged, because each one copied its
 * value during initialization.
 */
var BASE_URL="https://portal.example/"
/**
 * The result is BASE_URL followed by "box/api", with no trailing slash.
 */
var API_URL =BASE_URL+"box/api"
var SHARE_PRODUCT_HTML = BASE_URL+"ios3/static/share1/product.html"
var SHARE_PHOTO_HTML = BASE_URL+"ios3/static/share1/photo.html"
var SHARE_IMAGE_HTML = BASE_URL+"ios3/share1/image.html"
var SHARE_CASE_HTML = BASE_URL+"ios3/case/editor.html"
var SHARE_BOARD_HTML = BASE_URL+"ios3/static/share1/board.html"

var HOUSE_EDITOR_HTML = BASE_URL+"android3/house/houseEditor.html"
var HOUSE_FREE_HTML = BASE_URL + "android3/house/freeStyle.html"
var HOUSE_AI_HTML = BASE_URL+"android3/house/AIhouseEditor.html"
var SELECT_LABEL_HTML = BASE_URL+"android3/selectlabel.html"

var HOUSE_AR_MEASURE_HTML = BASE_URL+"ios3/case/houseEditor.html"
var HOUSE_DRAW_HTML = BASE_URL + "ios3/case/freeStyle.html"
var HOUSE_DRAW_DEFAULT_HTML = BASE_URL + "ios3/case/defaultHouse.html"
var HOUSE_DRAW_DEFAULT_HTML_APP = BASE_URL + "ios3/case/defaultHouse.html?from=app"
/**
 * Host of a product's 3D model page (Product3DActivity adds ios3/case/modelShow.html); not BASE_URL's.
 */
var MODEL_SHOW_HOST = "https://models.shop.example/"
/**
 * A full literal address, so it does not follow changes to BASE_URL.
 */
var GAME_HTML = "https://portal.example/index.html?app=sample"
