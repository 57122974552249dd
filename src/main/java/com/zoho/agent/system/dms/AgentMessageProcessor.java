/*
 * Parses a server-pushed message and, based on its request type, runs agent tasks, answers status
 * probes, edits the agent server configuration file, starts upgrades, or restarts or shuts down
 * the agent. The constructor takes the first entry of "RequestList" from the message's "content"
 * JSON and keeps both that entry and its REQUEST_TYPE. run calls handleMessage, which compares the
 * type against ServerTask constant names in a single if/else chain. Replies are wrapped in a task
 * response and sent synchronously through TaskDataSender on the calling thread. Configuration
 * branches write to the server conf file and then restart the agent.
 */
package com.zoho.agent.system.dms;

import com.zoho.agent.framework.AgentNormTaskExecutor;
import com.zoho.agent.framework.AgentTaskExecutor;
import com.zoho.agent.framework.communication.DataSenderConstants;
import com.zoho.agent.framework.factory.AgentTaskFactory;
import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.framework.task.SuccessTaskResponse;
import com.zoho.agent.framework.task.intrface.AgentTask;
import com.zoho.agent.framework.task.intrface.AgentTaskResponse;
import com.zoho.agent.system.task.AgentProxyMsgFetcher;
import com.zoho.agent.system.task.LogFileUploader;
import com.zoho.agent.system.task.TaskDataSender;
import com.zoho.agent.system.updater.AgentProbeUpdater;
import com.zoho.agent.utils.AgentConstants;
import com.zoho.agent.utils.AgentUtils;
import com.zoho.agent.utils.ServerTask;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentMessageProcessor implements Runnable, DataSenderConstants {

    private static final Logger LOGGER = Logger.getLogger(com.zoho.agent.system.dms.AgentMessageProcessor.class.getName());
    /**
     * Task built from the current message's "MSG" payload. Several branches assign it, and a
     * successful reply is wrapped around it.
     */
    AgentTask task = null;
    private String requestCmd = null;
    /**
     * First request object from "RequestList". Branches read "MSG", "THREAD_SIZE" or "STATUS_TIME"
     * from it.
     */
    private JSONObject keyValueMsg = null;

    /**
     * Only index 0 of RequestList is used, so any further entries are ignored. If parsing fails,
     * the error is logged and both fields stay null, so handleMessage matches no branch and does
     * nothing.
     */
    public AgentMessageProcessor(Hashtable<?, ?> message) {
        try {
            String content = (message.get("content")).toString();
            JSONArray jsonArr = new JSONObject(content).getJSONArray("RequestList");
            keyValueMsg = jsonArr.getJSONObject(0);
            requestCmd = keyValueMsg.getString("REQUEST_TYPE");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error occurred while processing the message", ex);
        }
    }

    /**
     * Stores the value under agent.threadpoolsize as text via String.valueOf, so Integer 8 becomes
     * "8". The boolean result of modifyPropertyFile is not checked here, so the restart runs
     * whatever that call returns.
     */
    public static void modifyThreadPoolSize(Object poolSize) {
        try {
            LOGGER.log(Level.INFO, "Received Command to Increase Thread Pool Size");
            AgentUtils.modifyPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE, "agent.threadpoolsize", String.valueOf(poolSize), "ADD_PROPERTY");
            LOGGER.log(Level.INFO, "Thread Pool Size modified and set to :: {0}", poolSize);
            AgentUtils.restartAgent(false);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error occurred while processing the MODIFY_THREADPOOL task", ex);
        }
    }

    /**
     * Works like modifyThreadPoolSize but writes the STATUSUPDATETIME key.
     */
    public static void modifyUpdateStatusTime(Object statusUpdateTime) {
        try {
            LOGGER.log(Level.INFO, "Received Command to Change Status Update Time");
            AgentUtils.modifyPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE, "STATUSUPDATETIME", String.valueOf(statusUpdateTime), "ADD_PROPERTY");
            LOGGER.log(Level.INFO, "Status Update Time modified and set to :: {0}", statusUpdateTime);
            AgentUtils.restartAgent(false);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error occurred while processing the MODIFY_STATUS_UPDATE_TIME task", ex);
        }
    }

    @Override
    public void run() {
        // Catches everything handleMessage throws, including the RuntimeExceptions rethrown by the
        // batch sender, so a failing message ends with a log entry instead of an exception leaving
        // the thread.
        try {
            handleMessage();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred while processing the message", e);
        }
    }

    public void handleMessage() {
        // Each comparison calls equals on the constant name, so a null requestCmd from a failed
        // parse matches nothing instead of throwing.
        if (ServerTask.ZRAGENTTASK.name().equals(requestCmd)) {
            // Stays null if deserializing, looking up or executing the task throws. In that case
            // no reply is sent.
            AgentTaskResponse response = null;
            try {
                AgentTaskMessage taskMsg = AgentTaskMessage.deserializeTaskMessage(keyValueMsg.get("MSG").toString());
                task = AgentTaskFactory.getAgentTask(taskMsg);
                LOGGER.log(Level.INFO, task.toString());
                response = task.executeTask();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error occurred while processing the task", e);
            }
            if (response != null) {
                try {
                    // When the result carries the ISOPCONNECTOR key, its PREVIEW array is sent as
                    // one message per entry instead of as a single reply.
                    if (response.getResponse() != null && response.getResponse().has("ISOPCONNECTOR")) {
                        // Send the preview entries one batch at a time
                        JSONArray fulldata = response.getResponse().getJSONArray("PREVIEW");
                        // Batch numbers start at 1. For three preview entries, the sends carry
                        // BATCHNUMBER 1, 2 and 3 in that order.
                        int number = 0;
                        for (int i = 0; i < fulldata.length(); i++) {
                            // The wait comes before every send, the first included, so n entries
                            // keep this thread busy for at least 10n seconds.
                            TimeUnit.SECONDS.sleep(10);
                            JSONObject result = (JSONObject) fulldata.get(i);
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(result);
                            JSONObject Finalobject = new JSONObject();
                            Finalobject.put("PREVIEW", jsonArray);
                            number = number + 1;
                            Finalobject.put("BATCHNUMBER", number);
                            // The same response object is overwritten on each pass. fulldata was
                            // taken before the loop, so it still holds every entry, but other keys
                            // of the original result are not carried into the batches.
                            response.setResponse(Finalobject);
                            com.zoho.agent.system.task.TaskDataSender msgTransfer = new com.zoho.agent.system.task.TaskDataSender(response);
                            msgTransfer.run();
                        }
                    } else {
                        com.zoho.agent.system.task.TaskDataSender msgTransfer = new com.zoho.agent.system.task.TaskDataSender(response);
                        msgTransfer.run();
                    }
                } catch (JSONException e) {
                    // A JSON or interrupt failure stops the loop, so the remaining batches are not
                    // sent; run logs the rethrown exception.
                    throw new RuntimeException(e);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

        } else if (ServerTask.ZRAGENTNORMTASK.name().equals(requestCmd)) {
            try {
                AgentTaskMessage taskMsg = AgentTaskMessage.deserializeTaskMessage(keyValueMsg.get("MSG").toString());
                // The task is handed to the norm executor and no reply is sent from here. Only
                // JSONException is caught locally; other exceptions reach run.
                AgentNormTaskExecutor.executeTask(AgentTaskFactory.getAgentTask(taskMsg));
            } catch (JSONException ex) {
                LOGGER.log(Level.SEVERE, "Error occurred executing norm task : {0}", ex.getMessage());
            }

        } else if (ServerTask.GET_PROXY_MESSAGE.name().equals(requestCmd)) {
            try {
                AgentTaskMessage taskMsg = AgentTaskMessage.deserializeTaskMessage(keyValueMsg.get("MSG").toString());
                task = AgentTaskFactory.getAgentTask(taskMsg);
                // The MSGID is parsed again from the raw MSG string and passed to the fetcher,
                // which runs synchronously.
                AgentProxyMsgFetcher msgFetcher = new AgentProxyMsgFetcher(new JSONObject(keyValueMsg.getString("MSG")).getString("MSGID"));
                msgFetcher.run();
                // The fetched message is executed only when the fetcher reports no exception.
                if (!msgFetcher.isException) {
                    AgentTaskExecutor.executeTask(msgFetcher.getMsg());
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Error occurred while fetching msg : {0}", ex.getMessage());
            }
        } else if (ServerTask.TESTWMS.name().equals(requestCmd)) {
            try {
                AgentTaskMessage taskMsg = AgentTaskMessage.deserializeTaskMessage(keyValueMsg.get("MSG").toString());
                task = AgentTaskFactory.getAgentTask(taskMsg);
                SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(task);
                // org.json's parser accepts this unquoted key and value, so the reply body is a
                // single TESTWMS entry with the value SUCCESS.
                successTaskResponse.setResponse(new JSONObject("{TESTWMS:SUCCESS}"));
                com.zoho.agent.system.task.TaskDataSender msgTransfer = new com.zoho.agent.system.task.TaskDataSender(successTaskResponse);
                msgTransfer.run();
            } catch (JSONException e) {
                LOGGER.log(Level.SEVERE, "Error occurred while processing the TEST_WMS task", e);
            }
        } else if (ServerTask.CHECK_ACTIVE_TASKS.name().equals(requestCmd)) {
            try {
                AgentTaskMessage taskMsg = AgentTaskMessage.deserializeTaskMessage(keyValueMsg.get("MSG").toString());
                task = AgentTaskFactory.getAgentTask(taskMsg);
                // ID names the task whose status is queried. It is read from the same MSG payload
                // the task was built from.
                String taskId = (new JSONObject(keyValueMsg.getString("MSG"))).getString("ID");

                SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(task);
                // The reply holds the enum name of the status under TASK_STATUS. The object is
                // built, turned into a string and parsed back before being set.
                successTaskResponse.setResponse(new JSONObject(new JSONObject().put("TASK_STATUS", AgentTask.checkTaskStatus(taskId).name()).toString()));
                com.zoho.agent.system.task.TaskDataSender msgTransfer = new com.zoho.agent.system.task.TaskDataSender(successTaskResponse);
                msgTransfer.run();
            } catch (JSONException e) {
                LOGGER.log(Level.SEVERE, "Error occurred while checking the active agent tasks", e);
            }
        } else if (ServerTask.DOWNLOAD_LOGS.name().equals(requestCmd)) {
            try {
                // LOGFETCHTYPE from the payload is passed to the uploader, which runs on this
                // thread before handleMessage returns.
                new LogFileUploader(new JSONObject(keyValueMsg.getString("MSG")).getString("LOGFETCHTYPE")).run();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Error occurred while processing the DOWNLOAD_LOGS task", ex);
            }
        } else if (ServerTask.INITIATE_AGENT_UPGRADE.name().equals(requestCmd) || ServerTask.INITIATE_MANDATORY_AGENT_UPGRADE.name().equals(requestCmd)) {
            // Both upgrade commands share this call and pass the command name along, which lets
            // the updater tell the mandatory case from the optional one.
            AgentProbeUpdater.updateAgent(requestCmd);
        } else if (ServerTask.MODIFY_THREADPOOL.name().equals(requestCmd)) {
            try {
                // THREAD_SIZE must be a JSON string such as "12", which gives 12. A numeric JSON
                // value fails the cast, and non-digit text fails parseInt; either failure is
                // logged and nothing is written.
                modifyThreadPoolSize(Integer.parseInt((String) keyValueMsg.get("THREAD_SIZE")));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Error occurred while processing the MODIFY_THREADPOOL task", ex);
            }
        } else if (ServerTask.MODIFY_STATUS_UPDATE_TIME.name().equals(requestCmd)) {
            try {
                // Same rule as THREAD_SIZE: STATUS_TIME must be digit text, or the command is
                // logged as failed and the file is left unchanged.
                modifyUpdateStatusTime(Integer.parseInt((String) keyValueMsg.get("STATUS_TIME")));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Error occurred while processing the MODIFY_STATUS_UPDATE_TIME task", ex);
            }
        } else if (ServerTask.GET_AGENT_PROPERTIES.name().equals(requestCmd)) {
            try {
                AgentTaskMessage taskMsg = AgentTaskMessage.deserializeTaskMessage(keyValueMsg.get("MSG").toString());
                task = AgentTaskFactory.getAgentTask(taskMsg);
                SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(task);
                Map<String, String> paramValue = new HashMap<>();
                // Every property is copied as text into the map. If the read returns null,
                // requireNonNull throws, the catch below logs it and no reply is sent.
                Properties prop = AgentUtils.readPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE);
                Objects.requireNonNull(prop).entrySet().forEach(objectObjectEntry -> paramValue.put(String.valueOf(objectObjectEntry.getKey()), String.valueOf(objectObjectEntry.getValue())));

                JSONObject response = new JSONObject(paramValue);
                // Keys listed by getAgentConfigProps are removed before sending, so they never
                // appear in the reply.
                AgentConstants.getAgentConfigProps().forEach(value -> {
                    response.remove(value);
                });

                successTaskResponse.setResponse(response);
                com.zoho.agent.system.task.TaskDataSender msgTransfer = new com.zoho.agent.system.task.TaskDataSender(successTaskResponse);
                msgTransfer.run();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error occurred while processing the GET_AGENT_PROPERTIES task", e);
            }
        } else if (ServerTask.ADD_UPDATE_PROPERTY.name().equals(requestCmd)) {
            try {
                JSONObject jsonValue = new JSONObject(keyValueMsg.getString("MSG"));
                // The agent restarts only when modifyPropertyFile reports a change by returning
                // true. A false result leaves the running agent untouched.
                if (AgentUtils.modifyPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE, jsonValue.getString("PROPERTYKEY"), jsonValue.getString("PROPERTYVALUE"), "ADD_PROPERTY")) {
                    AgentUtils.restartAgent(false);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Error occurred while processing the ADD_UPDATE_PROPERTY task", ex);
            }
        } else if (ServerTask.DELETE_AGENT_PROPERTY.name().equals(requestCmd)) {
            try {
                // The name of the property to delete is read from MSG under a key equal to the
                // DELETE_AGENT_PROPERTY constant name. The value is null because DELETE_PROPERTY
                // mode needs none, and the restart again depends on a true result.
                if (AgentUtils.modifyPropertyFile(AgentConstants.AGENT_SERVER_CONF_FILE, (new JSONObject(keyValueMsg.getString("MSG"))).getString(ServerTask.DELETE_AGENT_PROPERTY.name()), null, "DELETE_PROPERTY")) {
                    AgentUtils.restartAgent(false);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Error occurred while processing the DELETE_AGENT_PROPERTY task", ex);
            }
        } else if (ServerTask.RESTART.name().equals(requestCmd)) {
            // No reply is sent for RESTART or for shutdown.
            AgentUtils.restartAgent(false);
        } else if (ServerTask.DISABLE_AGENT_SERVICE.name().equals(requestCmd)) {
            // Any request type not matched above, null included, falls through with no action and
            // no reply.
            AgentUtils.shutDownAgent();
        }
    }
}
