/*
 * Holds an invitation email template: the body as bytes plus name, subject, sender and reply-to
 * addresses, read from a VO row. Both argument constructors pack their values into a map and hand
 * it to initialize, which decodes the body and fills the fields, the same path a stored row takes.
 * Only the constructor without a template ID then runs validateTemplate. DefaultTemplateKeys lists
 * the placeholder strings a template can use.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConfiguration;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class InvitationTemplate extends VO {
  private byte[] file = null;
  private String emailSubject = null;
  private String senderEmail = null;
  private String replyToEmail = null;
  private String templateName = null;
  private long templateID = -1L;
  
  /**
   * Each constant carries its literal placeholder, returned by getValue, such as
   * ${ztpl.ACCEPT_URL} for ACCEPT_URL.
   */
  public enum DefaultTemplateKeys {
    
    EXPIRY_DAYS("${ztpl.EXPIRY_DAYS}"),
    ACCEPT_URL("${ztpl.ACCEPT_URL}"),
    EMAIL_ID("${ztpl.EMAIL_ID}"),
    FIRST_NAME("${ztpl.FIRST_NAME}"),
    LAST_NAME("${ztpl.LAST_NAME}"),
    SUPPORT_EMAIL("${ztpl.SUPPORT_EMAIL}"),
    ACCOUNT_NAME("${ztpl.ACCOUNT_NAME}"),
    ADMIN_EMAIL_ID("${ztpl.ADMIN_EMAIL_ID}"),
    ADMIN_FULL_NAME("${ztpl.ADMIN_FULL_NAME}");
    
    String tplKeyName;
    
    DefaultTemplateKeys(String tplKeyName){
      this.tplKeyName = tplKeyName;
    }
    
    public String getValue() {
      return this.tplKeyName;
    }
  }
  
  public InvitationTemplate() {}
  
  /**
   * Validates only after the other constructor has filled the fields, since validateTemplate reads
   * them through the getters; the template ID is set to -1.
   */
  public InvitationTemplate(String templateName, String senderEmail, String replyToEmail, String emailSubject, byte[] templateFile) throws IAMException{
    this(-1L, templateName, senderEmail, replyToEmail, emailSubject, templateFile);
    validateTemplate();
  }
  
  /**
   * Runs no validation; the map is passed to initialize, which ends by calling super.initialize on
   * it.
   */
  public InvitationTemplate(long templateID, String templateName, String senderEmail, String replyToEmail, String emailSubject, byte[] templateFile) throws IAMException{
    Map<String, Object> temp = new HashMap<>(5);
    temp.put("TEMPLATE_ID", templateID);
    temp.put("TEMPLATE_NAME", templateName);
    temp.put("SENDER_EMAIL_ID", senderEmail);
    temp.put("REPLY_TO_EMAIL_ID", replyToEmail);
    temp.put("EMAIL_SUBJECT", emailSubject);
    temp.put("TEMPLATE_FILE", templateFile);
    
    initialize(temp);
  }
  
  /**
   * TEMPLATE_FILE may hold raw bytes, used as they are, or a String, which goes through
   * XMLData.S2B; any other type fails the String cast.
   */
  @Override
  public void initialize(Map<String,Object> row) {
    Object fileObj = row.get("TEMPLATE_FILE");
    if (fileObj instanceof byte[]) {
      this.file = (byte[]) fileObj;
    } else {
      this.file = XMLData.S2B((String)fileObj);
    }
    this.templateName = (String)row.get("TEMPLATE_NAME");
    this.templateID = getLong(row, "TEMPLATE_ID", -1L);
    this.emailSubject = (String)row.get("EMAIL_SUBJECT");
    this.senderEmail = (String)row.get("SENDER_EMAIL_ID");
    this.replyToEmail = (String)row.get("REPLY_TO_EMAIL_ID");
    super.initialize(row);
  }
  
  public byte[] getFile() {
    return this.file;
  }
  
  /**
   * Decodes the stored bytes with the given charset; the file must be non-null, or the String
   * constructor throws NullPointerException.
   */
  public String getFileAsString(Charset charSet) {
    return new String(this.file, charSet);
  }
  
  public String getFileAsString() {
    return getFileAsString(StandardCharsets.UTF_8);
  }
  
  public String getEmailSubject() {
    return this.emailSubject;
  }
  
  public String getSenderEmail() {
    return this.senderEmail;
  }
  
  public String getReplyToEmail() {
    return this.replyToEmail;
  }
  
  public long getTemplateID() {
    return this.templateID;
  }
  
  public String getTemplateName() {
    return this.templateName;
  }
  
  /**
   * Checks run in a fixed order and the first failure throws its own code. Sender and reply-to are
   * checked only when present, and subject and name must pass IAMUtil.isValid. The file must exist
   * and be no larger than the configured maximum; a size equal to the limit passes.
   */
  public void validateTemplate() throws IAMException {
    if ((getSenderEmail() != null)
        && !IAMUtil.isValidEmailId(getSenderEmail())) {
      throw new IAMException(IAMException.IAMErrorCode.TPL003);
    }
    
    if ((getReplyToEmail() != null)
        && !IAMUtil.isValidEmailId(getReplyToEmail())) {
      throw new IAMException(IAMException.IAMErrorCode.TPL004);
    }
    
    if (!IAMUtil.isValid(getEmailSubject())) {
      throw new IAMException(IAMException.IAMErrorCode.TPL005);
    }
    
    if (!IAMUtil.isValid(getTemplateName())) {
      throw new IAMException(IAMException.IAMErrorCode.TPL006);
    }
    
    if (getFile() == null) {
      throw new IAMException(IAMException.IAMErrorCode.TPL007);
    } else if (getFile().length > AccountsConfiguration.INVITATION_TEMPLATE_MAX_SIZE
        .toIntValue()) {
      throw new IAMException(IAMException.IAMErrorCode.TPL008);
    }
  }
  
}
