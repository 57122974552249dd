/*
 * Caches the results of server-side validation of inter-service tickets so that repeated requests
 * can skip the remote call. Three LRU caches share the same size and time limits. They hold the
 * validated Ticket for each ticket string, the service/scope/internal combinations each ticket was
 * validated for, and the tickets seen for each user id. loadISCTicket validates remotely and fills
 * all three caches. getTicket answers from cache only when the requested scope was already
 * validated and the entry is fresh; otherwise it returns null so the caller loads again.
 * clearCache, deleteTicket and deleteTickets drop entries, including the AuthHeaderManager
 * org-data and service-org caches for both token types.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AuthHeaderManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * @exclude
 */
public class ISCTicketManager {
    final static int MAX_ENTRIES = 5000;
    final static int EVICTION_BATCH_SIZE = 500;
    /**
     * isCacheExpired reads this field, so setTicketCacheValidity changes the freshness check. The
     * caches below received the int value when the class was initialized, so later changes do not
     * reach them.
     */
    private static int ticketCacheValidity = 600 * 1000; // 10 mins by default

    static final Logger LOGGER = Logger.getLogger(ISCTicketManager.class.getName());
    /**
     * A ticket mapped to null records one the server reported as invalid. loadISCTicket rejects
     * such a ticket without a remote call.
     */
    static final LRUCacheMap<String, Ticket> TICKETS = new LRUCacheMap<String, Ticket>(MAX_ENTRIES, EVICTION_BATCH_SIZE, ticketCacheValidity, TimeUnit.MILLISECONDS);
    static final LRUCacheMap<String, List<String>> TICKET_SCOPES = new LRUCacheMap<String, List<String>>(MAX_ENTRIES, EVICTION_BATCH_SIZE, ticketCacheValidity, TimeUnit.MILLISECONDS);
    static final LRUCacheMap<Long, ArrayList<String>> ZUID_TICKET = new LRUCacheMap<Long, ArrayList<String>>(MAX_ENTRIES, EVICTION_BATCH_SIZE, ticketCacheValidity, TimeUnit.MILLISECONDS);

    /**
     * Joins the three parts with a separator. For example, service crm, scope read and internal
     * true give crm#Z#read#Z#true.
     */
    public static String getScopeHash(String serviceName, String scope, boolean internal) {
        return serviceName + "#Z#" + scope + "#Z#" + internal;
    }

    // Keeps only the last five characters of a ticket for logging
    private static String maskTicket(String ticket) {
        return ticket != null && ticket.length() >= 5 ? "***" + ticket.substring(ticket.length() - 5) : "***";
    }

    /**
     * ipAddress is not used here. The scope check comes first, so a ticket cached under one scope
     * returns null for another scope until loadISCTicket records it. A ZUID of -1 skips the user
     * check, and a cached null with a matching scope comes back as null.
     */
    public static Ticket getTicket(String ticket, long ZUID, String serviceName, String scope, boolean internal, String ipAddress) {
        Ticket t = TICKETS.get(ticket);
        LOGGER.log(Level.FINE, "getTicket {0} result {1}", new Object[] {maskTicket(ticket), t});

        List<String> scopeList = TICKET_SCOPES.get(ticket);
        if(scopeList != null && scopeList.contains(getScopeHash(serviceName, scope, internal))){
            if(t != null){
                if(ZUID != -1 && t.getZUID() != ZUID){
					LOGGER.log(Level.FINE, "ISCTicket ZUID mismatched. ISCTicket : {0}, ISCTicket ZUID : {1}, Requested ZUID : {2}", new Object[] {maskTicket(ticket), t.getZUID(), ZUID});
                    return null;
                }

                // A stale entry is removed only from the ticket cache. The scope list and the
                // per-user list keep the ticket, and the null return makes the caller validate
                // again.
                if(isCacheExpired(t.getValidatedTime())){
                    LOGGER.log(Level.FINE, "Ticket cache expired validating from server {0}", t);
                    TICKETS.remove(ticket);
                    return null;
                }
            }

            return t;
        }

        return null;
    }

    /**
     * Reads the cached ticket before removing it so that its user's list can drop the ticket. The
     * ticket's scope list is left in place.
     */
    public static void clearCache(String ticket) {
        if (TICKETS.get(ticket) != null) {
            changeZUIDMap(TICKETS.get(ticket).getZUID(), ticket, false);
        }
        TICKETS.remove(ticket);
        AuthHeaderManager.clearOrgDataTicketCache(ticket, IAMUtil.TokenType.AUTHOKEN);
        AuthHeaderManager.clearServiceOrgTicketCache(ticket, IAMUtil.TokenType.AUTHOKEN);
        AuthHeaderManager.clearOrgDataTicketCache(ticket, IAMUtil.TokenType.ISCTICKET);
        AuthHeaderManager.clearServiceOrgTicketCache(ticket, IAMUtil.TokenType.ISCTICKET);
    }

    public static void deleteTicket(String ticket) {

        if(!IAMUtil.isValid(ticket)){
            return;
        }

        // The remote delete runs even when nothing was cached. Its failures are logged, not
        // thrown.
        if(TICKETS.containsKey(ticket)) {
            clearCache(ticket);
        }
        try {

            IAMProxy._getIAMInstance().getAuthAPI().deleteISCTicket(ticket);
        }
        catch(IAMException ie) {
            LOGGER.log(Level.WARNING, "", ie);
        }
    }

    /**
     * With a validity of 0, any elapsed millisecond counts as expired, so every request
     * revalidates. Example: a ticket validated at 1,000 with a validity of 600,000 is still fresh
     * at 601,000 and expired at 601,001.
     */
    public static boolean isCacheExpired(long startTime){
        return System.currentTimeMillis() - startTime > ticketCacheValidity;
    }

    /**
     * API to set Ticket Cache Validity.
     * 
     *  Default value is 10 minutes (600 seconds). If the value is 0, the cache validation will happen on every request.
     * 
     * @param timeInMillis time in milliseconds
     */
    public static void setTicketCacheValidity(int timeInMillis) {
        ticketCacheValidity = timeInMillis;
    }

    /**
     * API to get Ticket Cache Validity.
     * @return Ticket Cache Validity time in milliseconds
     */
    public static int getTicketCacheValidity() {
        return ticketCacheValidity;
    }
    
    public static Ticket loadISCTicket(String ticket, long zuid, String serviceName, String iscScope, boolean isInternalAccessOnly, HttpServletRequest request){
        String ipAddress = IAMUtil.getRemoteUserIPAddress(request);
        // A key that is present but mapped to null tells a known-invalid ticket apart from one
        // never seen, and such a ticket fails at once.
        if (TICKETS.containsKey(ticket) && TICKETS.get(ticket) == null) {
            String ticketReferer = ticket != null && ticket.length() >= 5 ? "***"+ticket.substring(ticket.length()-5) : "***";
            LOGGER.log(Level.WARNING, "iscTicket is {0}, iscScope is {1}, serviceName is {2}, ZUID is {3}, IP_ADDRESS is {4}, isInternalAccessOnly is {5}", new Object[]{ticketReferer, iscScope, serviceName, zuid, ipAddress, isInternalAccessOnly});
            throw new IAMSecurityException("INVALID_TICKET", request.getRequestURI(), ipAddress, request.getHeader("Referer"));
        }
        Ticket t = null;
        try {
            t = IAMProxy._getIAMInstance().getAuthAPI().validateISC(ticket, zuid, serviceName, iscScope, isInternalAccessOnly, ipAddress,
                                                                                           IAMUtil.getUserAgent(request));
            // A null result is still stored under the ticket and its scope is still recorded.
            // Later loads of that ticket then fail at the null check above.
            if (t != null) {
                t.setValidatedTime(System.currentTimeMillis());
                changeZUIDMap(t.getZUID(), ticket, true);
            }
            TICKETS.put(ticket, t);
            LOGGER.log(Level.FINE, "loadTicket {0} result {1}", new Object[] {maskTicket(ticket), t});

            // Locking on the cache object makes the read, create and put of a ticket's scope list
            // one step among loaders. Without it, two threads could each install their own list
            // and one list's scope would be lost.
            synchronized (TICKET_SCOPES) {
            List<String> scopeList = TICKET_SCOPES.get(ticket);

            if(scopeList == null){
                scopeList = Collections.synchronizedList(new ArrayList<String>());
                TICKET_SCOPES.put(ticket, scopeList);
            }

            String scopeHash = getScopeHash(serviceName, iscScope, isInternalAccessOnly);

            // Keeps the list free of duplicates when the same scope is loaded again.
            if(!scopeList.contains(scopeHash)){
                scopeList.add(scopeHash);
            }
            }

            return t;
            
        } catch (IAMException ie) {
            LOGGER.log(Level.WARNING, null, ie);
            // Only the INVALID_TICKET error is remembered as a null entry. Other errors leave the
            // ticket cache untouched, so the next request calls the server again.
            if("INVALID_TICKET".equals(ie.getErrorDescription())) {
                TICKETS.put(ticket, null);
            }
            String ticketReferer = ticket != null && ticket.length() >= 5 ? "***"+ticket.substring(ticket.length()-5) : "***";
            LOGGER.log(Level.WARNING, "iscTicket is {0}, iscScope is {1}, serviceName is {2}, ZUID is {3}, IP_ADDRESS is {4}, isInternalAccessOnly is {5}", new Object[]{ticketReferer, iscScope, serviceName, zuid, ipAddress, isInternalAccessOnly});
            throw new IAMSecurityException(ie.getErrorDescription(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
            
        }

    }

        /**
         * Locks on the interned string of the user id, so threads working on the same user share
         * one monitor and different users do not block each other. When isLoad is true the ticket
         * is appended, and the list is created on first use; repeated loads append the ticket
         * again. When isLoad is false, one occurrence is removed. Exceptions are logged and
         * swallowed.
         */
        private static void changeZUIDMap(Long ZUID, String ticket, boolean isLoad) {
            if (ZUID != null) {
                synchronized (ZUID.toString().intern()) {
                    try {
                        if (isLoad) {
                            if(ZUID_TICKET.containsKey(ZUID)) {
                                ZUID_TICKET.get(ZUID).add(ticket);
                            }
                            else if (!ZUID_TICKET.containsKey(ZUID)) {
                                ArrayList<String> tmp = new ArrayList<>();
                                tmp.add(ticket);
                                ZUID_TICKET.put(ZUID, tmp);
                            }
                            else {
                                ZUID_TICKET.get(ZUID).add(ticket);
                            }
                        }
                        else {
                            if (ZUID_TICKET.get(ZUID) != null) {
                                ZUID_TICKET.get(ZUID).remove(ticket);
                            }
                        }

                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "cant load zuid map for zuid " + ZUID, e);
                    }
                }
            }
        }

        /**
         * Removes every ticket recorded for the user from the ticket cache and from the
         * AuthHeaderManager caches. The per-user list and the scope lists stay in place.
         */
        public static void deleteTickets(Long zuid) {
            if(ZUID_TICKET.containsKey(zuid)) {
                ArrayList<String> list = ZUID_TICKET.get(zuid);
                for (int i = 0 ; i < list.size() ; i++) {
                    String ticket = list.get(i);
                    TICKETS.remove(ticket);
                    AuthHeaderManager.clearOrgDataTicketCache(ticket, IAMUtil.TokenType.AUTHOKEN);
                    AuthHeaderManager.clearServiceOrgTicketCache(ticket, IAMUtil.TokenType.AUTHOKEN);
                    AuthHeaderManager.clearOrgDataTicketCache(ticket, IAMUtil.TokenType.ISCTICKET);
                    AuthHeaderManager.clearServiceOrgTicketCache(ticket, IAMUtil.TokenType.ISCTICKET);
                }
            }
        }
}
