/*
 * Servlet filter that times each request through the rest of the chain and then writes one
 * access-log line for it. doFilter runs the chain first, so the status and session it reads show
 * what downstream code left behind. It then calls the fill helpers in a fixed order, each
 * appending one field plus a comma-space separator to a shared StringBuilder. An absent header or
 * session is logged as a dash and an absent query string as an empty quoted pair. The finished
 * line is logged at SEVERE through java.util.logging.
 */
package com.adventnet.wms.api.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessLogFilter implements Filter
{
    private static Logger logger = Logger.getLogger(AccessLogFilter.class.getName());
    private static final String SEPARATOR = ", ";

    /**
     * SimpleDateFormat keeps mutable state and is shared by all requests, so it is only used
     * inside the synchronized formatDate.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("[dd/MMM/yyyy:HH:mm:ss.SSS Z]");

    private static final String REFERER = "Referer";
    private static final String X_FORWARD_FOR = "x-forwarded-for";
    private static final String USER_AGENT = "User-Agent";

    public void destroy()
    {
    }

    public void init(FilterConfig conf) throws ServletException
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws ServletException, IOException
    {
        long startTime = System.currentTimeMillis();
        // Downstream processing runs before any logging; if the chain throws, the exception
        // propagates and no line is written for that request.
        chain.doFilter(request, response);
        long endTime = System.currentTimeMillis();
        long processedTime = endTime - startTime;

        // These casts assume an HTTP request and response; any other kind would fail here with
        // ClassCastException.
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;

        StringBuilder sb = new StringBuilder(300);
        fillRequestURI(req, sb);
        fillQueryString(req, sb);
        fillRefererHeader(req, sb);
        // The timestamp is when the request started, not when this line is written.
        fillCurrentTime(startTime, sb);
        fillRequestMethod(req, sb);
        fillStatusCode(resp, sb);
        // The elapsed time is in milliseconds and covers only the chain call, not the building of
        // this line.
        fillProcessedTime(processedTime, sb);
        fillSessionId(req, sb);
        fillRemoteAddress(req, sb);
        fillXforward(req, sb);
        fillUserAgent(req, sb);

        logger.log(Level.SEVERE,sb.toString());
    }

    private void fillRequestURI(HttpServletRequest req, StringBuilder sb)
    {
        sb.append(req.getRequestURI());
        sb.append(SEPARATOR);
    }

    private void fillQueryString(HttpServletRequest req, StringBuilder sb)
    {
        String queryString = req.getQueryString();
        sb.append('"');
        if (queryString != null)
        {
            sb.append(queryString);
        }
        sb.append('"');
        sb.append(SEPARATOR);
    }

    private void fillRefererHeader(HttpServletRequest req, StringBuilder sb)
    {
        String refererHeader = req.getHeader(REFERER);
        sb.append('"');
        if (refererHeader != null)
        {
            sb.append(refererHeader);
        }
        else
        {
            sb.append('-');
        }
        sb.append('"');
        sb.append(SEPARATOR);
    }


    /**
     * Static and synchronized so that concurrent requests take turns on the one shared formatter.
     */
    private static synchronized String formatDate(long time)
    {
        return dateFormat.format(new Date(time));
    }

    private void fillCurrentTime(long currentTime, StringBuilder sb)
    {
        sb.append(formatDate(currentTime));
        sb.append(SEPARATOR);
    }

    private void fillRequestMethod(HttpServletRequest req, StringBuilder sb)
    {
        sb.append(req.getMethod());
        sb.append(SEPARATOR);
    }

    private void fillProcessedTime(long processedTime, StringBuilder sb)
    {
        sb.append(processedTime);
        sb.append(SEPARATOR);
    }

    private void fillSessionId(HttpServletRequest req, StringBuilder sb)
    {
        // Passing false reads an existing session without creating one just for logging; with no
        // session a dash is written.
        HttpSession  sessionID = req.getSession(false);
        if (sessionID != null)
        {
            sb.append(sessionID.getId());
        }
        else
        {
            sb.append('-');
        }

        sb.append(SEPARATOR);
    }

    private void fillRemoteAddress(HttpServletRequest req, StringBuilder sb)
    {
        sb.append(req.getRemoteAddr());
        sb.append(SEPARATOR);
    }

    private void fillXforward(HttpServletRequest req, StringBuilder sb)
    {
        String xForward = req.getHeader(X_FORWARD_FOR);
        sb.append('"');
        if (xForward != null)
        {
            sb.append(xForward);
        }
        else
        {
            sb.append('-');
        }
        sb.append('"');
        sb.append(SEPARATOR);
    }

    /**
     * The user agent is the last field, so unlike the other helpers it appends no trailing
     * separator.
     */
    private void fillUserAgent(HttpServletRequest req, StringBuilder sb)
    {
        String userAgent = req.getHeader(USER_AGENT);
        sb.append('"');
        if (userAgent != null)
        {
            sb.append(userAgent);
        }
        else
        {
            sb.append('-');
        }
        sb.append('"');
    }

    private void fillStatusCode(HttpServletResponse resp, StringBuilder sb)
    {
        sb.append(resp.getStatus());
        sb.append(SEPARATOR);
    }

}
