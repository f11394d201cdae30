/*
 * Mutable options that LoggerPrinter reads on each log call, so changes made after init apply to
 * later entries; each setter returns this for chaining.
 */
package com.zs.yytMobile.util.log;

/**
 * Logger 的设置(Logger.init 返回), 可以连着调用: 每条日志带几层调用方法、是否带线程名、打印级别.
 */
public final class Settings {

    /**
     * Defaults are two caller frames, the thread name shown, and level FULL.
     */
    private int methodCount = 2;
    private boolean showThreadInfo = true;
    private LogLevel logLevel = LogLevel.FULL;

    /** 每条日志前列出的调用方法层数, 0 为不列 */
    public Settings setMethodCount(int methodCount) {
        // Negative counts become 0, which turns the caller frames off.
        this.methodCount = Math.max(methodCount, 0);
        return this;
    }

    /** 日志不带线程名 */
    public Settings hideThreadInfo() {
        this.showThreadInfo = false;
        return this;
    }

    /** FULL 打印全部日志, NONE 全都不打印 */
    public Settings setLogLevel(LogLevel logLevel) {
        // null resets the level to FULL.
        this.logLevel = logLevel == null ? LogLevel.FULL : logLevel;
        return this;
    }

    int getMethodCount() {
        return methodCount;
    }

    boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    LogLevel getLogLevel() {
        return logLevel;
    }
}
