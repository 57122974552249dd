/*
 * Receives notifications published over Redis and runs a static handler in this process for each
 * one. createInstance checks that the feature is enabled and gathers the channel patterns from the
 * cache API and the accounts configuration. It then builds the single instance, whose constructor
 * starts a daemon thread that blocks in the receiver's listener. Each message is decoded as an
 * IAMNotification: a POLL_NAME probe is answered on POLL_ANS with this service's name, and any
 * other message is dispatched by reflection to the class and method it names. The handlers clear
 * caches, refresh configuration, control Redis stats and streams, or forward the message to a
 * service-specific handler class. The static isInited flag is shared by the creator, the listener
 * thread and reInitMessageThread, and it blocks a second build while it is true.
 */
package com.zoho.accounts.messaging;

import com.adventnet.iam.AbstractTokenManager;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCTicketManager;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.PasswordManager;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.filter.IAMFilterConfigurations;
import com.adventnet.iam.security.Authenticator;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.ClientHandler;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.ZIDValidator;
import com.zoho.accounts.cache.AgentCacheReloader;
import com.zoho.accounts.cache.IAMCacheFactory;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.jvm.api.ServiceAPIAgentCacheImpl;
import com.zoho.accounts.stream.impl.DefaultStreamConsumer;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.Representation;
import com.zoho.resource.redis.JedisPoolUtil;
import com.zoho.resource.redis.RedisStats;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The instance members serve only the listener behind mInstance; every annotated handler is
 * static, so dispatch needs no instance.
 */
public class RedisMessageHandler
{

    private static final Logger LOGGER = Logger.getLogger(RedisMessageHandler.class.getName());

    /**
     * The subscription set always contains this pattern, so every node receives broadcasts on it
     * as well as on its own service channel.
     */
    public static final String GLOBAL_CHANNEL = "GLOBAL";

    /**
     * Set to true just before the listener thread starts, and set back to false when the listener
     * throws or reInitMessageThread runs. createInstance and initializeRedisMessagingService both
     * refuse to build again while it is true.
     */
    private static boolean isInited = false;

    /**
     * Guards createInstance against a second, overlapping build. Once it is set, every path clears
     * it again, through the finally block or the else branch.
     */
    private static boolean isInitializationInProcess = false;

    /**
     * Service-specific handler class, loaded lazily by initIAMNotificationHandler. It stays null
     * when that class cannot be loaded, and the forwarding handlers then return without doing
     * anything.
     */
    private static Class iamNotificationHandler = null;

    /**
     * Becomes true once a load of the handler class has been tried, whether or not it succeeded,
     * so the lookup runs only once per process.
     */
    private static boolean isIAMNotificatiobHandlerInited = false;

    /**
     * Replaced only when createInstance builds successfully; getInstance returns null until the
     * first build succeeds.
     */
    private static RedisMessageHandler mInstance = null;
    /**
     * Owns the Redis subscription, and also serves as the lock while the listener thread is set
     * up.
     */
    private IRMHReciever mRecieverInstance = null;

    private Thread listenThread = null;

    /**
     * Lower-cased service name, sent back as the reply to a POLL_NAME probe.
     */
    private String source = "";

    public static RedisMessageHandler getInstance()
    {
        return mInstance;
    }

    /**
     * Builds only when the redis.message.notification.enabled property is true, no build is
     * already running, none has succeeded, and the code is not in a grid context. Errors inside
     * the build are logged, not thrown, so a failed build leaves mInstance as it was.
     */
    public static void createInstance()
    {
        if(!("true".equalsIgnoreCase(IAMProxy.getProperty("redis.message.notification.enabled", "false"))))
        {
            LOGGER.log(Level.INFO, "Message handle not enabled");
            return;
        }
        if (isInitializationInProcess)
        {
            LOGGER.log(Level.INFO, "Message handler initialization already in process");
            return;
        }
        isInitializationInProcess = true;
        if (!(isInited) && !(IAMUtil.isGridContext()))
        {
            try
            {
                // Looks up the messagepool cluster for this service and deployment. Without it no
                // subscription is made, and the finally block still clears the in-process flag.
                AppResourceProto.CacheCluster msgPool = IAMProxy._getIAMInstance().getCacheAPI().getCacheCluster("messagepool", null, IAMProxy.getServiceName(), IAMProxy.getDeploymentName());
                if (msgPool == null)
                {
                    LOGGER.log(Level.WARNING, "@@@$CachePools not present in data space");
                    return;
                }
                String serviceName = IAMProxy.getServiceName().toLowerCase();
                // The set drops duplicates across the two comma-separated sources. For example,
                // app patterns "a,b" and configured "b,c" give a, b and c, to which GLOBAL and the
                // service name are added. Values are split on commas only and are not trimmed.
                HashSet<String> patterns = new HashSet<>();
                String appPatterns = IAMProxy._getIAMInstance().getCacheAPI().getRedisMessagingPatterns(serviceName);
                String accountsPatterns = AccountsConfiguration.getConfiguration("messaging.patterns", null);
                if (appPatterns!=null)
                {
                    for (String val:appPatterns.split(","))
                    {
                        patterns.add(val);
                    }
                }
                if (accountsPatterns!=null)
                {
                    for(String val:accountsPatterns.split(","))
                    {
                        patterns.add(val);
                    }
                }

                if (!patterns.contains(GLOBAL_CHANNEL))
                {
                    patterns.add(GLOBAL_CHANNEL);
                }

                if (!patterns.contains(serviceName))
                {
                    patterns.add(serviceName);
                }
                // The constructor has already started the listener thread before mInstance is
                // assigned. The sending side and the streams are set up after it returns.
                mInstance = new RedisMessageHandler(msgPool, serviceName, patterns.toArray(new String[patterns.size()]));
                RedisMessageInterface.initRedisMessageInterface(msgPool, serviceName);
                RedisMessageInterface.initRedisStreams();
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "@@@$exception during message instance creation", e);
            }
            finally
            {
                isInitializationInProcess = false;
            }
        }
        else
        {
            isInitializationInProcess = false;
        }

    }

    /**
     * Creates the receiver through the IRMH.MessageImpls.REDIS_RECIEVER factory, gives it the
     * message pool and starts listening on the patterns. source is set first because the
     * listener's POLL_NAME reply reads it.
     */
    private RedisMessageHandler(AppResourceProto.CacheCluster msgPool, String servicename, String... patterns)
    {
        source = servicename;
        mRecieverInstance = (IRMHReciever) IRMH.MessageImpls.REDIS_RECIEVER.createInstance();
        mRecieverInstance.init(msgPool);

        initializeRedisMessagingService(patterns);
    }
    
    /**
     * Stops the current listener, tears down the message interface and clears both flags so
     * createInstance runs its full build again. Returns true when there is no instance, and false
     * only when the teardown or rebuild throws. Because createInstance logs its own build errors,
     * a true result does not prove a new listener is running.
     */
    public static boolean reInitMessageThread() {
        try {
            if (mInstance!=null) {
                mInstance.unSubscribeAll();
                RedisMessageInterface.destroy();
                isInited = false;
                isInitializationInProcess = false;
                createInstance();
            }
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@$exception during message client close", e);
            return false;
        }
    }
    
    /**
     * Starts at most one listener thread while isInited is true. The thread blocks inside
     * startBlockingMessageListener and passes each message to the callback. isInited is set before
     * start so the flag is already true while the thread runs, and the thread resets it only if
     * the listener throws.
     */
    private void initializeRedisMessagingService(final String... patterns)
    {
        if (isInited)
        {
            LOGGER.log(Level.WARNING, "@@@$The message listening thread should be spawned only once");
            return;
        }
        synchronized (mRecieverInstance)
        {
            listenThread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        mRecieverInstance.startBlockingMessageListener(patterns, new IRMHReciever.RMHCallBack()
                        {
                            @Override
                            public void onPatternMessage(String pattern, String channel, String msg)
                            {
                                RedisMessageProto.IAMNotification msgp = null;
                                try
                                {
                                    // A body that fails to parse leaves msgp null, and the null is
                                    // still passed on.
                                    msgp = RedisMessageProto.IAMNotification.parseFrom(msg.getBytes());
                                }
                                catch (Exception e)
                                {
                                    LOGGER.log(Level.WARNING, "message reception failed", e);
                                }
                                handlePatternMessage(pattern, channel, msgp);
                            }

                            @Override
                            public void onMessage(String channel, String msg)
                            {
                                try
                                {
                                    RedisMessageProto.IAMNotification msgp = null;
                                    // POLL_NAME is a plain-text probe, not a protobuf. The reply
                                    // puts this service's name in the message field and is sent on
                                    // the POLL_ANS channel.
                                    if (msg.equals("POLL_NAME"))
                                    {
                                        RedisMessageProto.IAMNotification notify = RedisMessageProto.IAMNotification.newBuilder().setMessage(source).build();
                                        RedisMessageInterface.sendMessageHelper("POLL_ANS", notify);
                                    }
                                    else
                                    {
                                        // ISO-8859-1 maps each char from 0 to 255 to the single
                                        // byte of the same value, so a payload carried as one byte
                                        // per char turns back into exactly those bytes.
                                        msgp = RedisMessageProto.IAMNotification.parseFrom(msg.getBytes("ISO-8859-1"));
                                        handleMessage(channel, msgp);
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Parse failures for one message are logged here, so the
                                    // blocking listener keeps running for the next message.
                                    LOGGER.log(Level.WARNING, "@@@$Error in parsing iam-rmh notification", e);
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        LOGGER.log(Level.WARNING, "@@@$Error in messaging service", e);
                        // A failure of the listener itself ends the thread. Clearing isInited lets
                        // a later createInstance start a new listener.
                        isInited = false;
                    }
                    LOGGER.log(Level.WARNING, "@@@$Message pool Thread finished");
                }
            };
            isInited = true;
            listenThread.setName("Redis Messenger Service");
            // Marked as a daemon so the blocked listener does not keep the JVM alive at shutdown.
            listenThread.setDaemon(true);
            listenThread.start();
            LOGGER.log(Level.INFO, "@@@$Message pool Thread Inited");
        }

    }

    /**
     * Expects a JSON array whose first element is a user ticket and whose second is a pool name,
     * for example [ticket, "all"] or [ticket, poolName]. The cache is cleared only if the ticket's
     * user holds the IAMAdmininistrator or IAMCacheAdmin role in the accounts service. The role
     * test is a substring match on the names returned by getRoleNames.
     */
    @RedisMessageHandle
    public static void clearCacheConfiguration(RedisMessageProto.IAMNotification msg)
    {
        boolean isAdmin = false;
        try
        {
            JSONArray obj = new JSONArray(msg.getMessage());
            User user = IAMProxy._getIAMInstance().getUserAPI().getTicketUser(obj.getString(0));
            if (user != null)
            {
                UserAccount userAccount = IAMProxy._getIAMInstance().getUserAPI().getAccount(user.getZUID(), IAMProxy.getAccountsServiceId());
                if (userAccount != null)
                {
                    String roles = IAMProxy._getIAMInstance().getServiceAPI().getRoleNames(userAccount.getRoleIds());
                    isAdmin = (roles.contains("IAMAdmininistrator") || roles.contains("IAMCacheAdmin"));
                }
                else
                {
                    LOGGER.log(Level.INFO, "UserAccount null to clear Cache");
                }
            }
            else
            {
                LOGGER.log(Level.INFO, "User Invalid to clear Cache");
            }
            if (isAdmin)
            {
                String pool = obj.getString(1);
                // "all" clears every pool; any other value is taken as the name of one pool.
                if (pool.equals("all"))
                {
                    IAMCacheFactory.clearCache();
                    LOGGER.log(Level.INFO, "Cache object cleared for all the pools");
                }
                else
                {
                    IAMCacheFactory.clearCache(obj.getString(1));
                    LOGGER.log(Level.INFO, "Cache object cleared for {0}", pool);
                }
            }
            else
            {
                LOGGER.log(Level.INFO, "User need to be admin to clear cache");
            }
        }
        catch (Exception e)
        {

            String message = null;
            try
            {
                // Before logging, the ticket in the first comma-separated piece is masked with
                // TicketManager.maskTicket. A message with fewer than two pieces is logged as it
                // is.
                String[] msgArr = msg.getMessage().split(",");
                message = msgArr.length > 1 ? TicketManager.maskTicket(msgArr[0]) + "," + msgArr[1] : msg.getMessage();
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.WARNING, "Exeption while parsing message obj in cache clearance", ex);
            }
            LOGGER.log(Level.WARNING, "Exception during cache clearance : msg : {0} ex : {1}", new Object[] { message, e });
        }
    }

    @RedisMessageHandle
    public static void clearTickets(RedisMessageProto.IAMNotification msg)
    {
        String ticket = msg.getMessage();
        TicketManager.clearCache(ticket);
    }

    @RedisMessageHandle
    public static void clearPasswordCache(RedisMessageProto.IAMNotification msg) throws IAMException
    {
        String zuid = msg.getMessage();
        if (zuid != null)
        {
            PasswordManager.clearEmailCache(zuid);
        }

    }

    @RedisMessageHandle
    public static void clearISCTickets(RedisMessageProto.IAMNotification msg)
    {
        String ticket = msg.getMessage();
        if (ticket != null)
        {
            ISCTicketManager.clearCache(ticket);
        }
    }

    @RedisMessageHandle
    public static void clearOAuthToken(RedisMessageProto.IAMNotification msg)
    {
        String token = msg.getMessage();
        if (token != null)
        {
            OAuthTokenManager.clearCache(token);
            AbstractTokenManager.clearAllTokenCache(token);
        }

    }

    @RedisMessageHandle
    public static void handleUserTicketClear(RedisMessageProto.IAMNotification msg)
    {
        try
        {
            long ZUID = Long.valueOf(msg.getMessage());
            String zuidString = msg.getMessage();
            TicketManager.deleteTickets(ZUID);
            ISCTicketManager.deleteTickets(ZUID);
            ClientHandler.deleteTickets(ZUID);
            OAuthTokenManager.clearAuthTokenCache(zuidString);
            AbstractTokenManager.clearAllUserCache(zuidString);
            PasswordManager.clearUserTicket(msg.getMessage());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "handle clear user ticket failed : msg : " + msg.getMessage(), e);
        }
    }

    @RedisMessageHandle
    public static void clearCache(RedisMessageProto.IAMNotification msg) throws IOException
    {
        String param = msg.getMessage();

        if (param.equalsIgnoreCase("clearconfig"))
        {
            try
            {
                IAMProxy._getIAMInstance();
                IAMProxy.refreshL7IPsConfigurations();
                LOGGER.log(Level.INFO, "iamclearcache: L7 IPs cache re-updated");
            }
            catch (IAMException ex)
            {
                LOGGER.log(Level.WARNING, "iamclearcache: Unable to refresh the system configuration", ex);
            }
        }else if (param.equalsIgnoreCase("clearappconfig"))
        {
		AuthenticationProviderImpl.redisMessageClearAppConfig();
            LOGGER.log(Level.INFO, "iamclearcache: App configurations cache cleared");
        }else if ("iamclearagentcache".equalsIgnoreCase(param)){
            // Reloads the agent cache constants before the accounts configurations that follow
            // them.
            AgentCacheReloader.initAgentCacheConstants();
            AgentCacheReloader.initAgentAccountsConfigurations();
        }else if("clearappaccountroles".equalsIgnoreCase(param)){
            AccountsUtil.reInitRolesMap();
        } else if("cleargeodetailscache".equalsIgnoreCase(param)){
            IAMGeoDetails.clearCache();
        } else if("clearzidrange".equalsIgnoreCase(param)){
            ZIDValidator.clearUniqueIdSequences();
        } else if("cleartempuser".equalsIgnoreCase(param)){
            IAMUtil.clearTempUser();
        } else if("clearportalcache".equalsIgnoreCase(param)){
            IAMUtil.reinitClientPortalConfigurationCache();
        } else if("clearcachepools".equalsIgnoreCase(param)){
	       MemCacheConstants.clearPoolNames();
	    } else if ("clearlaunchercache".equals(param)) {
            // Compared with equals, so only the exact lower-case word runs this. The whole
            // notification is passed on, not just the word.
            ServiceAPIAgentCacheImpl.clearLauncherInfoCache(msg);	    
	    }
    }

    /**
     * True for any non-null value other than the empty string and the text "null". For example,
     * null, "" and "null" give false, while "0" gives true. equals is called on the value itself,
     * so a non-String value is compared by its own equals.
     */
    public static boolean isValid(Object value)
    {
        return value != null && !value.equals("") && !value.equals("null");
    }

    /**
     * Stops the receiver's listener only. isInited is left as it is, which is why
     * reInitMessageThread resets the flags itself.
     */
    public void unSubscribeAll()
    {

        mRecieverInstance.stopListener();
        LOGGER.log(Level.WARNING, "Message unsubscribe finished");
    }

    /**
     * Class.forName resolves the class named by getHandler, and getDeclaredMethod finds a method
     * declared in that class, not an inherited one, that takes an IAMNotification. Passing null as
     * the target means an instance method throws. Every failure is logged only at FINE: a missing
     * class or method, a missing annotation, or an exception from the handler.
     */
    private void handleMessage(String channel, RedisMessageProto.IAMNotification msg)
    {
        try
        {
            if(LOGGER.isLoggable(Level.FINE))
            {
                LOGGER.log(Level.FINE, "Message Recieved channel : {0} Message : {1}", new Object[] { channel, msg });   
            }
            
            // Dispatch only to static methods marked with @RedisMessageHandle
            Method method = Class.forName(msg.getHandler()).getDeclaredMethod(msg.getMethod(), RedisMessageProto.IAMNotification.class);
            if (method.getAnnotation(RedisMessageHandle.class) != null)
            {
                method.invoke(null, msg);
            }
            else
            {
                LOGGER.log(Level.WARNING, "Method called is not supported by Redis Message Service");
            }
        }
        catch (Exception e)
        {
            if(LOGGER.isLoggable(Level.FINE))
            {
                LOGGER.log(Level.FINE, "Method reflection interrupted : Sender {0} , Recv {1} , Method {2} , Message {3}", new Object[]{msg.getSource(),msg.getDestination(),msg.getMethod(),msg.getMessage()});
            }
        }
    }

    private void handlePatternMessage(String pattern, String channel, RedisMessageProto.IAMNotification msg)
    {

    }
    
    /**
     * Builds the class name from the lower-cased service name; for example, service Demo gives
     * com.zoho.demo.IAMNotificationHandler. It loads the class through the current thread's
     * context class loader, which for the listener thread is the one it inherited from the thread
     * that created it. synchronized so that concurrent first callers load the class once, and the
     * flag is set even on failure, so the load is never retried.
     */
    private static synchronized void initIAMNotificationHandler() {
        if (isIAMNotificatiobHandlerInited) {
            LOGGER.log(Level.INFO, "IAM INFOOOOOOO - IAMNotificationHandler class is already initialized");
            return;
        }
         String className = null;
         try {
             className = "com.zoho."+ IAMProxy.getServiceName().toLowerCase() +".IAMNotificationHandler";
             LOGGER.log(Level.INFO, "IAM INFOOOOOOO - Going to initialize the class {0}" , className);
             ClassLoader classLoader = Thread.currentThread().getContextClassLoader(); 
             iamNotificationHandler =  classLoader.loadClass(className);
             LOGGER.log(Level.INFO, "IAM INFOOOOOOO - {0} class is initialized" , className);
         }
         catch(ClassNotFoundException ex1) {
             LOGGER.log(Level.INFO, "IAM INFOOOOOOO - {0} is not found to initialize" , className);
         }
         catch(Exception ex2) {
            LOGGER.log(Level.WARNING, "Exception occurred while initializing the IAMNotificationHandler", ex2);
         }
         isIAMNotificatiobHandlerInited = true;
    }

    @RedisMessageHandle
    public static void handleSecretKeyChange(RedisMessageProto.IAMNotification msg) {
        // This check runs without the lock; initIAMNotificationHandler checks the flag again while
        // holding the lock.
        if (!isIAMNotificatiobHandlerInited) {
            initIAMNotificationHandler();
        }
        String keyLabel = null;
        try {
            keyLabel = msg.getMessage();
            if (iamNotificationHandler == null) {
                LOGGER.log(Level.FINE, "IAM INFOOOOOOO - IAMNotificationHandler is not available");
                return;
            }
            else if (keyLabel == null) {
                LOGGER.log(Level.FINE, "IAM INFOOOOOOO - Unable to get valid keyLabel {0}", keyLabel);
                return;
            }
            Method method = iamNotificationHandler.getMethod("handleSecretKeyChange", String.class);
            method.invoke(iamNotificationHandler, keyLabel);
            LOGGER.log(Level.FINE, "IAM INFOOOOOOO - handleSecretKeyChange API is triggered. keyLabel is {0}", keyLabel);
        }
        catch(NoSuchMethodException ex1) {
            LOGGER.log(Level.FINE, "IAM INFOOOOOOO - handleSecretKeyChange api is not implemented in the IAMNotificationHandler");
        }
        catch(Exception ex2) {
            LOGGER.log(Level.WARNING, "Exception while triggering handleSecretKeyChane. keyLabel is {0}", keyLabel);
        }
    }
    
    @RedisMessageHandle
    public static void handleRemoveUserFromOrg(RedisMessageProto.IAMNotification msg) {
        if (!isIAMNotificatiobHandlerInited) {
            initIAMNotificationHandler();
        }
        String jsonMsgStr = null;
        try {
            jsonMsgStr = msg.getMessage();
            JSONObject msgJson = new JSONObject(jsonMsgStr);
            if (iamNotificationHandler == null) {
                LOGGER.log(Level.FINE, "IAM INFOOOOOOO - IAMNotificationHandler is not available");
                return;
            }
            else if (jsonMsgStr == null) {
                LOGGER.log(Level.FINE, "IAM INFOOOOOOO - Unable to get valid Json String {0}", jsonMsgStr);
                return;
            }
            Method method = iamNotificationHandler.getMethod("handleRemoveUserFromOrg", JSONObject.class);
            method.invoke(iamNotificationHandler, msgJson);
            LOGGER.log(Level.FINE, "IAM INFOOOOOOO - handleRemoveUserFromOrg API is triggered. Json String is {0}", jsonMsgStr);
        }
        catch(NoSuchMethodException ex1) {
            LOGGER.log(Level.FINE, "IAM INFOOOOOOO - handleRemoveUserFromOrg api is not implemented in the IAMNotificationHandler");
        }
        catch(Exception ex2) {
            LOGGER.log(Level.WARNING, "Exception while triggering handleRemoveUserFromOrg. Json String is {0}", jsonMsgStr);
        }
    }

    @RedisMessageHandle
    public static void resetStats(RedisMessageProto.IAMNotification msg){
        try
        {
            AppResourceProto.CacheCluster cluster = IAMProxy._getIAMInstance().getCacheAPI().getCacheCluster("statspool", null, IAMProxy.getServiceName(), IAMProxy.getDeploymentName());
            if (cluster == null)
            {
                LOGGER.log(Level.WARNING, "cache cluster [statspool] not present in data space");
                return;
            }
            JedisPoolUtil.initClusterFromAgent(JedisPoolUtil.Pools.STATS_POOL.getPoolName(), Representation.toJSONString(cluster), "72c9d5e5defebdb3e00da8f606c3d0a51721d025");
        }
        catch (Exception e){
            LOGGER.log(Level.WARNING, "@@@$Exception in resetting redis stats : msg : " + msg.getMessage(), e);
        }
    }
    
    @RedisMessageHandle    
    public static void toggleRedisStats(RedisMessageProto.IAMNotification msg)
    {
         try
        {
            if (msg.getMessage().equalsIgnoreCase("false"))
            {
                RedisStats.stopRedisStats();
            }
            else
            {
                RedisStats.startRedisStats();
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@$Exception in toggling redis stats : msg : " + msg.getMessage(), e);
        }
    }

    @RedisMessageHandle
    public static void handleUserInParentAccount(RedisMessageProto.IAMNotification msg) {
        try {
            LOGGER.log(Level.FINE , "handleUserInParentAccount has been called. Msg: {0}", msg);
            org.json.JSONObject json = new org.json.JSONObject(msg.getMessage());
            String zaaid = json.optString("zaaid");
            String serviceName = json.optString("service_name");
            org.json.JSONObject dataJson = json.optJSONObject("dataJson");
            boolean notified = false;
            for (Map.Entry<String, SecurityFilterProperties> e : SecurityFilterProperties.FILTER_INSTANCES.entrySet()) {
                Authenticator authenticationProvider = e.getValue().getAuthenticationProvider();
                if (authenticationProvider instanceof AuthenticationProviderImpl) {
                    AuthenticationProviderImpl apImpl = (AuthenticationProviderImpl) authenticationProvider;
                    IAMFilterConfigurations iamFilterConfig = apImpl.getIAMFilterConfig();
                    if (serviceName.equalsIgnoreCase(iamFilterConfig.getServiceName())) {
                        if(iamFilterConfig.getIAMHandler() != null) {
                            iamFilterConfig.getIAMHandler().handleUserInParentAccount(zaaid, dataJson);
                            notified = true;
                        }
                    }
                }
            }
            
            if(!notified) {
                LOGGER.log(Level.WARNING, "Unable to find correct IAMHandler to notify the message. SecurityFilterInstance size: {0}, Message: {1}", new Object[]{SecurityFilterProperties.FILTER_INSTANCES.size(), msg});
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
    }
    
    @RedisMessageHandle
    public static void updateStreamConsumer(RedisMessageProto.IAMNotification msg) {
        try
        {
            LOGGER.log(Level.FINE , "updateStreamConsumer has been called. Msg: {0}", msg);
            org.json.JSONObject job = new org.json.JSONObject(msg.getMessage());
            String streamName = job.getString("stream");
            if (job.has("consume.count")) {
                DefaultStreamConsumer.updateConsumingCount(streamName, job.getInt("consume.count"));
            }
            if (job.has("waittime")) {
                DefaultStreamConsumer.updateBlockingWaitTime(streamName, job.getLong("waittime"));
            }
            if (job.has("stop")) {
                DefaultStreamConsumer.destroyConsumer(streamName);
            }
            if (job.has("start")) {
                int count = job.getInt("count");
                long waitMills = job.getLong("waittime");
                DefaultStreamConsumer.createDefaultConsumer(streamName, count, waitMills);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception when updating stream consumer with msg : {0} and exception {1}", new Object[] { msg.getMessage(), e });
        }
    }
    
    @RedisMessageHandle
    public static void updateRedisStreamConf(RedisMessageProto.IAMNotification msg) {
        try
        {
            LOGGER.log(Level.FINE , "updateRedisStreamsConf has been called. Msg: {0}", msg);
            RedisMessageInterface.initStreamConfigurationsInAgent(msg.getMessage());
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception when updating stream conf with msg : {0} and exception {1}", new Object[] { msg.getMessage(), e });
        }
    }
    
    @RedisMessageHandle
    public static void updateStreamClusters(RedisMessageProto.IAMNotification msg) {
        try
        {
            LOGGER.log(Level.FINE , "updateRedisStreamsConf has been called. Msg: {0}", msg);
            RedisMessageInterface.rePopulateClusters();
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception when updating stream conf with msg : {0} and exception {1}", new Object[] { msg.getMessage(), e });
        }
    }

}
