package com.draverel.xraccount.service.exception

/**
 * Authentication related exception.
 *
 */
open class AuthException : Exception()
