package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.Map;

/**
 * A range of unique ids that the identity server reserved for this agent (START..END).
 */
public class ZIDRange extends VO {

    private static final long serialVersionUID = 1L;

    public ZIDRange() {
        super();
    }

    public ZIDRange(Map<String, Object> map) {
        super(map);
    }

    public long getStart() {
        return getLong(getData().get("START"));
    }

    public long getEnd() {
        return getLong(getData().get("END"));
    }
}
