/*
 * Turns a byte count into a short size string with a unit, scaling by Constants.KB per step.
 */
package com.zs.yytMobile.util;

import com.zs.yytMobile.Constants;

import java.math.BigDecimal;

/**
 * 缓存大小的显示
 */
public class CleanCacheUtil {

    /** 字节数显示为 B、KB、MB、GB 或 TB, 保留两位小数, 如 1536 -> "1.50KB" */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // The unit index stops at TB so it never runs past the array; anything larger shows as a
        // large TB figure.
        while (size >= Constants.KB && unit < units.length - 1) {
            size /= Constants.KB;
            unit++;
        }
        // Below one KB the size is shown as a rounded whole number of bytes with no decimals.
        if (unit == 0) {
            return new BigDecimal(size).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + units[0];
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
