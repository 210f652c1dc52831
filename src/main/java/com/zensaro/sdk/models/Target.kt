/*
 * Declares an empty interface that adds no members to implementing types.
 */
package com.zensaro.sdk.models

interface Target
