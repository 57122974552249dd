package com.adventnet.wms.common;

import java.util.Hashtable;

/**
 * Subclasses supply the payload, and toString pairs it with the model name.
 */
public abstract class SummaryModelHandler 
{   String modelName = "SummaryModelHandler";
    public SummaryModelHandler(String modelName){
        this.modelName = modelName;
    }

    public abstract String objectToString();

    // Wraps the model name and the subclass's own string form into one serialized value
    @Override
    public final String toString(){
        Hashtable hash = new Hashtable();
        hash.put("modelname",modelName);
        hash.put("toString",objectToString());
        return HttpDataWraper.getString(hash);
    }
}
