package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.protobuf.Message;

import java.util.ArrayList;

/**
 * RarnAPI
 *
 */
public interface RarnAPI {

    /**
     * This method is used for receiving notification about the events of a ZID.
     *
     * @param serviceName name of the service
     * @param request RarnData
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean monitorZID(String serviceName, Message request) throws Exception;

    /**
     * This method is used for stopping the monitoring of an event on a ZID.
     *
     * @param serviceName name of the service
     * @param request RarnData
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean unmonitorZID(String serviceName, Message request) throws Exception;

    /**
     * API used for pushing the scope values of a A_ID or R_ID to IAM.
     *
     * @param serviceName name of the service
     * @param request OrgScope
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean addCustomData(String serviceName, Message request) throws Exception;

    /**
     * API used for getting the custom scope value of org specified by A_ID or R_ID.
     *
     * @param serviceName name of the service
     * @param request CustomOrgData
     * @return custom scope value list
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    ArrayList<String> getCustomData(String serviceName, Message request) throws Exception;

    /**
     * This API is used for updating the custom scope value of an org.
     *
     * @param serviceName name of the service
     * @param request OrgScope
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean updateCustomData(String serviceName, Message request) throws Exception;

    /**
     * API used for removing the custom scope value of an org specified by A_ID or R_ID.
     *
     * @param serviceName name of the service
     * @param request RarnData
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean deleteCustomData(String serviceName, Message request) throws Exception;

    /**
     * This API is used for adding a client domain.
     *
     * @param serviceName name of the service
     * @param tempName client domain
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean addClientDomain(String serviceName, String tempName) throws Exception;

    /**
     * API used for monitoring an event on a class of organisations.
     *
     * @param orgType type of the organisations
     * @param fetchQuery query used for fetching the organisations
     * @param request monitor request data
     * @return Monitor API result
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    String monitorCustomZID(AccountsConstants.OrgType orgType, String fetchQuery, Message request) throws Exception;

    /**
     * This is used to verify whether an orgID is monitored or not.
     *
     * @param serviceName name of the service
     * @param request RarnData
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean hasZID(String serviceName, Message request) throws Exception;

    /**
     * This is used to verify whether an orgID is monitored or not for a particular class of organisation.
     *
     * @param serviceName name of the service
     * @param request RarnData
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean hasCustomZID(String serviceName, Message request) throws Exception;

    /**
     * This API is used for changing the query mapping information of a ZID or RID.
     *
     * @param serviceName String
     * @param milestoneID String
     * @param newClientDomain String
     * @param fetchQuery String
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean changeClientDomain(String serviceName, String milestoneID, String newClientDomain, String fetchQuery) throws Exception;

    /**
     * This API is used for changing the query mapping information of a ZID or RID.
     *
     * @param serviceName String
     * @param milestoneID String
     * @param newClientDomain String
     * @return true
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    boolean changeClientDomain(String serviceName, String milestoneID, String newClientDomain) throws Exception;

    /**
     * API used for getting the result JSON of a TYPE_CUSTOMZID scheduler job.
     *
     * @param eventID The eventID returned from the rarn monitor API.
     * @return result JSON of scheduler job
     * @throws Exception
     */
    @IAMProxy.SwitchRemoteService(switchService = "ZohoRARN")
    @IAMAPIAccessHandler.LoggableInvokerParam
    String getCustomZIDScheduledJobResult(String eventID) throws Exception;
}
