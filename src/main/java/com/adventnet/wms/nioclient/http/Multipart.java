package com.adventnet.wms.nioclient.http;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A MIME multipart body (RFC 2046): a preamble, the parts each opened by "--boundary", the
 * closing "--boundary--" and an epilogue. Built from parts for a POST (HttpRequest.setBody), or
 * filled from a multipart response (HttpResponse.getMultipartData).
 */
public class Multipart {

    private static final String NEWLINE = "\r\n";
    private String contentType;
    private String boundary;
    private String charset;
    private ArrayList<Part> parts = new ArrayList<Part>();
    private String preamble = "";
    private String epilogue = "";
    private byte[] data = null;

    public Multipart(String contentType, String boundary, String charset) {
        this.contentType = contentType;
        this.boundary = boundary;
        this.charset = charset;
    }

    public void addPart(Part part) {
        parts.add(part);
        data = null;
    }

    public ArrayList<Part> getParts() {
        return parts;
    }

    public void setPreambleContent(String preamble) {
        this.preamble = preamble;
    }

    public String getPreambleContent() {
        return preamble;
    }

    public void setEpilogueContent(String epilogue) {
        this.epilogue = epilogue;
    }

    public String getEpilogueContent() {
        return epilogue;
    }

    public String getBoundary() {
        return boundary;
    }

    /**
     * The Content-Type header value, with the boundary parameter added when the type lacks it.
     */
    public String getContentType() {
        if (contentType.contains("boundary=")) {
            return contentType;
        }
        return contentType + "; boundary=" + boundary;
    }

    /**
     * Writes the parts out as the body. A body already written is kept unless rebuild is set or
     * a part was added since.
     */
    public void processMultipart(boolean rebuild) throws IOException {
        if (data != null && !rebuild) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (preamble.length() > 0) {
            sb.append(preamble).append(NEWLINE);
        }
        for (Part part : parts) {
            sb.append("--").append(boundary).append(NEWLINE);
            sb.append(part.getRawData()).append(NEWLINE);
        }
        sb.append("--").append(boundary).append("--").append(NEWLINE);
        if (epilogue.length() > 0) {
            sb.append(epilogue).append(NEWLINE);
        }
        data = sb.toString().getBytes(charset);
    }

    public byte[] getData() throws IOException {
        if (data == null) {
            processMultipart(false);
        }
        return data;
    }

    public int getContentLength() throws IOException {
        return getData().length;
    }
}
