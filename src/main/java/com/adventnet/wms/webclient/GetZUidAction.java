/*
 * Servlet that writes the login ZUID from CommonIamUtil as the raw response body for both GET and
 * POST.
 */
package com.adventnet.wms.webclient;

import com.adventnet.wms.api.util.CommonIamUtil;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.logging.Logger;

public class GetZUidAction extends HttpServlet {

    private static final Logger logger = Logger.getLogger(GetZUidAction.class.getName());

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        String res = null;
        try {
            res = CommonIamUtil.getLoginZUID();
            response.getOutputStream().print(res);
        } catch (Exception exp) {
            // A failure is only logged; the response keeps its default status, with whatever was
            // written before the error.
            logger.warning("Exception in getzuid" + exp.getMessage());
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        this.doGet(request, response);
    }

}
