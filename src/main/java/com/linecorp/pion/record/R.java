package com.linecorp.pion.record;

public final class R {
  private R() {}
}
