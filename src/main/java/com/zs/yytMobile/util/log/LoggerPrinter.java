/*
 * Writes log entries through android.util.Log. Every level method funnels into log, which reads
 * and clears the one-shot per-thread overrides set by t and returns early at level NONE. log then
 * formats the message, prepends the thread name and caller frames, and prints line by line in
 * 4000-character chunks. json and xml pretty-print their input at debug level, or log an error
 * when parsing fails.
 */
package com.zs.yytMobile.util.log;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Logger 所用的 Printer: 经 android.util.Log 打印, 按 Settings 带上线程名和调用方法;
 * 级别为 NONE 时什么都不打印.
 */
final class LoggerPrinter implements Printer {

    private static final String DEFAULT_TAG = "PRETTYLOGGER";
    /** Log 一行的最大长度, 更长的消息分行打印 */
    private static final int CHUNK_SIZE = 4000;

    private String tag = DEFAULT_TAG;
    private final Settings settings = new Settings();

    /** 下一条日志临时用的 tag 和方法层数(t 设定, 用一次后清除) */
    private final ThreadLocal<String> localTag = new ThreadLocal<String>();
    /**
     * ThreadLocal stops an override set with t on one thread from changing another thread's next
     * entry.
     */
    private final ThreadLocal<Integer> localMethodCount = new ThreadLocal<Integer>();

    @Override
    public Settings init(String tag) {
        // A blank tag is rejected rather than falling back to DEFAULT_TAG.
        if (tag == null || tag.trim().length() == 0) {
            throw new IllegalArgumentException("tag may not be null or empty");
        }
        this.tag = tag;
        return settings;
    }

    @Override
    public Printer t(String tag, int methodCount) {
        // A null tag keeps the current tag but still overrides the method count for the next call.
        if (tag != null) localTag.set(tag);
        localMethodCount.set(methodCount);
        return this;
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        if (json == null || json.trim().length() == 0) {
            d("Empty/Null json content");
            return;
        }
        try {
            // Parsing and then re-serializing with pretty format turns on indentation; fastjson
            // reports bad input as a RuntimeException.
            d(JSON.toJSONString(JSON.parse(json), true));
        } catch (RuntimeException e) {
            e("Invalid Json: " + json);
        }
    }

    @Override
    public void xml(String xml) {
        if (xml == null || xml.trim().length() == 0) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source input = new StreamSource(new StringReader(xml));
            StreamResult output = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(input, output);
            // Breaks the line after the first '>', which is usually the end of the XML
            // declaration.
            d(output.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (Exception e) {
            e("Invalid xml: " + xml);
        }
    }

    /**
     * synchronized keeps the several Log.println calls of one entry from interleaving with another
     * entry from this printer.
     */
    private synchronized void log(int priority, Throwable throwable, String message, Object... args) {
        String tag = localTag.get();
        Integer methodCount = localMethodCount.get();
        // The overrides are cleared before the level check, so a t call is used up even when
        // nothing is printed.
        localTag.remove();
        localMethodCount.remove();
        if (settings.getLogLevel() == LogLevel.NONE) return;
        if (tag == null) tag = this.tag;
        int count = methodCount == null ? settings.getMethodCount() : methodCount;

        String text = message == null ? "Empty/NULL log message"
                : (args == null || args.length == 0) ? message : String.format(message, args);
        if (throwable != null) {
            text += " : " + Log.getStackTraceString(throwable);
        }

        StringBuilder sb = new StringBuilder();
        if (settings.isShowThreadInfo()) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        appendMethods(sb, count);
        sb.append(text);

        for (String line : sb.toString().split("\n")) {
            // The i == 0 condition still prints an empty line once; a 9000-character line prints
            // as chunks of 4000, 4000 and 1000.
            for (int i = 0; i < line.length() || i == 0; i += CHUNK_SIZE) {
                Log.println(priority, tag, line.substring(i, Math.min(line.length(), i + CHUNK_SIZE)));
            }
        }
    }

    /** 列出 count 层调用方法(从调用 Logger 的方法起, 由里向外) */
    private void appendMethods(StringBuilder sb, int count) {
        if (count <= 0) return;
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int start = -1;
        for (int i = 0; i < trace.length; i++) {
            String name = trace[i].getClassName();
            // Keeps the last Logger or LoggerPrinter frame, so start ends at the caller's first
            // frame.
            if (name.equals(LoggerPrinter.class.getName()) || name.equals(Logger.class.getName())) {
                start = i + 1;
            }
        }
        if (start < 0) return;
        String indent = "";
        // Innermost frame first, each frame indented three more spaces; with count 2, A.b() called
        // from C.d() prints A.b and then C.d.
        for (int i = start; i < trace.length && i < start + count; i++) {
            StackTraceElement e = trace[i];
            sb.append(indent).append(e.getClassName()).append('.').append(e.getMethodName())
                    .append(" (").append(e.getFileName()).append(':').append(e.getLineNumber()).append(")\n");
            indent += "   ";
        }
    }
}
