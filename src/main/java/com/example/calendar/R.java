package com.example.calendar;

public final class R {

  private R() {}
}
