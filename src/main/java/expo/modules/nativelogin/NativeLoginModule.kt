package expo.modules.nativelogin

/**
 * Private to this file, so changing the value affects only this file.
 */
private const val YANDEX_REQUEST = 7423
