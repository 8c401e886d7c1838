/*
 * Turns a custom HTML tag into color and text-size spans when this object is passed as the tag
 * handler to Html.fromHtml. On the opening tag it records where the tagged text starts and reads
 * the color and size attributes by reflection. On the closing tag it spans from that recorded
 * start to the current end. Both calls share mStart, mColor and mSize, so only one open tag of
 * this name is tracked at a time.
 */
package com.caltario.medicalwasteapp.PAD.Utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;

/**
 * Html 自定义标签：按 color、size 属性给文字设颜色和大小(dp)
 */
public class HtmlTagHandler implements Html.TagHandler {

    private final String mTagName;
    private int mStart;
    private String mColor;
    private String mSize;

    public HtmlTagHandler(String tagName) {
        mTagName = tagName;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tags with any other name, compared without regard to case, are left to the default
        // handling.
        if (!tag.equalsIgnoreCase(mTagName)) {
            return;
        }
        if (opening) {
            // The output length at the opening tag is the index where the span will start.
            mStart = output.length();
            mColor = getAttribute(xmlReader, "color");
            mSize = getAttribute(xmlReader, "size");
            return;
        }
        // Text added between the opening and closing tags lies between mStart and end.
        int end = output.length();
        try {
            if (!TextUtils.isEmpty(mColor)) {
                // Color.parseColor throws IllegalArgumentException for a color it cannot read, and
                // the catch below handles that.
                output.setSpan(new ForegroundColorSpan(Color.parseColor(mColor)), mStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(mSize)) {
                // The second argument true makes the size density-independent, so size="18" gives
                // 18dp. A value that is not a number throws NumberFormatException, which is a
                // subclass of IllegalArgumentException and so is caught too.
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(mSize.trim()), true), mStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IllegalArgumentException e) {
            // 属性值无法解析时保留原文字
        }
    }

    /**
     * 通过反射读取当前标签的属性(解析器不对外提供)
     */
    private static String getAttribute(XMLReader xmlReader, String name) {
        try {
            // Each step of this reflection chain can throw, and any exception ends in the catch,
            // which makes the attribute count as absent.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int length = (Integer) lengthField.get(atts);
            // Each attribute takes five consecutive slots in data. The name is compared with slot
            // 1 and slot 4 is returned, so attribute i is read from indices i*5+1 and i*5+4.
            for (int i = 0; i < length; i++) {
                if (name.equals(data[i * 5 + 1])) {
                    return data[i * 5 + 4];
                }
            }
        } catch (Exception e) {
            // 取不到属性时按无属性处理
        }
        return null;
    }
}
