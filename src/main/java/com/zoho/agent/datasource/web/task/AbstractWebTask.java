/*
 * Packs a WebDataSource into the agent task message under the key "WEBDATASOURCE" as a
 * normal-category task, and rebuilds it from that JSON when the task runs.
 */
package com.zoho.agent.datasource.web.task;

import com.zoho.agent.datasource.web.WebDataSource;
import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.framework.task.intrface.AbstractAgentTask;
import com.zoho.agent.framework.task.intrface.AgentTask;

public abstract class AbstractWebTask extends AbstractAgentTask {
    protected AbstractWebTask(AgentTaskMessage taskMessage) {
        super(taskMessage);

    }

    protected AbstractWebTask(long agentId, WebDataSource webDataSource) {
        super(agentId, AgentTask.TaskCategory.NORMAL_TASK);
        taskMessage.setJSONObject("WEBDATASOURCE", webDataSource.getJSONObject());
    }

    public WebDataSource getWebDataSource() {
        // A new WebDataSource is built from the stored JSON on every call.
        return new WebDataSource(taskMessage.getJsonObject("WEBDATASOURCE"));
    }

}
