/*
 * flazy wraps an initializer in a Lazy value: it runs once, on the first read, and the result is
 * kept for every later read; usable as a property delegate.
 */
package co.evrivik.functional

fun <T> flazy(initializer: () -> T): Lazy<T> = lazy(initializer)
