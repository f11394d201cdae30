/*
 * Two logging levels, FULL and NONE.
 */
package com.zs.yytMobile.util.log;

public enum LogLevel {
    FULL, NONE
}
