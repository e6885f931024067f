/*
 * Wraps one mutable UserInfoBean reference, which is supplied when the object is constructed.
 */
package com.pelbenor.imapic.config

import com.pelbenor.imapic.bean.UserInfoBean

open class RefreshUserInfoDataEvent(var data: UserInfoBean)
