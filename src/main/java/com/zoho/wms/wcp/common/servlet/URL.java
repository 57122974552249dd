/*
 * Describes one registered servlet entry: the key it is looked up by, the class name it was built
 * from, the WCPServlet instance that serves it, and per-entry flags and a product allow-list that
 * WCPServletMapper reads at request time. Module and sub-module keep "default" unless the
 * constructor is given non-empty values.
 */
package com.zoho.wms.wcp.common.servlet;

import com.zoho.wms.wcp.common.util.CommonUtil;

import java.util.List;

public class URL {

    private String name         = null;
    private String path         = null;
    private String module       = "default";
    private String subModule       = "default";
    private WCPServlet wcpServlet = null;
    private boolean isApiServlet = false;

    // Allowed product codes; when empty every product is allowed
    private List allowedPrds = null;

    private boolean dropExpired = false;

    /**
     * Full form used by the XML loader; allowedPrds is kept as passed, so later changes to that
     * list change what isAllowedPrd answers.
     */
    public URL (String name , String path, String module, String subModule, WCPServlet wcpServlet, boolean dropExpired, boolean isApiServlet, List allowedPrds){
        this.name = name;
        this.path = path;
        this.wcpServlet = wcpServlet;
        this.dropExpired = dropExpired;
        this.isApiServlet = isApiServlet;
        this.allowedPrds = allowedPrds;

        if(!CommonUtil.isEmpty(module)) {
            this.module = module;
        }

        if(!CommonUtil.isEmpty(subModule)) {
            this.subModule = subModule;
        }
    }

    /**
     * Leaves dropExpired and isApiServlet false and allowedPrds null.
     */
    @Deprecated
    public URL (String name , String path, String module, String subModule, WCPServlet wcpServlet){
        this.name = name;
        this.path = path;
        this.wcpServlet = wcpServlet;

        if(!CommonUtil.isEmpty(module)) {
            this.module = module;
        }

        if(!CommonUtil.isEmpty(subModule)) {
            this.subModule = subModule;
        }
    }

    /**
     * Used by the property-style registration; module and sub-module stay "default" and every
     * product is allowed.
     */
    public URL (String name , String path, WCPServlet wcpServlet){
        this.name = name;
        this.wcpServlet = wcpServlet;
        this.path = path;
    }

    public String getName(){
        return this.name;
    }

    public String getPath(){
        return this.path;
    }

    public String getModule() {
        return this.module;
    }

    public String getSubModule() {
        return this.subModule;
    }

    public WCPServlet getWcpServlet(){
        return this.wcpServlet;
    }

    public boolean dropExpired() {
        return this.dropExpired;
    }

    public boolean isApiServlet() {
        return this.isApiServlet;
    }

    /**
     * Matching uses List.contains, so it is exact and case-sensitive: a list built from "a,b"
     * accepts "b" but not "B" or " b".
     */
    public boolean isAllowedPrd(String prd) {
        if(CommonUtil.isEmpty(this.allowedPrds)) {
            return true;
        }

        return this.allowedPrds.contains(prd);
    }
}
