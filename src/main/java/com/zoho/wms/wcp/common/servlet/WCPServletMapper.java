/*
 * Keeps one static registry from request key to URL entry, filled from XML files under
 * server.home/conf or from uri=class pairs, and answers per-key lookups at request time.
 * initialize first queues wcp.xml when it exists, then each named extra file, and only then parses
 * the queued files in order, building each servlet class by reflection. xmlFileList is never
 * cleared, so a second initialize call parses the earlier files again. Lookups for an unknown key
 * give null or false, except isAllowedPrd, which gives true.
 */
package com.zoho.wms.wcp.common.servlet;

import com.zoho.wms.wcp.common.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WCPServletMapper {

    private static Logger logger = Logger.getLogger(WCPServletMapper.class.getName());
    /**
     * Keyed by the servlet name attribute for XML entries and by reqUrl for the other paths.
     */
    private static HashMap<String, URL> servletMap = new HashMap<String, URL>();
    /**
     * Built when the class loads and kept out of servletMap, so isValidServlet never matches it.
     */
    private static WCPServlet defaultServlet = new DefaultServlet();
    /**
     * Filled by loadDefaultXML and initialize, then read by loadXmlServlets.
     */
    private static ArrayList<File> xmlFileList = new ArrayList<File>();
    private static String defaultXml = "wcp.xml";

    /*
     *   It will take filename(s) as argument.
     *   filename(s) must be comma seperated to read multiple files.
     */
    public static boolean initialize(String xmlFiles) throws Exception {

        // first load wcp.xml as default XML
        if(CommonUtil.isEmpty(xmlFiles)){
            // With no extra names, only wcp.xml (if present) is parsed.
            loadDefaultXML();
            loadXmlServlets(servletMap);
            return true;
        }

        loadDefaultXML();
        // The regex also drops spaces around commas: "a.xml , b.xml" gives "a.xml" and "b.xml".
        String[] xmlNames = xmlFiles.split("\\s*,\\s*");
        File xml = null;
        for(String file : xmlNames) {
            // wcp.xml is already queued by loadDefaultXML, so naming it again would parse it
            // twice.
            if(CommonUtil.isEmpty(file) || file.equals(defaultXml)) {
                continue;
            }

            // If server.home is unset, string concatenation puts "null" at the front of the path.
            xml = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + file);
            if(!xml.exists()) {
                // Thrown before any parsing, so nothing is registered, though files queued so far
                // stay in xmlFileList.
                throw new Exception("File Not Found, FileName="+file);
            }

            xmlFileList.add(xml);
            logger.info("WCPXML-->FileLaoded="+file);
        }

        loadXmlServlets(servletMap);
        return true;
    }

    // loading wcp.xml as default file
    private static void loadDefaultXML(){
        File xml = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + defaultXml);
        if(xml.exists()){
            xmlFileList.add(xml);
            logger.info("WCPXML-->FileLaoded="+defaultXml);
        }
        else{
            // A missing wcp.xml is not an error; extra files can still supply every servlet.
            logger.log(Level.INFO,"wcp.xml is not found for wcpservlets.");
        }
    }

    private static void loadXmlServlets(HashMap<String,URL> servletMap) throws Exception {

        for(File xml : xmlFileList){
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // external entities and DTDs are not resolved
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(xml);

                // getElementsByTagName searches the whole tree, so servlets elements at any depth
                // are read.
                NodeList rootServlets = doc.getElementsByTagName("servlets");

                for(int i = 0; i < rootServlets.getLength(); i++) {
                    Node rootServletNode = rootServlets.item(i);
                    Element rootServletElement = (Element) rootServletNode;

                    NodeList servlets = rootServletElement.getElementsByTagName("servlet");

                    for (int index = 0; index < servlets.getLength(); index++) {

                        Node node = servlets.item(index);
                        // Element.getAttribute gives "" for an absent attribute, so absent module
                        // and sub-module fall back to "default" in URL.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {

                            Element element = (Element) node;

                            String servletName = element.getAttribute("name");
                            String servletClass = element.getAttribute("path");
                            String module = element.getAttribute("module");
                            String subModule = element.getAttribute("sub-module");
                            String prds = element.getAttribute("allowed-prd");
                            // parseBoolean is true only for "true" in any case; an absent
                            // attribute gives "" and so false.
                            boolean isApiServlet = Boolean.parseBoolean(element.getAttribute("api"));
                            boolean dropExpiredReq = Boolean.parseBoolean(element.getAttribute("drop-expired"));
                            // Items are split on commas without trimming, so "a, b" stores "a" and
                            // " b".
                            List<String> allowedPrdList = CommonUtil.isEmpty(prds)?null:Arrays.asList(prds.split(","));

                            try {
                                if (CommonUtil.isEmpty(servletClass)) {
                                    throw new Exception("Servlet Path not provided.");
                                }

                                WCPServlet instance = (WCPServlet) Class.forName(servletClass).getDeclaredConstructor().newInstance();
                                // put replaces an existing entry with the same name, unlike
                                // addServlet(String, URL), which rejects duplicates.
                                servletMap.put(servletName, new URL(servletName, servletClass, module, subModule, instance, dropExpiredReq, isApiServlet, allowedPrdList));
                                logger.log(Level.INFO, "WCP--> loadXmlServlets. servlet={0} registered.", servletName);
                                logger.log(Level.INFO, "SBDEBUG--> loadXmlServlets. servlet={0} module={1} subModule={2} dropExpired={3} isApiServlet={4} allowedPrd={5} registered.", new Object[]{servletName, module, subModule, dropExpiredReq, isApiServlet, allowedPrdList});
                            }
                            catch (Exception e) {
                                logger.log(Level.SEVERE, "Exception - Unable to create instance of Servlet=" + servletName + " ClassName=" + servletClass + " module=" + module, e);
                                // Rethrowing ends the whole load: later servlets and files are
                                // skipped, while entries already put stay in the map.
                                throw e;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "Exception whlie parsing xml file. xmlPath=" + xml, e);
                throw e;
            }

            logger.log(Level.INFO, "WCPServlet XML file loaded successfully. fileName: {0}", new Object[]{xml});
        }
    }

    /**
     * Loads uri=class pairs (the older wcpservlet.properties form); a class that fails to load is
     * logged and skipped. Returns false when any failed.
     */
    public static boolean loadServlets(java.util.Properties servletProps) {
        boolean status = true;
        if (servletProps == null) {
            return false;
        }
        for (String reqUrl : servletProps.stringPropertyNames()) {
            try {
                // Keys from stringPropertyNames always have a value, so getProperty does not
                // return null here.
                addServlet(reqUrl, servletProps.getProperty(reqUrl).trim());
            }
            catch (Exception e) {
                // A bad class or a key already registered marks the result false, but the loop
                // goes on with the remaining pairs.
                status = false;
            }
        }
        return status;
    }

    public static void addServlet(String reqUrl, String servletClass) throws Exception {
        try {
            // The class needs a no-argument constructor reachable by reflection and must extend
            // WCPServlet, or a reflection exception or ClassCastException is thrown.
            WCPServlet instance = (WCPServlet)Class.forName(servletClass).getDeclaredConstructor().newInstance();
            URL url = new URL(reqUrl, servletClass, instance);
            addServlet(reqUrl, url);
        }
        catch(Exception e){
            logger.log(Level.SEVERE,"Exception in Adding Servlet={0}",new Object[]{reqUrl});
            throw e;
        }
    }

    /**
     * A key may be registered only once; remove it with removeServletFromMap before adding it
     * again.
     */
    public static void addServlet(String reqUrl, URL url) throws Exception {

        if(url == null) {
            throw new Exception("WCP-->WCPServlet's URL is NULL: reqUrl="+reqUrl);
        }

        if (!servletMap.containsKey(reqUrl)) {
            servletMap.put(reqUrl, url);
            logger.log(Level.INFO, "Servlet loaded successfully: {0}", new Object[]{reqUrl});
        }
        else {
            throw new Exception("WCP-->Servlet is already registered: "+reqUrl);
        }
    }

    public static WCPServlet getServlet(String reqUrl){
        if(!isValidServlet(reqUrl)){
            return null;
        }

        // Every caller gets the same shared instance built at registration.
        return servletMap.get(reqUrl).getWcpServlet();
    }

    public static String getModule(String reqUrl) {
        if(!isValidServlet(reqUrl)){
            return null;
        }

        return servletMap.get(reqUrl).getModule();
    }

    public static String getSubModule(String reqUrl){
        if(!isValidServlet(reqUrl)){
            return null;
        }

        return servletMap.get(reqUrl).getSubModule();
    }

    public static DefaultServlet getDefaultServlet(){
        // The cast holds because the field is only ever set to a DefaultServlet.
        return (DefaultServlet)defaultServlet;
    }

    public static boolean isValidServlet(String servletUrl) {
        return servletMap.containsKey(servletUrl);
    }

    public static boolean dropExpired(String reqUrl) {
        if(!isValidServlet(reqUrl)){
            return false;
        }

        return servletMap.get(reqUrl).dropExpired();
    }

    public static boolean isApiServlet(String reqUrl) {
        if(!isValidServlet(reqUrl)){
            return false;
        }

        return servletMap.get(reqUrl).isApiServlet();
    }

    /**
     * An unknown key gives true, so products are limited only for registered entries that carry a
     * non-empty list.
     */
    public static boolean isAllowedPrd(String reqUrl, String prd) {
        if(!isValidServlet(reqUrl)) {
            return true;
        }

        return servletMap.get(reqUrl).isAllowedPrd(prd);
    }

    /**
     * Returns false when the key was not registered, so callers can tell whether anything was
     * removed.
     */
    public static boolean removeServletFromMap(String reqUrl){
        if(!isValidServlet(reqUrl))
            return false;

        servletMap.remove(reqUrl);
        return true;
    }
}
