package com.adventnet.wms.nioclient.http;

import java.util.LinkedHashMap;

/**
 * One part of a MIME multipart body: its header lines, a blank line, then its content. The raw
 * text is what stands between two boundary lines.
 */
public class Part {

    private static final String NEWLINE = "\r\n";
    private String charset;
    private LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
    private String content = "";

    public Part(String raw, String charset) {
        this.charset = charset;
        if (raw.startsWith(NEWLINE)) {
            raw = raw.substring(NEWLINE.length());
        }
        if (raw.endsWith(NEWLINE)) {
            raw = raw.substring(0, raw.length() - NEWLINE.length());
        }
        int end = raw.indexOf(NEWLINE + NEWLINE);
        String headerBlock = raw;
        if (raw.startsWith(NEWLINE)) {
            headerBlock = "";
            content = raw.substring(NEWLINE.length());
        } else if (end != -1) {
            headerBlock = raw.substring(0, end);
            content = raw.substring(end + 4);
        }
        for (String line : headerBlock.split(NEWLINE)) {
            String[] tokens = line.split(":", 2);
            if (tokens.length == 2) {
                headers.put(tokens[0].trim(), tokens[1].trim());
            }
        }
    }

    public String getHeader(String name) {
        for (String key : headers.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return headers.get(key);
            }
        }
        return null;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }

    public String getContent() {
        return content;
    }

    public String getCharset() {
        return charset;
    }

    /**
     * The part as written between two boundary lines, without the line ends around it.
     */
    public String getRawData() {
        StringBuilder sb = new StringBuilder();
        for (String name : headers.keySet()) {
            sb.append(name).append(": ").append(headers.get(name)).append(NEWLINE);
        }
        return sb.append(NEWLINE).append(content).toString();
    }
}
