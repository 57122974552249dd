/*
 * Publishes IAM notifications through a Redis sender and, when Redis streams are switched on, also
 * copies them into streams and sets up the stream consumers. A single static instance, created by
 * initRedisMessageInterface, wraps the sender made by the IRMH factory. The static notify helpers
 * build IAMNotification protos and send them through that instance, or straight to the stream. The
 * static stream state (isStreamsEnabled, streamEnabledServices, isConsumersInited) is changed by
 * updateStreamConf: turning streams on populates clusters and recreates consumers, and turning
 * them off destroys consumers. A synchronous send passes the proto to sendStreamNotification
 * first, which forwards it only when both its destination and its method are stream-enabled.
 */
package com.zoho.accounts.messaging;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.notification.IAMStreamUtil;
import com.zoho.accounts.stream.impl.DefaultStreamConsumer;
import com.zoho.accounts.stream.impl.DefaultStreamProducer;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.Representation;
import com.zoho.resource.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/*
 * This class acts as an interface for Redis MSG service.
 */
public class RedisMessageInterface {

    private static final Logger LOGGER = Logger.getLogger(RedisMessageInterface.class.getName());

    /**
     * Singleton set only by initRedisMessageInterface; it stays null until then, and every helper
     * that checks isInited does nothing while it is null.
     */
    private static RedisMessageInterface mInstance = null;

    private String source = null;

    private IRMHSender mSenderInstance = null;

    /**
     * If the factory cast or init throws, the exception reaches initRedisMessageInterface, which
     * logs it, and mInstance keeps its previous value.
     */
    private RedisMessageInterface(AppResourceProto.CacheCluster msgPool, String source) {

        mSenderInstance = (IRMHSender) IRMH.MessageImpls.REDIS_SENDER.createInstance();

        mSenderInstance.init(msgPool);
        this.source = source;
    }

    public String getSource() {

        return source;
    }

    /**
     * Returns the count reported by the sender, -1 when no singleton exists, or 0 when an
     * exception was caught.
     */
    public long sendMessage(String destination, RedisMessageProto.IAMNotification message) {

        return sendMessage(destination, message, false);
    }

    /**
     * The result is discarded because the async path returns before any publish happens.
     */
    public void sendAsyncMessage(String destination, RedisMessageProto.IAMNotification message) {

        sendMessage(destination, message, true);
    }


    /**
     * Three outcomes: -1 when not initialised, 0 right after queueing when isAsync is true, and
     * otherwise the sender's count. Any exception is logged and leaves recvCount at 0.
     */
    public long sendMessage(String destination, RedisMessageProto.IAMNotification message, boolean isAsync) {
        long recvCount = 0;
        try {
            // This checks the static singleton, not this object, so it works the same whichever
            // instance the call is made on.
            if (!isInited()) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "Redis Message Service not initialized message sending failed to " + destination + " handler :" + message.getHandler());
                }
                return -1;
            }

            // On this path the method itself does not call sendStreamNotification; the work is
            // handed to the PubSubExecutor pool.
            if (isAsync) {
                LOGGER.log(Level.FINE, "New thread request for async publish. Handler : {0}, Service : {1}, Message : {2}", new Object[]{message.getMethod(), message.getDestination(), message.getMessage()});

                TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.PubSubExecutor)
                .submitTask(new PublishMessageRunnable(destination, message));

                return recvCount;
            }
            else
            {
                // The stream copy is sent before the Redis publish. If it throws, the publish
                // below is skipped and 0 is returned.
                sendStreamNotification(message);

                recvCount = mSenderInstance.sendMessage(destination, message);
            }

        } catch (Exception e) {

            LOGGER.log(Level.WARNING, "IsAsync : {0}, Errror in marshalling message. Exception : {1}", new Object[]{isAsync, e});
        }

        return recvCount;
    }

    /**
     * Stamps the current time and this instance's source, then sends to the same destination that
     * it set on the proto.
     */
    public long constructAndSend(String destination, String handler, String method, String msg) {

        RedisMessageProto.IAMNotification.Builder notification = RedisMessageProto.IAMNotification.newBuilder();

        notification.setCreatedtime(System.currentTimeMillis());

        notification.setDestination(destination);

        notification.setMessage(msg);

        notification.setSource(source);

        notification.setHandler(handler);

        notification.setMethod(method);

        return sendMessage(notification.getDestination(), notification.build());
    }


    public static boolean isInited() {

        return mInstance != null;
    }

    public static RedisMessageInterface getInstance() {

        return mInstance;
    }

    /**
     * Releases the sender held by the current singleton; mInstance itself is left set.
     */
    public static void destroy() {

        if (mInstance != null) {
            mInstance.clear();
        }
    }

    public void clear() {

        if (mSenderInstance != null) {
            mSenderInstance.destroy();
        }
    }

    /**
     * Shared stream state, read by the static helpers and changed only through updateStreamConf
     * and initConsumers.
     */
    private static boolean isStreamsEnabled = false;
    private static List<String> streamEnabledServices = new ArrayList<>();
    private static boolean isConsumersInited = false;


    /**
     * Reading the configuration may already enable streams, populate clusters and start consumers
     * through updateStreamConf; after that, this method only logs when the current service is not
     * listed.
     */
    public static synchronized void initRedisStreams() {

        String serviceName = IAMProxy.getServiceName();

        initStreamConfigurations();

        if (!isRedisStreamsEnabled(serviceName)) {
            LOGGER.log(Level.INFO, "Streams not enabled for the service {0}, hence not inited", serviceName);
            return ;
        }
    }

    /**
     * Runs only when streams are enabled and either IAMStreamUtil is not yet inited or rePopulate
     * is set. It clears this service's stream and re-adds the "notification" cluster, marking it
     * as a producer only for AaaServer (case-insensitive). A missing pool or any exception is just
     * logged.
     */
    private static void populateClusters(boolean rePopulate) {

        if (isStreamsEnabled && (!IAMStreamUtil.isInited() || rePopulate)) {
            try {
                String serviceName = IAMProxy.getServiceName();
                AppResourceProto.CacheCluster notificationPool = IAMProxy._getIAMInstance().getCacheAPI().getCacheCluster("notification", null, serviceName, IAMProxy.getDeploymentName());
                if (notificationPool != null) {
                    boolean isProducer = "AaaServer".equalsIgnoreCase(serviceName);
                    IAMStreamUtil.clearStream(serviceName);
                    IAMStreamUtil.addCluster(new ArrayList<>(Arrays.asList(serviceName)), Representation.toJSONString(notificationPool), isProducer);
                } else {
                    LOGGER.log(Level.WARNING, "@@@$NotoficationPool not present in data space");
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Streams service init failed", e);
            }
        }
    }

    /**
     * Defaults are streams off and the service list "AaaServer". Cached producers are cleared
     * after every read so that they are built again.
     */
    public static void initStreamConfigurations() {

        updateStreamConf(AccountsConfiguration.getConfigurationTyped("redis.streams.enabled", false), AccountsConfiguration.getConfiguration("redis.streams.enabled.services", "AaaServer"));

        DefaultStreamProducer.clearProducers();
    }

    /**
     * The list is lowercased and split on commas without trimming: "AaaServer,Mail" gives
     * ["aaaserver","mail"], but "a, b" keeps " b". A null list keeps the previous one. Only
     * on-to-off and off-to-on transitions act; repeating the current value changes nothing but the
     * list.
     */
    private static void updateStreamConf(boolean enable, String enabledServices) {
        if (enabledServices != null) {
            streamEnabledServices = Arrays.asList(enabledServices.toLowerCase().split(","));
        }

        // Consumers are destroyed before the flag drops, so no consumer outlives the disabled
        // state.
        if (isStreamsEnabled && !enable) {
            DefaultStreamConsumer.destroyConsumers();
            isStreamsEnabled = enable;
        }

        // The flag must be set first, since both populateClusters and isRedisStreamsEnabled inside
        // initConsumers return early while it is false.
        if (!isStreamsEnabled && enable) {
            isStreamsEnabled = enable;
            populateClusters(false);
            reInitConsumers();
        }
    }

    /**
     * Same transition as initStreamConfigurations, but read from a JSON string that must hold both
     * keys; it does not clear producers.
     */
    public static void initStreamConfigurationsInAgent(String json) {
        JSONObject job = new JSONObject(json);

        updateStreamConf(job.getBoolean("redis.streams.enabled"), job.getString("redis.streams.enabled.services"));
    }

    /**
     * Resetting the flag forces initConsumers to rebuild the consumers even if they were already
     * created.
     */
    public static void reInitConsumers() {
        isConsumersInited = false;

        initConsumers();
    }

    /**
     * Builds the consumers once until reset: first this service's consumer, using IAMProxy
     * properties with a default of 100 for count and wait, then the GLOBAL consumer from
     * AccountsConfiguration. Existing consumers are destroyed first so none are duplicated. If
     * anything throws, the flag stays false and a later reInitConsumers retries.
     */
    private static synchronized void initConsumers() {
        String serviceName = IAMProxy._getIAMInstance().getCurrentServiceName();
        if (!isConsumersInited && isRedisStreamsEnabled(serviceName)) {
            try {
                String val = IAMProxy.getProperty("redis.streams.consume.count", "100");
                int count = IAMUtil.getInt(val);
                val = IAMProxy.getProperty("redis.streams.waittime", "100");
                long waitMillis = IAMUtil.getLong(val);
                DefaultStreamConsumer.destroyConsumers();

                DefaultStreamConsumer.createDefaultConsumer(serviceName, count, waitMillis);

                LOGGER.log(Level.INFO, "DefaultStreamConsumer init for stream {0}", serviceName);

                count = AccountsConfiguration.getConfigurationTyped("redis.streams.global.count", 100);
                waitMillis = AccountsConfiguration.getConfigurationTyped("redis.streams.global.waittime", 100L);

                DefaultStreamConsumer.createDefaultConsumer("GLOBAL", count, waitMillis);

                LOGGER.log(Level.INFO, "DefaultStreamConsumer init for stream {0}", "GLOBAL");

                isConsumersInited = true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "DefaultStreamConsumer init failed", e);
            }
        }
    }

    public static void rePopulateClusters() {
        populateClusters(true);
    }

    /**
     * Returns false when streams are off or the name is null. GLOBAL is always accepted; other
     * names must match "all" or their lowercased form. Example: with the list ["aaaserver"],
     * "AaaServer" gives true and "Mail" gives false.
     */
    private static boolean isRedisStreamsEnabled(String streamName) {

        if (isStreamsEnabled && streamName != null) {
            if ("GLOBAL".equalsIgnoreCase(streamName))
                return true;

            if (streamEnabledServices != null && !streamEnabledServices.isEmpty() && (streamEnabledServices.contains("all") || streamEnabledServices.contains(streamName.toLowerCase())))
                return true;
        }
        return false;
    }

    /**
     * Maps notification method names to numeric type codes. Entries built with true go to streams
     * by default; the rest need their code in the configured list.
     */
    public enum EnabledNotification {

        handleIAM2OAuthCacheClear(1),
        clearCacheConfiguration(3),
        clearTickets(4),
        clearPassword(5),
        clearPasswordCache(6),
        clearISCTickets(7),
        clearOAuthToken(8),
        handleUserTicketClear(9),
        clearCache(10),
        handleSecretKeyChange(11),
        handleRemoveUserFromOrg(12),
        toggleRedisStats(13),
        handleUserInParentAccount(14),
        updateStreamConsumer(15, true),
        updateRedisStreamConf(16, true),
        updateStreamClusters(17, true),
        handleSystemPropertiesCache(18),
        handleZohoOneOrgCache(19);

        private int type;

        private boolean isEnabled = false;

        EnabledNotification(int type) {
            this.type = type;
        }

        EnabledNotification(int type, boolean isEnabledByDefault) {
            this.type = type;
            this.isEnabled = isEnabledByDefault;
        }

        public boolean isEnabledByDefault() {
            return isEnabled;
        }

        /**
         * The code is returned as a string so that it can be compared with configured
         * comma-separated values.
         */
        public String getType() {
            return String.valueOf(type);
        }

        /**
         * Linear search over all entries; returns null when nothing matches, including for a null
         * argument.
         */
        public static EnabledNotification getNotification(String type) {
            for (EnabledNotification not : EnabledNotification.values()) {
                if (not.getType().equals(type))
                    return not;
            }
            return null;
        }
    }

    /**
     * The lookup is by exact, case-sensitive enum name. An unknown method makes valueOf throw;
     * that is logged and the result is false. Example: "clearTickets" has code 4 and goes to
     * streams only if 4 is configured, while "updateStreamConsumer" always qualifies.
     */
    private static boolean isStreamEnabledForNotification(String method) {
        EnabledNotification not = null;
        try {
            not = EnabledNotification.valueOf(method);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception when fetching enabled notifications for method : {0}, Exception : {1}", new Object[]{method, e.getMessage()});
        }
        if (not != null) {
            return not.isEnabledByDefault() || AccountsConfiguration.STREAM_ENABLED_NOTIFICATIONS.checkCommaSpearatedList(not.getType(), false);
        }

        return false;
    }

    /**
     * Both the destination stream and the method must be enabled; otherwise nothing is produced.
     */
    private static void sendStreamNotification(RedisMessageProto.IAMNotification proto) {
        if (isRedisStreamsEnabled(proto.getDestination()) && isStreamEnabledForNotification(proto.getMethod()))
            DefaultStreamProducer.constructAndSend(proto.getDestination(), proto);
    }


    /**
     * "handleOAuthClientRPMClear" is not an enum name, so this notification never reaches a stream
     * and only the Redis publish runs.
     */
    public static void notifyOAuthClientRPMCacheClear(String oauthClient) {
        if (RedisMessageInterface.isInited()) {
            RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
            builder.setCreatedtime(System.currentTimeMillis());
            builder.setHandler("com.zoho.accounts.internal.oauth2.OAuth2Util");
            builder.setMethod("handleOAuthClientRPMClear"); //No I18N
            builder.setSource(IAMProxy._getIAMInstance().getCurrentServiceName());
            builder.setDestination("AaaServer");
            builder.setMessage(oauthClient);

            RedisMessageInterface.getInstance().sendMessage(builder.getDestination(), builder.build());
        }
    }

    /**
     * GLOBAL always passes the destination check when streams are on, so whether this reaches the
     * stream depends only on code 4 being configured.
     */
    public static void notifyTicketClear(String ticket) {
        if (RedisMessageInterface.isInited()) {
            RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
            builder.setCreatedtime(System.currentTimeMillis());
            builder.setHandler(RedisMessageHandler.class.getName());
            builder.setMethod("clearTickets");
            builder.setSource(IAMProxy.getServiceName());
            builder.setDestination("GLOBAL");
            builder.setMessage(ticket);

            RedisMessageInterface.getInstance().sendMessage(builder.getDestination(), builder.build());
        }
    }

    /**
     * Stream-only: it depends on isStreamsEnabled rather than isInited and never uses the Redis
     * sender.
     */
    public static void notifyPasswordEmailCacheClear(String zuid) {
        if (isStreamsEnabled) {
            RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
            builder.setCreatedtime(System.currentTimeMillis());
            builder.setHandler(RedisMessageHandler.class.getName());
            builder.setMethod("clearPasswordCache");
            builder.setSource(IAMProxy._getIAMInstance().getCurrentServiceName());
            builder.setDestination("GLOBAL");
            builder.setMessage(zuid);

            sendStreamNotification(builder.build());
        }
    }

    /**
     * Each call replaces the singleton; if construction fails, the previous value stays.
     */
    public static void initRedisMessageInterface(AppResourceProto.CacheCluster cluster, String source) {
        try {
            mInstance = new RedisMessageInterface(cluster, source);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "exception during initing RMI", e);
        }
    }

    /**
     * Returns 0 rather than -1 when no singleton exists, and also catches exceptions around the
     * send.
     */
    public static long sendMessageHelper(String serverName, RedisMessageProto.IAMNotification proto) {
        long recvCount = 0;
        if (RedisMessageInterface.isInited()) {
            try {
                recvCount = RedisMessageInterface.getInstance().sendMessage(serverName, proto);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "exception during sending message", e);
            }
        }
        return recvCount;
    }
    /**
     * Stream copy happens only if code 8 (clearOAuthToken) is configured.
     */
    public static void notifyOAuthAccessTokenClear(String accToken){
        if (RedisMessageInterface.isInited()) {
            RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
            builder.setCreatedtime(System.currentTimeMillis());
            builder.setHandler(RedisMessageHandler.class.getName());
            builder.setMethod("clearOAuthToken");
            builder.setSource(IAMProxy.getServiceName());
            builder.setDestination("GLOBAL");
            builder.setMessage(accToken);

            RedisMessageInterface.getInstance().sendMessage(builder.getDestination(), builder.build());
        }
    }

    /**
     * zaaid is sent as a string; putOpt leaves out a null serviceName or json. The service name
     * also serves as the destination. Exceptions are logged.
     */
    public static void notifyHandleUserInParentAccount(long zaaid, String serviceName, JSONObject json){
        if(RedisMessageInterface.isInited()){
            try {
                JSONObject msgJson = new JSONObject().putOpt("zaaid", String.valueOf(zaaid)).putOpt("service_name", serviceName).putOpt("dataJson", json);
                RedisMessageInterface.getInstance().constructAndSend(serviceName, RedisMessageHandler.class.getName(), "handleUserInParentAccount", msgJson.toString());
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, null, e);
            }
        }
    }

    /**
     * Stream-only; since updateStreamConsumer is enabled by default, it is produced whenever the
     * destination stream is enabled.
     */
    public static void updateStreamConsumer(String destianation, JSONObject json) {
        if (isStreamsEnabled) {

            RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
            builder.setCreatedtime(System.currentTimeMillis());
            builder.setHandler(RedisMessageHandler.class.getName());
            builder.setMethod("updateStreamConsumer");
            builder.setSource(IAMProxy._getIAMInstance().getCurrentServiceName());
            builder.setDestination(destianation);
            builder.setMessage(json.toString());

            sendStreamNotification(builder.build());
        }
    }

    /**
     * The stream check uses only the method name, so "clearCache" (code 10) also goes to the
     * AaaServer stream when that code is configured, whatever the handler is.
     */
    public static void clearJWTKeys(String issuer) {
        if(RedisMessageInterface.isInited()){
            RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
            builder.setCreatedtime(System.currentTimeMillis());
            builder.setHandler("com.zoho.accounts.internal.oauth2.JWKKeys");
            builder.setMethod("clearCache");
            builder.setSource(IAMProxy._getIAMInstance().getCurrentServiceName());
            builder.setDestination("AaaServer");
            builder.setMessage(issuer);

            RedisMessageInterface.getInstance().sendMessage(builder.getDestination(), builder.build());
        }
    }
}
