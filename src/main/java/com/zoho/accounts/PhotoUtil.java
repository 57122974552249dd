/*
 * Builds and performs photo and logo requests for users, groups, org accounts, app accounts,
 * service orgs and SAML service providers. Enums describe the owner kind with its allowed view
 * permissions, the stored sizes and the accepted image MIME types, and PhotoRequestInfo carries
 * the id, type, size, org type and parent id that every operation reads. Metadata lookups first
 * resolve the owning account id with getZAID, then getPhotoInfo asks the matching IAM API and
 * wraps the record in PhotoInfo. Uploads, downloads and some existence checks instead send HTTP
 * POSTs to the internal server, with query parameters from getPhotoParams and headers that forward
 * the caller's credentials and client address. Unexpected failures surface as IAMException with
 * code Z101.
 */
package com.zoho.accounts;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceProviderLogo;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.HTTPTransfererImpl;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.servlet.http.HttpServletResponse;

public class PhotoUtil
{
    /**
     * Shared by every static method here: request URLs, responses and request info are logged at
     * FINE, and rejected image dimensions at INFO.
     */
    private static final Logger LOGGER = Logger.getLogger(PhotoUtil.class.getName());
    
    /**
     * View permission levels kept with a photo; the integer value is what the backend records hold
     * and what PhotoInfo converts back through valueOf(int).
     */
    public static enum Permission
    {
        NONE(0),
        ZOHO_USERS(1),
        ORG_USERS(2),
        PUBLIC(3),
        My_BUDDIES(4),
        WITH_IN_GROUP(5),
        ;

        /**
         * Codes run from 0 to 5 with no gaps or duplicates, so valueOf(int) finds at most one
         * match.
         */
        public final int value;

        private Permission(int value)
        {
            this.value = value;
        }

        /**
         * Example: get("org_users", USER) gives ORG_USERS; get("unknown", ACCOUNT) gives PUBLIC;
         * get("unknown", GROUP) gives ZOHO_USERS. Only ACCOUNT defaults to PUBLIC, and every other
         * type, including a null type, falls back to ZOHO_USERS.
         */
        public static Permission get(String permission, Type type)
        {
            // The name is matched ignoring case. A null or unknown name gives the per-type default.
            for (Permission p : values()) {
                if (p.name().equalsIgnoreCase(permission)) {
                    return p;
                }
            }
            return type == Type.ACCOUNT ? PUBLIC : ZOHO_USERS;
        }

    /**
     * Returns the Permission object with the specified viewPermission.
     *
     * @param viewPermission the view permission of the permission to return.
     * @return the specified permission.
     * @throws IllegalArgumentException if no permission is found with the
     * specified viewPermission.
     */
        public static Permission valueOf(int viewPermission)
        {
            // Linear scan over the declared constants: valueOf(2) returns ORG_USERS, while
            // valueOf(6) or valueOf(-1) reaches the throw below.
            Permission[] values = values();
            for (Permission permission : values) {
                if (permission.value == viewPermission) {
                    return permission;
                }
            }
            throw new IllegalArgumentException("No enumn const found for " + viewPermission);
        }
    }

    /**
     * Owner kinds of a photo; each constant lists the view permissions offered for that kind in
     * declared order, and ACCOUNT, APPACCOUNT and SERVICEORG are the only ones marked as
     * supporting favicons.
     */
    public static enum Type
    {
        USER(false, Permission.ZOHO_USERS, Permission.My_BUDDIES, Permission.ORG_USERS, Permission.PUBLIC, Permission.NONE),
        GROUP(false, Permission.ZOHO_USERS, Permission.ORG_USERS, Permission.WITH_IN_GROUP, Permission.PUBLIC),
        ACCOUNT(true, Permission.PUBLIC, Permission.ZOHO_USERS, Permission.ORG_USERS),
        APPACCOUNT(true, Permission.PUBLIC, Permission.ZOHO_USERS, Permission.ORG_USERS),
        SERVICEORG(true, Permission.PUBLIC, Permission.ZOHO_USERS, Permission.ORG_USERS),
        SAMLORG(false, Permission.ORG_USERS),
        ;
        
        /**
         * This is the varargs array held by the constant itself, so it is shared by every reader
         * and must not be modified.
         */
        public final Permission[] permissions;
        private final boolean faviconSupported;

        Type(boolean faviconSupported, Permission ... permissions)
        {
            this.permissions = permissions;
            this.faviconSupported = faviconSupported;
        }
        
        public boolean isFaviconSupported()
        {
            return faviconSupported;
        }
        
        /**
         * Upper-cases the name and looks it up; any exception, including a NullPointerException
         * for null or IllegalArgumentException for an unknown name, yields USER. Example: "group"
         * gives GROUP, but "org" gives USER because there is no ORG constant.
         */
        public static Type get(String type)
        {
            try {
                return valueOf(type.toUpperCase());
            }
            catch (Exception e) {
                return USER;
            }
        }
    }

    /**
     * Stored photo variants; ORIGINAL and TEMP use -1 for both dimensions instead of fixed sizes.
     * The fileSizeType codes are distinct except that NORMAL and ORIGINAL share 1.
     */
    public static enum Size
    {
        FAVICON(16,16,6),
        STAMP(30,30,3),
        THUMBNAIL(120,120,2),
        NORMAL(400,400,1),
        ORIGINAL(-1,-1,1),
        TEMP(-1,-1,4),
        TEMPNORMAL(400,400,5),
        MEDIUM(350,350,7)
        ;
        public final int width;
        public final int height;
        public final int fileSizeType;

        private Size(int width,int height,int fileSizeType)
        {
            this.width = width;
            this.height = height;
            this.fileSizeType = fileSizeType;
        }
        
        /**
         * Same fallback pattern as Type.get: "Medium" gives MEDIUM, while null or an unknown name
         * gives THUMBNAIL.
         */
        public static Size get(String size)
        {
            try {
                return valueOf(size.toUpperCase());
            }
            catch (Exception e) {
                return THUMBNAIL;
            }
        }
        /**
         * Example: STAMP with type GROUP and zid "123" gives "group/123/stamp.png"; the extension
         * is .png for every size.
         */
        public String getFileName(Type type, String zid)
        {
            return type.name().toLowerCase() + "/" + zid +"/" + name().toLowerCase()+ ".png";
        }
    }

    /**
     * Image MIME types accepted for photos; isSupported compares with exact, case-sensitive
     * equals, so "image/JPEG" or "image/jpg" return false, as does null.
     */
    public static enum SupportedImageType
    {
        JPEG("image/jpeg"),
        GIF("image/gif"),
        PNG("image/png"),
        BMP("image/bmp"),
        WEBMP("image/vnd.wap.wbmp"),
        ;

        private String filetype;
        SupportedImageType(String filetype)
        {
            this.filetype = filetype;
        }

        public String getFileType()
        {
            return filetype;
        }

        public static boolean isSupported(String detectedFileType)
        {
            for (SupportedImageType dt : SupportedImageType.values()) {
                if (dt.getFileType().equals(detectedFileType)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Immutable snapshot of a photo's permission, times and existence flag, built through the
     * getInstance overloads from the different backend records; each overload returns null for
     * null input, so null means there is no record.
     */
    public static class PhotoInfo
    {
        public final Permission permission;
        public final long createdTime,modifiedTime;
        public final boolean photoExists;
        public PhotoInfo(int viewPermission, long createdTime, long modifiedTime,boolean photoExists)
        {
            // An unrecognised stored permission code makes valueOf throw IllegalArgumentException
            // here, so no PhotoInfo is produced for it.
            this.permission = Permission.valueOf(viewPermission);
            this.createdTime = createdTime;
            this.modifiedTime = modifiedTime;
            this.photoExists = photoExists;
        }
        public static PhotoInfo getInstance(AccountsProto.Account.Logo logo)
        {
            if(logo == null){
                return null;
            }
            return new PhotoInfo(logo.getViewPermission(), logo.getCreatedTime(), logo.getModifiedTime(),true);
        }

        public static PhotoInfo getInstance(AccountsProto.Account.Group.GroupLogo groupLogo)
        {
            if(groupLogo == null){
                return null;
            }
            return new PhotoInfo(groupLogo.getViewPermission(), groupLogo.getCreatedTime(), groupLogo.getModifiedTime(),true);
        }

        public static PhotoInfo getInstance(AccountsProto.Account.User.UserPhoto userPhoto)
        {
            if(userPhoto == null){
                return null;
            }
            // Only the user photo record supplies its own existence flag; every other overload
            // sets photoExists to true whenever a record is present.
            return new PhotoInfo(userPhoto.getViewPermission(), userPhoto.getCreatedTime(), userPhoto.getModifiedTime(), userPhoto.getIsPhotoExists());
        }

        public static PhotoInfo getInstance(VOMap<Object> map)
        {
            if(map == null){
                return null;
            }
            // The permission is expected as a String and parsed, the times as Long objects; a
            // missing permission defaults to PUBLIC (3) and missing times to -1. Example: a map
            // holding only view_permission "2" gives ORG_USERS with both times -1. A non-numeric
            // permission throws NumberFormatException, and a non-Long time throws
            // ClassCastException.
            int viewPermission = map.containsKey("view_permission")?Integer.parseInt((String)map.get("view_permission")):Permission.PUBLIC.value;
            long cTime = map.containsKey("created_time")?(Long)map.get("created_time"):-1;
            long mTime = map.containsKey("modified_time")?(Long)map.get("modified_time"):-1;
            return new PhotoInfo(viewPermission,cTime,mTime,true);
        }

        public static PhotoInfo getInstance(AccountsProto.Account.AppAccount.AppAccountLogo aal)
        {
            if(aal == null){
                return null;
            }
            return new PhotoInfo(aal.getViewPermission(), aal.getCreatedTime(), aal.getModifiedTime(), true);
        }

        public static PhotoInfo getInstance(ServiceProviderLogo samlSpAppLogo)
        {
            if(samlSpAppLogo == null){
                return null;
            }
            // Service-provider logos carry no permission of their own, so they are always reported
            // as ORG_USERS, the single permission listed for SAMLORG.
            return new PhotoInfo(Permission.ORG_USERS.value, samlSpAppLogo.getCreatedTime(), samlSpAppLogo.getModifiedTime(), true);
        }
    }

    /**
     * Mutable request descriptor shared by all the operations below; orgType -1 means no org type
     * was given, and a null type, size or parentZid makes the matching query parameter be left
     * out. Setters return this so calls can be chained.
     */
    public static class PhotoRequestInfo
    {
        private String zid;
        private Type type;
        private Size size = null;
        private int orgType=-1;
        private boolean isAPI = false, noData = false;
        private String parentZid;
        /**
         * When valid, uploadPhoto sends this token instead of the current request's ticket.
         */
        private String schedulerToken = null;
        public PhotoRequestInfo(String zid,Type type)
        {
            this(-1,zid,type,null,null);
        }
        public PhotoRequestInfo(String zid,Type type,Size size)
        {
            this(-1, zid, type, size, null);
        }
        public PhotoRequestInfo(String zid,Type type,Size size,String parentZid)
        {
            this(-1, zid, type, size, parentZid);
        }
        public PhotoRequestInfo(int orgType,String zid,Type type)
        {
            this(orgType,zid, type, null,null);
        }
        /**
         * The third String is taken as parentZid here; deletePhoto uses this form to pass its
         * zsaid.
         */
        public PhotoRequestInfo(String zid,Type type,String parentZid)
        {
            this(-1,zid, type, null,parentZid);
        }
        public PhotoRequestInfo(int orgType,String zid,Type type,String parentZid)
        {
            this(orgType,zid, type, null,parentZid);
        }
        /**
         * Unlike the five-argument form, this constructor leaves parentZid null.
         */
        public PhotoRequestInfo(int orgType,String zid, Type type, Size size)
        {
            this.orgType = orgType;
            this.zid = zid;
            this.type = type;
            this.size = size;
        }
        public PhotoRequestInfo(int orgType, String zid, Type type, Size size, String parentZid)
        {
            this.orgType = orgType;
            this.zid = zid;
            this.type = type;
            this.size = size;
            this.parentZid = parentZid;
        }
        public PhotoRequestInfo(int orgType, String zid, Type type, Size size, String parentZid, String schedulerToken)
        {
            this(orgType,zid, type, size, parentZid);
            this.schedulerToken = schedulerToken;
        }
        public String getZid()
        {
            return zid;
        }
        public PhotoRequestInfo setZid(String zid)
        {
            this.zid = zid;
            return this;
        }
        public Type getType()
        {
            return type;
        }
        public PhotoRequestInfo setType(Type type) {
            this.type = type;
            return this;
        }
        public Size getSize()
        {
            return size;
        }
        public PhotoRequestInfo setSize(Size size) {
            this.size = size;
            return this;
        }
        public int getOrgType()
        {
            return orgType;
        }
        public PhotoRequestInfo setOrgType(int orgType)
        {
            this.orgType = orgType;
            return this;
        }
        public String getParentZid() {
            return parentZid;
        }
        public PhotoRequestInfo setParentZid(String parentZid) {

            this.parentZid = parentZid;
            return this;
        }
        public boolean isAPI()
        {
            return isAPI;
        }
        public PhotoRequestInfo setAPI(boolean isAPI)
        {
            this.isAPI = isAPI;
            return this;
        }
        public boolean isNoData()
        {
            return noData;
        }
        public PhotoRequestInfo setNoData(boolean nodata)
        {
            this.noData = nodata;
            return this;
        }

        public String getSchedulerToken()
        {
            return schedulerToken;
        }

        public PhotoRequestInfo setSchedulerToken(String schedulerToken)
        {
            this.schedulerToken = schedulerToken;
            return this;
        }

        /**
         * Used in the FINE log lines of upload and download; isAPI, noData and schedulerToken are
         * not printed.
         */
        @Override
        public String toString() {
            StringBuilder sb=new StringBuilder("Photo Info. ");
            sb.append(" ZID : ").append(zid);
            sb.append(" Type : ").append(type);
            sb.append(" Size : ").append(size);
            sb.append(" SOT : ").append(orgType);
            sb.append(" ParentZID :").append(parentZid);
            return sb.toString();
        }

        /**
         * Maps a file type string to a Type: a value IAMUtil.isValid rejects gives USER, exactly
         * "org" gives ACCOUNT, and anything else goes through Type.get. Example: "group" gives
         * GROUP, while "ORG" gives USER because the "org" test is case-sensitive and Type has no
         * ORG constant. This is the reverse of getPhotoParams, which sends ACCOUNT as "org".
         */
        public static Type getFileType(String filetype) {
           if(!IAMUtil.isValid(filetype))
           {
               return Type.USER;
           }
            else if("org".equals(filetype))
            {
                return Type.ACCOUNT;
            }
            else
            {
                return Type.get(filetype);
            }
        }
    }

    
    /**
     * Checks whether the image in the given InputStream is within the allowed dimension, using the max height and max width.
     * @param streamCopy
     * @param maxAllowedHeight MaxHeight
     * @param maxAllowedWidth  MaxWidth
     * @return false if the image area is not positive or not below the allowed area, true otherwise.
     * @throws java.io.IOException
     */
    public static boolean isValidImageDimension(InputStream streamCopy, int maxAllowedHeight, int maxAllowedWidth) throws IOException
    {
        // Only the size header of the first image (getMinIndex) is read; setInput is called with
        // seekForwardOnly and ignoreMetadata both true. When no ImageIO reader recognises the
        // data, the dimension check is skipped and true is returned.
        ImageInputStream iis = ImageIO.createImageInputStream(streamCopy);
        ImageReader reader = null;
        try
        {
            Iterator iter = ImageIO.getImageReaders(iis);
            if(iter.hasNext())
            {
                reader = (ImageReader)iter.next();
                reader.setInput(iis, true, true);
                int hd = reader.getHeight( reader.getMinIndex());
                int wd = reader.getWidth(reader.getMinIndex());
                // Compares the area, not each side: with a 1000 by 1000 limit the bound is
                // 1,000,000 pixels, so a 2000 by 400 image (800,000) passes, while a 1000 by 1000
                // image is rejected because the test uses >=. A zero or negative area is also
                // rejected.
                if((wd*hd <= 0) || wd*hd >= maxAllowedHeight*maxAllowedWidth)
                {
                    LOGGER.log(Level.INFO, "Image dimension too big w*h: {0}",wd*hd);
                    return false;
                }
            }
            return true;
        }
        finally
        {
            // Runs even when reading the size throws, so the reader and image stream are released
            // on every path.
            if(reader != null)
            {
                reader.dispose();
            }
            if(iis != null)
            {
                iis.close();
            }
        }
    }

    /**
     * Builds the profile-server URL with short parameter names. Example: zid "55", GROUP,
     * THUMBNAIL gives "<server>/file?id=55&t=group&s=thumbnail". Unlike getPhotoParams, ACCOUNT is
     * written as "account", and "&t=" is still appended with an empty value when the type is null.
     */
    public static String getPhotoURL(PhotoRequestInfo info,boolean isSecure)
    {
        StringBuilder sb = new StringBuilder(getPhotoServerURL(isSecure));
        sb.append("/file?id=").append(info.getZid()).append("&t=");
        if(info.getType()!= null){
            sb.append(info.getType().name().toLowerCase());
        }
        if(info.getSize() != null){
            sb.append("&s=").append(info.getSize().name().toLowerCase());
        }
        if(info.getOrgType() != -1){
            sb.append("&ot=").append(info.getOrgType());
        }
        if(info.getParentZid() != null)
        {
            sb.append("&ParentZID=").append(info.getParentZid());
        }
        return sb.toString();
    }

    /**
     * Resolves the account id that owns the photo: null when the zid does not parse (getLong gives
     * -1), otherwise chosen by type. The type must not be null, because a switch on a null enum
     * throws NullPointerException, which the catch below does not handle.
     */
    public static String getZAID(PhotoRequestInfo info) throws ResourceException
    {
        String zid = info.getZid();
        long zidL = IAMUtil.getLong(zid);
        String parentZid = info.getParentZid();
        Type type = info.getType();

        if(zidL == -1){
            return null;
        }

        try {

            switch (type)
            {
                // An org account's own id is its zaid; groups and users are looked up and give
                // null when not found.
                case ACCOUNT:
                    return zid;
                case GROUP:
                    Group group = IAMProxy._getIAMInstance().getGroupAPI().getGroup(zidL);
                    return (group!=null?group.getZaid():null);
                case USER:
                    User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(info.getZid());
                    return (user!=null?user.getZaid():null);
                case APPACCOUNT:
                    // Without an org type, the zaid is looked up under the BCOrgType code;
                    // otherwise the app account is loaded and its ZOID is returned.
                    if(info.getOrgType() == -1)
                    {
                        LOGGER.log(Level.INFO,"Type Not passed by this service");
                        return String.valueOf(IAMProxy._getIAMInstance().getAppAccountAPI().getZaid(AccountsConstants.OrgType.BCOrgType.getType(), zidL));
                    }
                    
                    AppAccount aa = IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccount(info.getOrgType(), zidL);
                    
                    return (aa!=null?String.valueOf(aa.getZOID()):null);
                    
                case SERVICEORG:
                    //For service org there is no zaid mapping we simply return null
                    return null;
                case SAMLORG:
                    //For saml org type the parentZid will be same as zaid 
                    return parentZid;
                default:
                    return null;
            }
        }
        catch(ResourceException e){
            if(e instanceof IAMException)
            {
                 throw (IAMException)e;
            }
            else
            {
                throw new IAMException(IAMException.IAMErrorCode.Z101,e);
            }
        }
    }

    /**
     * Two steps: resolve the owning zaid, then fetch the photo record with it.
     */
    public static PhotoInfo getPhotoInfo(PhotoRequestInfo pri) throws Exception
    {
        return getPhotoInfo(getZAID(pri), pri);
    }

    public static PhotoInfo getPhotoInfo(String zaid, PhotoRequestInfo info) throws Exception
    {
        // A null zaid ends the lookup for every type except SERVICEORG, for which getZAID always
        // returns null; SERVICEORG instead needs an org type, and without one the result is also
        // null.
        if((zaid == null && info.getType() != Type.SERVICEORG) ||  (info.getType() == Type.SERVICEORG && info.getOrgType() == -1))
        {
                return null;
        }
        String zid = info.getZid();
        
        // USER has no case of its own and reaches the user-photo lookup after the switch.
        switch(info.getType())
        {
            case ACCOUNT:
                AccountsProto.Account.Logo logo = IAMProxy._getIAMInstance().getOrgAPI().getOrgAccountLogo(zaid);
                return PhotoInfo.getInstance(logo);
                
            case GROUP:
                AccountsProto.Account.Group.GroupLogo groupLogo = IAMProxy._getIAMInstance().getGroupAPI().getGroupLogo(zid);
                return PhotoInfo.getInstance(groupLogo);
                
            case APPACCOUNT:
                AccountsProto.Account.AppAccount.AppAccountLogo aal = IAMProxy._getIAMInstance().getAppAccountAPI().getAppAccountLogo(info.getOrgType(),zid);
                return PhotoInfo.getInstance(aal);

            case SERVICEORG:
                // Service-org logo info is keyed by org type and numeric zid; the zaid plays no
                // part here.
                VOMap<Object> voMap = IAMProxy._getIAMInstance().getServiceOrgAPI().getServiceOrgLogoInfo(info.getOrgType(), IAMUtil.getLong(zid)); 
                
                return PhotoInfo.getInstance(voMap);
            case SAMLORG:
                ServiceProviderLogo spAppLogo = IAMProxy._getIAMInstance().getAppAccountVOAPI().getServiceProviderLogo(info.getOrgType(), info.getParentZid(),zid);
                if(spAppLogo != null){
                    return PhotoInfo.getInstance(spAppLogo);
                }
        }
        // The user photo record is looked up by both the owning zaid and the user's zid.
        AccountsProto.Account.User.UserPhoto userPhoto = IAMProxy._getIAMInstance().getUserAPI().getUserLogo(zaid,zid);
        return PhotoInfo.getInstance(userPhoto);
    }

    /**
     * Uploads the photo described by the given request info.<br>
     *
     * @param info request info of the User/Group/Account whose photo is uploaded
     * @param photo Actual Image byte[]
     * @return true if the photo uploaded successfully.
     * @throws IAMException if the upload fails.
     */
    public static boolean uploadPhoto(PhotoRequestInfo info, byte[] photo) throws IAMException
    {
        DataOutputStream dstream = null;
        BufferedReader br = null;
        try {
            // These IllegalArgumentExceptions are caught by the generic handler below, so callers
            // receive them as IAMException Z101.
            if(info.getOrgType() == -1)
            {
                if(info.getType() == Type.SERVICEORG)
                {
                    throw new IllegalArgumentException("ServiceOrgType is must to upload ServiceOrg logo");
                }
                else if(info.getType() == Type.APPACCOUNT)
                {
                    throw new IllegalArgumentException("AppAccountType is must to upload AppAccount logo");
                }
            }
            boolean isSchedulerToken; //a valid scheduler token is used in place of the current request's ticket
            // The assignment inside the condition records whether the scheduler token is valid;
            // when neither it nor the current ticket is valid, the upload fails with P105 before
            // any connection is opened.
            if(!(isSchedulerToken = IAMUtil.isValid(info.getSchedulerToken())) && !IAMUtil.isValid(IAMUtil.getCurrentTicket()))
                throw new IAMException(IAMErrorCode.P105);

            // Example: zid "42", type USER, no size or org type gives
            // "<internal>/api/photoupload?API=true&ID=42&t=user" followed by "&" and the default
            // parameters.
            String urlStr = new StringBuilder(IAMProxy._internalServerURL()).append("/api/photoupload?").append(getPhotoParams(info)).toString();
            urlStr = urlStr + "&" + IAMPDU.getDefaultParams();
            
            URL url = new URL(urlStr);
            LOGGER.log(Level.FINE, "Uploading photo to URL : {0}, Photo Info : {1}", new Object[]{url, info});
            HttpURLConnection c = (HttpURLConnection)url.openConnection();
            c.setDoOutput(true);
            c.setDoInput(true);
            c.setUseCaches(false);
            c.setRequestMethod("POST");
            c.setConnectTimeout(IAMProxy.getConnectionTimeout());
            c.setRequestProperty("Connection", "Keep-Alive");

            String ticket = isSchedulerToken ? info.getSchedulerToken() : IAMUtil.getCurrentTicket();
            if(IAMUtil.isValid(ticket))
            {
                // The scheme is oauthtoken when a scheduler token is used or the current token
                // type is OAUTHTOKEN, and ticket otherwise; the header value is the fixed prefix,
                // the scheme, a space and the token.
                c.addRequestProperty("Authorization", new StringBuilder("Zoho-").append(!isSchedulerToken && (IAMUtil.TokenType.OAUTHTOKEN != IAMUtil.getCurrentTokenType()) ?  AuthHeader.Scheme.ticket : AuthHeader.Scheme.oauthtoken).append(" ").append(ticket).toString());
            }
            // The body is written by hand below, so the boundary named here must match the
            // literals written into the stream.
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=__BOUNDARY__");
            // Every upload carries this system signature header; the download connection does not
            // send it.
            c.setRequestProperty("ZS-SystemAuthorization","SystemAuth "+HTTPTransfererImpl.getISCSignature());
            // Client address, signed address and user agent are forwarded only when there is a
            // current servlet request.
            if (IAMUtil.getCurrentRequest()!=null) {
                c.addRequestProperty("X-Forwarded-For", IAMUtil.getCurrentRequest().getRemoteAddr());
                c.addRequestProperty("REMOTE_USER_IP", IAMUtil.getCurrentRequest().getRemoteAddr());
                c.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
                c.addRequestProperty("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
            }
            
            dstream = new DataOutputStream( c.getOutputStream());
                    
            dstream.writeBytes("--__BOUNDARY__\r\n");
            // A single form part named myfile with filename "<zid>.png" and octet-stream content
            // type, whatever the real image format; a null photo throws NullPointerException,
            // which ends as Z101.
            dstream.writeBytes("Content-Disposition: form-data; name=\"myfile\"; filename=\""+info.getZid() +".png"+"\"\r\nContent-Type:application/octet-stream\r\n\r\n");
            dstream.write(photo,0,photo.length);

            dstream.writeBytes("\r\n--__BOUNDARY__--\r\n\r\n");
            dstream.flush();
            // The request body must be complete and closed before getResponseCode is read below.
            dstream.close();

            c.connect();
            LOGGER.log(Level.FINE, "Response Code : {0}, Photo Info : {1}", new Object[]{c.getResponseCode(), info});
            // 201 means success, 413 maps to P104 and 403 to P105; any other status falls to the
            // body check below.
            if(c.getResponseCode() == HttpURLConnection.HTTP_CREATED){
                return true;
            }
            else if(c.getResponseCode() == HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE){
                throw new IAMException(IAMErrorCode.P104);
            }
            else if(c.getResponseCode() == HttpServletResponse.SC_FORBIDDEN){
                throw new IAMException(IAMErrorCode.P105);
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                // HttpURLConnection.getInputStream throws IOException for error statuses, so those
                // end as Z101; a 2xx reply has its body read.
                br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                String eachLine = br.readLine();
                // Reading stops at the end of the stream or at the first line IAMUtil.isValid
                // rejects, so only the leading lines are joined, without separators.
                while(IAMUtil.isValid(eachLine))
                {
                    sb.append(eachLine);
                    eachLine = br.readLine();
                }
                String response = sb.toString();
                LOGGER.log(Level.FINE, "Photo Response : {0}, Photo Info : {1}", new Object[]{response, info});
                if(!response.startsWith("SUCCESS:")){
                    // Example: "FAILURE:too large" gives P100 with "too large". A reply with no
                    // colon leaves split with a single element, so the index throws and the error
                    // ends as Z101.
                    throw new IAMException(IAMErrorCode.P100, response.split(":")[1]);
                }
            }
            return true;
        }catch(IAMException e){
            throw e;
        }
        catch(Exception e){
            throw new IAMException(IAMErrorCode.Z101,e);
        }
        finally {
            // On success the output stream is already closed; br is non-null only when the
            // response body was read.
            RESTUtil.safeClose(dstream);
            RESTUtil.safeClose(br);
        }
    }

    /**
     * Deletes the photo of an AppAccount.<br>
     *
     * @param zid of the AppAccount
     * @param zsaid of the AppAccount
     * @param type of the AppAccount Type
     * @return true if deletion is success else false
     * @throws ResourceException
     */
    public static boolean deletePhoto(String zid,String zsaid, Type type) throws ResourceException
    {
        // Only app accounts are handled. zsaid goes into the request as parentZid, but the
        // APPACCOUNT branch of getZAID reads only the org type, which stays -1 here, so the zaid
        // comes from the BCOrgType lookup.
        if ( type != Type.APPACCOUNT) {
           throw new UnsupportedOperationException(type+" not supported by this method");
        }
        String zaid = getZAID(new PhotoRequestInfo(zid, type, zsaid));
        
        if ( zaid != null) {
            // Returns the result of the DELETE on the logo URI; when no zaid is found, nothing is
            // sent and false is returned.
            return Accounts.getAppAccountLogoURI(zaid,zid).DELETE();
        }
        
        return false;
    }

    /**
     * Downloads the photo described by the given request info.<br>
     *
     * @param info request info of the User/Group/Account whose photo is downloaded.
     * @return Image byte[] data of the required file, null if the server returns no content.
     * @throws IAMException when IOExceptions occur on signaling.
     */
    public static byte[] downloadPhoto(PhotoRequestInfo info) throws IAMException
    {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        
        try {
            // This throws only when the zid is invalid and the type is null as well; an invalid
            // zid with a type is caught by the parse check that follows. Both
            // IllegalArgumentExceptions escape unwrapped, since only IOException is caught here.
            if(!IAMUtil.isValid(info.getZid()) && info.getType() == null)
            {
                throw new IllegalArgumentException("Invalid ZID and Type given");
            }
                   
            long zid = IAMUtil.getLong(info.getZid());
            if(zid == -1)
            {
                throw new IllegalArgumentException("Invalid ZID : " + info.getZid());
            }

            // Setup failures inside the helper, such as a SERVICEORG request without an org type,
            // already arrive as IAMException Z101.
            HttpURLConnection c = getDownloadPhotoConnection(info,false);
            if(c.getResponseCode() == HttpServletResponse.SC_NO_CONTENT)//checking the file's existence
                return null;
            
            is = c.getInputStream();
            baos = new ByteArrayOutputStream();
            int r;

            // Copies the body one byte at a time until end of stream; an error status makes
            // getInputStream throw, which is logged at WARNING and rethrown as Z101.
            while ((r = is.read()) != -1)
            {
                baos.write(r);
            }
            return baos.toByteArray();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING,null, ex);
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
        finally {
            RESTUtil.safeClose(is);
            RESTUtil.safeClose(baos);
        }
    }

    /**
     * Checks whether the photo described by the given request info exists or not.<br>
     *
     * @param info request info of the User/Group/Account whose photo is checked.
     * @return true if the photo exists, false otherwise.
     * @throws IAMException when IOExceptions occur on signaling.
     */
    public static boolean isPhotoExists(PhotoRequestInfo info) throws IAMException
    {
        try {
            if(!IAMUtil.isValid(info.getZid()) && info.getType() == null){
                throw new IllegalArgumentException("Invalid ZID and Type given");
            }
            long zid = IAMUtil.getLong(info.getZid());
            if(zid == -1){
                throw new IllegalArgumentException("Invalid ZID : " + info.getZid());
            }
            Size size = info.getSize();
            // For no size or the STAMP, THUMBNAIL, NORMAL and ORIGINAL sizes, existence is
            // answered by the IAM API for the type, with no HTTP call. With a null type this
            // switch throws NullPointerException, which is not caught here.
            if(size == null || size == Size.STAMP || size == Size.THUMBNAIL || size == Size.NORMAL || size == Size.ORIGINAL)
            {
                switch(info.getType())
                {
                    case ACCOUNT:
                        return IAMProxy._getIAMInstance().getOrgAPI().isOrgLogoExist(zid);
                    case GROUP:
                        return IAMProxy._getIAMInstance().getGroupAPI().isGroupLogoExists(zid);
                    case USER:
                        return IAMProxy._getIAMInstance().getUserAPI().isUserPhotoExist(zid);
                    case APPACCOUNT:
                        return IAMProxy._getIAMInstance().getAppAccountVOAPI().isAppAccountLogoExist(info.getOrgType(), zid);
                    case SERVICEORG:
                        return IAMProxy._getIAMInstance().getServiceOrgAPI().isServiceOrgLogoExist(info.getOrgType(), zid);
                    case SAMLORG:
                        return IAMProxy._getIAMInstance().getAppAccountVOAPI().getServiceProviderLogo(info.getOrgType(), info.getParentZid(),info.getZid()) != null;
                }
            }
            
            // Favicons of service orgs and app accounts have dedicated checks; every other
            // pairing, such as USER with MEDIUM or ACCOUNT with FAVICON, falls through to the HTTP
            // probe.
            if(info.getType() == Type.SERVICEORG && size == Size.FAVICON)
            {
            
                return IAMProxy._getIAMInstance().getServiceOrgAPI().isServiceOrgFaviconExist(info.getOrgType(), zid);
            }
            if(info.getType() == Type.APPACCOUNT && size == Size.FAVICON)
            {
            
                return IAMProxy._getIAMInstance().getAppAccountVOAPI().isAppAccountFaviconExist(info.getOrgType(), zid);
            }
            // Probes with nodata=true; only 200 counts as present, so 204 or any other status
            // returns false, and the connection is always disconnected.
            HttpURLConnection c = getDownloadPhotoConnection(info,true);
            try {
                if(c.getResponseCode() != HttpServletResponse.SC_OK){
                    return false;
                }
                return true;
            }
            finally {
                c.disconnect();
            }
        } catch (IOException ex) {
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
    }

    /**
     * Opens the connection used to download the photo, or only to check its existence when isExists is true.<br>
     */
    private static HttpURLConnection getDownloadPhotoConnection(PhotoRequestInfo info, boolean isExists) throws IAMException
    {
        try {
            // Thrown inside the try, so callers receive it as IAMException Z101.
            if(info.getType() == Type.SERVICEORG && info.getOrgType() == -1)
            {
                throw new IllegalArgumentException("ServiceOrgType is must to download ServiceOrg logo");
            }
            // Example: zid "77", USER, THUMBNAIL and isExists true give
            // "<internal>/static/file?API=true&ID=77&t=user&fs=thumbnail&nodata=true".
            StringBuilder urlSB = new StringBuilder(IAMProxy._internalServerURL()).append("/static/file?").append(getPhotoParams(info));
            if(isExists)
            {
                urlSB.append("&nodata=true");
            }
            URL u = new URL(urlSB.toString());
            LOGGER.log(Level.FINE, "Downloading photo from URL : {0}, Photo Info : {1}, isExists : {2}", new Object[]{u, info, isExists});
            HttpURLConnection c = (HttpURLConnection)u.openConnection();
            // Sent as a POST even though no body is written.
            c.setDoOutput(true);
            c.setDoInput(true);
            c.setUseCaches(false);
            c.setRequestMethod("POST");
            c.setConnectTimeout(IAMProxy.getConnectionTimeout());
            c.setRequestProperty("Connection", "Keep-Alive");
            // Downloads always use the ticket scheme with the current ticket; the scheduler token
            // and token type are not consulted, unlike in uploadPhoto.
            if(IAMUtil.isValid(IAMUtil.getCurrentTicket()))
            {
                c.addRequestProperty("Authorization", "Zoho-"+AuthHeader.Scheme.ticket+" "+IAMUtil.getCurrentTicket());
            }
            if (IAMUtil.getCurrentRequest()!=null) {
                c.addRequestProperty("X-Forwarded-For", IAMUtil.getCurrentRequest().getRemoteAddr());
                c.addRequestProperty("REMOTE_USER_IP", IAMUtil.getCurrentRequest().getRemoteAddr());
                c.addRequestProperty("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
                c.addRequestProperty("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
            }
            
            // The Object array is built before the call, so getResponseCode runs here whatever the
            // log level; this sends the request, so callers receive a connection whose status is
            // already known, and I/O failures become Z101.
            LOGGER.log(Level.FINE, "Response Code : {0}, Photo Info : {1}", new Object[]{c.getResponseCode(), info});
            
            return c;
        }
        catch(Exception ex)
        {
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
    }
    /**
     * Parameters shared by upload and download. Example: zid "42", ACCOUNT, NORMAL, org type -1
     * and no parent give "API=true&ID=42&t=org&fs=normal"; an org type adds "&pot=", and a parent
     * id adds "&ParentZID=".
     */
    private static String getPhotoParams(PhotoRequestInfo info)
    {
        StringBuilder params = new StringBuilder("API=true");
        params.append("&ID=").append(info.getZid());
        if(info.getOrgType() != -1)
        {
            params.append("&pot=").append(info.getOrgType());
        }
        if(info.getType() != null)
        {
            params.append("&t=").append(info.getType()==Type.ACCOUNT?"org":info.getType().name().toLowerCase());
        }
        if(info.getSize() != null)
        {
            params.append("&fs=").append(info.getSize().name().toLowerCase());
        }
        if(info.getParentZid() != null)
        {
            params.append("&ParentZID=").append(info.getParentZid());
        }
        return params.toString();
    }

    /**
     * Base of getPhotoURL, taken from the IAMProxy profile server setting.
     */
    public static String getPhotoServerURL(boolean secure) {
        return IAMProxy.getProfileServerURL();
    }
}
