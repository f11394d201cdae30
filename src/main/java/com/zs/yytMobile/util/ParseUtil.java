/*
 * Flattens an XML resource into a map from element name to text content by walking pull-parser
 * events until the end of the document.
 */
package com.zs.yytMobile.util;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ParseUtil {

    public static HashMap parseXml(XmlResourceParser parser) throws XmlPullParserException, IOException {

        // The map is created only at START_DOCUMENT, so null is returned if the parser is already
        // past that event when it is passed in.
        HashMap map = null;
        String key = null;

        int event = parser.getEventType();
        while (event != XmlResourceParser.END_DOCUMENT) {
            switch (event) {
                case XmlResourceParser.START_DOCUMENT:
                    map = new HashMap();
                    break;
                case XmlResourceParser.START_TAG:
                    // key is never cleared at end tags, so each TEXT event is stored under the
                    // most recently opened element, and a repeated element name keeps only its
                    // last text.
                    key = parser.getName();
                    break;
                case XmlResourceParser.TEXT:
                    String value = parser.getText();
                    // Text seen before any start tag is stored under a null key, which HashMap
                    // allows.
                    if (map != null)
                        map.put(key, value);
                    break;
            }
            event = parser.next();
        }
        return map;
    }

}
