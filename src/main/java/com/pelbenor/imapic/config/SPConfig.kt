/*
 * Key strings in which each value equals its constant's name, except TOKEN ("token") and USER_ID
 * ("userId"). Lookups must therefore use these constants rather than the identifiers' spelling.
 */
package com.pelbenor.imapic.config

const val USER_ACC = "USER_ACC"
const val USER_PWD = "USER_PWD"
const val USER_NAME = "USER_NAME"
const val USER_NICKNAME = "USER_NICKNAME"
const val USER_TYPE = "USER_TYPE"
const val USER_FACE_IMAGE = "USER_FACE_IMAGE"
const val ACCESS_TOKEN = "ACCESS_TOKEN"
const val TOKEN = "token"
const val USER_ID = "userId"
const val SEARCH_HISTORY_SET = "SEARCH_HISTORY_SET"
