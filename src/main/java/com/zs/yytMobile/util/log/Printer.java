package com.zs.yytMobile.util.log;

public interface Printer {

  /**
   * Returns a Printer so a log call can be chained directly after choosing a tag.
   */
  Printer t(String tag, int methodCount);

  void d(String message, Object... args);

  void e(String message, Object... args);

  void e(Throwable throwable, String message, Object... args);

  void w(String message, Object... args);

  void i(String message, Object... args);

  void v(String message, Object... args);

  void wtf(String message, Object... args);

  /**
   * Formats the given json content and print it
   */
  void json(String json);

  /**
   * Formats the given xml content and print it
   */
  void xml(String xml);

  /**
   * Returns Settings so configuration can follow setting the tag.
   */
  Settings init(String tag);
}
