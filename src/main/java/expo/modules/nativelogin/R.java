package expo.modules.nativelogin;

public final class R {
  private R() {}
}
