/*
 * The request carries only a nickname, which starts out empty.
 */
package com.draverel.xraccount.service.network

/**
 * Data model holding guest data, such as guest.nickname.
 */
class CreateGuestRequest {
    var nickname = ""
}
