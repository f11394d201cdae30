/*
 * Static facade over one LoggerPrinter instance; every call forwards to it, so the tag and
 * Settings set through init apply to every later call from any class.
 */
package com.zs.yytMobile.util.log;

/**
 * 日志. 先用 init(tag) 设定 tag 和设置(App 中), 之后各处直接调用 d、e、i 等.
 */
public final class Logger {

    private static final Printer printer = new LoggerPrinter();

    private Logger() {
    }

    /** 设定日志的 tag, 返回可继续设置的 Settings */
    public static Settings init(String tag) {
        return printer.init(tag);
    }

    public static void d(String message, Object... args) {
        printer.d(message, args);
    }

    public static void e(String message, Object... args) {
        printer.e(message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        printer.e(throwable, message, args);
    }

    public static void i(String message, Object... args) {
        printer.i(message, args);
    }
}
