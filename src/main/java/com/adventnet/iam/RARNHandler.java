package com.adventnet.iam;

import com.adventnet.iam.security.SecurityRequestWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * <p>
 * This class is used for receiving RARN notification to the IAM app.
 * The notification received via the handleMessage(...) will be mapped
 * with appropriate abstract method for further handling.
 * The respective abstract method, needs to be implemented for handling
 * the notifications.
 * </p>
 *
 */
public abstract class RARNHandler {

    /**
     * Logger
     */
    public static final Logger LOGGER = Logger.getLogger(RARNHandler.class.getName());

    /**
     * <p>
     * This method is used for handling the RARN notification
     * </p>
     *
     * @param request  - HttpServletRequest object
     * @param response - HttpServletResponse object
     *
     * @throws Exception
     */
    public final void handleMessage(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // The request must be a SecurityRequestWrapper, or the cast throws ClassCastException
        // before any body is read.
        ServletInputStream is = ((SecurityRequestWrapper) request).getInputStream();

        BufferedReader notification = new BufferedReader(new InputStreamReader(is));
        String line;

        StringBuilder sb = new StringBuilder();

        // readLine drops line terminators, so lines are joined with nothing between them. For
        // well-formed JSON those newlines are only whitespace, so the joined text parses the same.
        while ((line = notification.readLine()) != null) {
            sb.append(line);
        }

        if (sb.toString().isEmpty()) {
            LOGGER.log(Level.WARNING, "Data can't be empty");
        }
        String data = sb.toString();

        String rarnResource = request.getParameter("resource");

        if (rarnResource == null || rarnResource.equals("")) {
            LOGGER.log(Level.WARNING, "Resource can't be empty/null");
        }

        // Several resource names share one handler. Any name not listed here goes to
        // handleRARNMessage. The body is parsed in each branch, so malformed JSON throws from
        // JSONObject before a handler runs.
        switch (rarnResource == null ? "" : rarnResource) {
            case "account":
                handleRARNAccountNotification(new JSONObject(data));
                break;

            case "user":
            case "useremail":
            case "password":
            case "userphoto":
                handleRARNUserNotification(new JSONObject(data));
                break;

            case "group":
            case "groupmember":
                handleRARNGroupNotification(new JSONObject(data));
                break;

            case "serviceorg":
            case "serviceorgsubservice":
            case "serviceorgmember":
                handleRARNServiceorgNotification(new JSONObject(data));
                break;

            case "appaccount":
            case "appaccountservice":
            case "accountmember":
                handleRARNAppAccountNotification(new JSONObject(data));
                break;

            case "service":
                handleZOServiceNotification(new JSONObject(data));
                break;

            default:
                handleRARNMessage(new JSONObject(data));
                break;

        }


    }

    /**
     * <p>
     * This method is used for handling the RARN's account type notifications
     * <p>
     *
     * @param accountNotification - RARN account type notification details
     */
    public abstract void handleRARNAccountNotification(JSONObject accountNotification) throws Exception;

    /**
     * <p>
     * This method is used for handling the RARN's user type notifications
     * <p>
     *
     * @param userNotification - RARN user type notification details
     */
    public abstract void handleRARNUserNotification(JSONObject userNotification) throws Exception;

    /**
     * <p>
     * This method is used for handling the RARN's group type notifications
     * <p>
     *
     * @param groupNotification - RARN group type notification details
     */
    public abstract void handleRARNGroupNotification(JSONObject groupNotification) throws Exception;

    /**
     * <p>
     * This method is used for handling the RARN's app account type notifications
     * <p>
     *
     * @param appAccountNotification - RARN app account type notification details
     */
    public abstract void handleRARNAppAccountNotification(JSONObject appAccountNotification) throws Exception;

    /**
     * <p>
     * This method is used for handling the RARN's serviceorg type notifications
     * <p>
     *
     * @param serviceOrgNotification - RARN serviceorg type notification details
     */
    public abstract void handleRARNServiceorgNotification(JSONObject serviceOrgNotification) throws Exception;

    /**
     * <p>
     * This method is used for handling the RARN's service type notifications
     * <p>
     *
     * @param serviceNotification - RARN service type notification details
     */
    public abstract void handleZOServiceNotification(JSONObject serviceNotification) throws Exception;

    /**
     * <p>
     * This method is used for handling the generic RARN notifications
     * <p>
     *
     * @param messageNotification - RARN notification details
     */
    public abstract void handleRARNMessage(JSONObject messageNotification) throws Exception;

}
