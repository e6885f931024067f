/*
 * Three compile-time path strings, each beginning with a slash; being const, they can be used in
 * annotations.
 */
package com.pelbenor.imapic.config

const val GUIDANCE_PRODUCT_DETAILS_ACTIVITY="/guidance/product_details/activity"
const val GUIDANCE_DETAILS_ACTIVITY="/guidance/details/activity"
const val MAIN_DESIGN_HOME_ACTIVITY="/main/design/home/activity"
