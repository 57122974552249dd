/*
 * Routes each Accounts REST call through the HTTP transferer it extends, preparing the URI first.
 * If the Accounts resource metadata isn't loaded and an internal server property is set, it
 * derives the REST server address and initialises the REST properties. It then adds the caller's
 * forwarded and signed IP headers when a servlet request is bound to the thread, and default
 * params on a URI not yet invoked. Any failure leaves as a ResourceException.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.HTTPTransfererImpl;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AccountsTransferer extends HTTPTransfererImpl
{
	private static final Logger LOGGER = Logger.getLogger(AccountsTransferer.class.getName());

    public AccountsTransferer()
    {
        super();
    }

    @Override
    public RESTRepresentation transfer(URI uri, Transferer.Method httpMethod, Message representation) throws ResourceException
    {
        try
        {
            if (!ResourceMetaDataUtil.isLoaded("Accounts"))
            {
                String internalServer = System.getProperty("com.adventnet.iam.internal.server");
                if (internalServer != null)
                {
                    String restContext = IAMProxy.getProperty("accounts.resource.context", "accounts/resource");
                    String restServer = internalServer + (internalServer.endsWith("/") ? "" : "/") + restContext;
                    System.setProperty("com.zoho.resource.accounts.server", restServer);
                    RESTProperties.init("accounts", restServer);
                    LOGGER.log(Level.INFO,"@@@Accounts Resource context initialized properly :: {0}", restServer);
                }
            }

            HttpServletRequest request = IAMUtil.getCurrentRequest();
            // The IP headers are skipped when no request is bound to the current thread, and also
            // when the URI has switched its remote context.
            if (request != null && !uri.hasSwitchedRemoteContext())
            {
                String remoteIP = IAMProxy._getIAMInstance().getRemoteIPAddr(request);
                uri.addHeader("X-Forwarded-For", remoteIP);
                uri.addHeader("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
            }

            // Default params are added only while the URI is not marked invoked.
            if (!uri.isInvoked())
            {
                uri.addCustomParam(IAMPDU.getDefaultParams());
            }

            RESTRepresentation output =  super.transfer(uri, httpMethod, representation);
            return output;
        }
        catch (Exception ex)
        {
        	// Every failure is logged at FINE first. A ResourceException is then rethrown as it
        	// is, and any other exception is wrapped with code Z101.
        	LOGGER.log(Level.FINE, null, ex );
        	if(ex instanceof ResourceException)
        	{
        		throw (ResourceException) ex;
        	}
        	else
            {
        		throw new ResourceException(ResourceException.ResourceErrorCode.Z101, ex );
            }
        }
    }

}
