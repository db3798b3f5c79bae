/*
 * Holds the outcome of a check: whether it passed, plus an optional error message.
 */
package com.brivafen.autodishes.utils

data class ValidationResult(
    val isValid: Boolean = false,
    val errorMessage: String? = null
)
