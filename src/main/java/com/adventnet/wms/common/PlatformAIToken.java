/*
 * Carries five identifying values (portal, service org, service, authorization, ticket) and
 * converts them to and from one pipe-joined string. The five-argument constructor rejects any
 * empty value; the string constructor reads them back by position from objectToString output.
 */
package com.adventnet.wms.common;

import com.adventnet.wms.common.exception.WMSException;

import java.util.regex.Pattern;

public class PlatformAIToken extends SummaryModelHandler 
{
    private String portalId;
    private String serviceOrgId;
    private String service;
    private String authorization;
    private String ticket;

    private static final String DELIMITER = "|";

    public PlatformAIToken(String portalId, String serviceOrgId, String service, String authorization, String ticket) throws Exception{
        super(PlatformAIToken.class.getSimpleName());
        // Any empty value throws; the message shows portal, service org and service only.
        if(!(CommonUtil.isEmpty(portalId) || CommonUtil.isEmpty(serviceOrgId) 
            || CommonUtil.isEmpty(service) ||  CommonUtil.isEmpty(authorization) || CommonUtil.isEmpty(ticket))){
            this.portalId = portalId;
            this.serviceOrgId = serviceOrgId;
            this.service = service;
            this.authorization = authorization;
            this.ticket = ticket;
        }
        else{
            throw new WMSException("ESSENTIAL DATA NOT AVAILABLE : "+portalId+DELIMITER+serviceOrgId+DELIMITER+service);
        }
    }

    public PlatformAIToken(String rawStr) throws Exception{
        super(PlatformAIToken.class.getSimpleName());
        String[] values = rawStr.split(Pattern.quote(DELIMITER));
        // split drops trailing empty strings, so a last field left empty gives four values and
        // throws; extra fields past the fifth are ignored.
        if(values.length < 5){
            throw new WMSException("ESSENTIAL DATA NOT AVAILABLE : "+values.length+" fields");
        }
        portalId = values[0];
        serviceOrgId = values[1];
        service = values[2];
        authorization = values[3];
        ticket = values[4];
    }

    public String getPortalId() {
        return portalId;
    }

    public String getServiceOrgId() {
        return serviceOrgId;
    }

    public String getService() {
        return service;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getTicket() {
        return ticket;
    }

    @Override
    public String objectToString(){
        // Order here must stay aligned with indexes 0 to 4 in the string constructor; a value
        // containing "|" would shift every later field when parsed back.
        StringBuilder tokenStr = new StringBuilder();
        tokenStr.append(portalId);
        tokenStr.append(DELIMITER);
        tokenStr.append(serviceOrgId);
        tokenStr.append(DELIMITER);
        tokenStr.append(service);
        tokenStr.append(DELIMITER);
        tokenStr.append(authorization);
        tokenStr.append(DELIMITER);
        tokenStr.append(ticket);
        return tokenStr.toString();
    }

}
