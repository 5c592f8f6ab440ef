// Stand-in for React Native's release levels (not served).
package com.facebook.react.common

/**
 * Only STABLE; React Native also has EXPERIMENTAL and CANARY.
 */
enum class ReleaseLevel { STABLE }
