package com.garlemex.sdk;

public final class R {
  private R() {}

  public static final class drawable {
    public static int _dz_dialog_close = 0;

    private drawable() {}
  }
}
