/*
 * Holds six identifying values of a token and converts them to and from one pipe-joined string.
 * The validating constructor rejects any empty value, while the string constructor rebuilds the
 * fields by position from text produced by objectToString. Each constructor passes the simple
 * class name to the superclass, whose toString wraps it together with the objectToString result.
 */
package com.adventnet.wms.common;

import com.adventnet.wms.common.exception.WMSException;

import java.util.regex.Pattern;

public class OpenAIToken extends SummaryModelHandler
{   private String portalId;
    private String tokenId;
    private String serviceOrgId;
    private String service;
    private String authorization;
    private String ticket;

    /**
     * Must be passed through Pattern.quote before split, because a bare "|" is a regex alternation
     * of empty patterns that matches between every character.
     */
    private static final String DELIMITER = "|";

    public OpenAIToken(String portalId, String tokenId, String serviceOrgId, String service, String authorization, String ticket) throws Exception{
        this(portalId, tokenId, serviceOrgId, service, authorization, ticket,null);
    }

    @Deprecated
    public OpenAIToken(String portalId, String tokenId, String serviceOrgId, String service, String authorization, String ticket, String modelName) throws Exception{
        super(OpenAIToken.class.getSimpleName());
        // Passes only if all six values are non-empty; on failure the message lists the first four
        // values, leaving out authorization and ticket.
        if(!(CommonUtil.isEmpty(portalId) || CommonUtil.isEmpty(tokenId) || CommonUtil.isEmpty(serviceOrgId) 
            || CommonUtil.isEmpty(service) ||  CommonUtil.isEmpty(authorization) || CommonUtil.isEmpty(ticket))){
            this.portalId = portalId;
            this.tokenId = tokenId;
            this.serviceOrgId = serviceOrgId;
            this.service = service;
            this.authorization = authorization;
            this.ticket = ticket;
        }
        else{
            throw new WMSException("ESSENTIAL DATA NOT AVAILABLE : "+portalId+DELIMITER+tokenId+DELIMITER+serviceOrgId+DELIMITER+service);
        }
    }

    public OpenAIToken(String rawStr) throws Exception{
        super(OpenAIToken.class.getSimpleName());
        String[] values = rawStr.split(Pattern.quote(DELIMITER));
        // split drops trailing empty strings, so "p|t|o|s|a|" gives five values and throws here;
        // values after the sixth are ignored, and emptiness is not checked on this path.
        if(values.length < 6){
            throw new WMSException("ESSENTIAL DATA NOT AVAILABLE : "+values.length+" fields");
        }
        portalId = values[0];
        tokenId = values[1];
        serviceOrgId = values[2];
        service = values[3];
        authorization = values[4];
        ticket = values[5];
    }

    public String getPortalId() {
        return portalId;
    }

    public String getTokenId() {
        return tokenId;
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
        // Order matches the indexes read by the string constructor, so the output parses back to
        // the same fields unless a value contains "|".
        StringBuilder tokenStr = new StringBuilder();
        tokenStr.append(portalId);
        tokenStr.append(DELIMITER);
        tokenStr.append(tokenId);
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
