package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.URI;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

/**
 * Wraps calls to the Accounts REST resources, carrying one auth-token header per instance.
 */
public final class AccountsAgent
{
	/**
	 * Agents are cached by auth token alone, so the domain passed with a later call for the same
	 * token is not used.
	 */
	private static Map<String, AccountsAgent> instances = new HashMap(100);

	public AuthHeader authHeader;

	private static final Logger LOGGER = Logger.getLogger(AccountsAgent.class.getName());

	public enum AddressType
	{
		WORK, RESIDENTIAL_CURRENT, RESIDENTIAL_PERMANENT
	}

	/**
	 * int role is for creating hierarchy
	 */
	public enum UserRole {
		/**
		 * addClientUser sets CLIENT's number as the new user's role.
		 */
		CLIENT(10),
		SUPERADMIN(1),
		ADMIN(2),
		MODERATOR(3),
		USER(4);

		public int role = -1;
		UserRole(int role) {
			this.role = role;
		}
	}

	private AccountsAgent(String authToken, String domain)
	{
		// Calls that set this header on their URI authenticate with this token and domain.
		authHeader = new AuthHeader().setScheme(AuthHeader.Scheme.authtoken).setAuthtoken(authToken, domain);
	}

	/**
	 * Creates an agent on the first call for a token and returns the cached one after that.
	 */
	public static synchronized AccountsAgent getInstance(String authtoken, String domain)
	{
		if (!instances.containsKey(authtoken))
		{
			instances.put(authtoken, new AccountsAgent(authtoken, domain));
		}

		return instances.get(authtoken);
	}

	/**
	 * Returns null for null input, an unknown user, or any failure; failures are logged at SEVERE.
	 */
	public String getZuid(String userNameorEmail)
	{
		try
		{
			if (userNameorEmail == null)
				return null;

			// Input containing '@' is looked up as an email, anything else as a screen name.
			String resource = userNameorEmail.contains("@") ? Accounts.RESOURCE.USEREMAIL.table() : Accounts.RESOURCE
			                .SCREENNAME.table();

			// The same value filters both the account level and the user level of the path.
			URI uri = Accounts.setPath(new Object[] { Accounts.RESOURCE.ACCOUNT.table() + "." + resource, userNameorEmail,
			                Accounts.RESOURCE.USER.table() + "." + resource, userNameorEmail });

			// typecasting the messageobject to get the specific message in collection
			AccountsProto.Account.User user = (AccountsProto.Account.User) (Object) uri.GET();

			if (user == null)
				return null;

			return user.getZuid();
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns null on any failure, and nothing is logged.
	 */
	public AccountsProto.Account getOrganization(String domainName)
    {
		try
		{
			AccountsProto.Account account = (AccountsProto.Account) (Object) Accounts.setPath(new Object[] { Accounts.RESOURCE.ACCOUNT
			                .table() + "." + Accounts.RESOURCE.DOMAIN.table(), domainName }).GET();
			return account;
		}
		catch (Exception e)
		{
			return null;
		}
    }

	public AccountsProto.Account createPortal(String portalName, AccountsProto.Account.User user, HttpServletResponse response)
	throws Exception
	{
		// The portal name becomes the primary domain, an enabled auth domain and the account name.
		AccountsProto.Account.Domain domain = AccountsProto.Account.Domain.newBuilder().setDomain(portalName).setIsPrimary(1).build();
		
		//adding an enabled authdomain for the portal
		AccountsProto.Account.AuthDomain authDomain = 
			AccountsProto.Account.AuthDomain.newBuilder()
				.setDomainName(portalName)
				.setIsEnabled(true)
			.build();
		
		AccountsProto.Account account = AccountsProto.Account.newBuilder().setAccountName(portalName).setAccountType("ORG").addUser(user)
		                .addDomain(domain).addAuthDomain(authDomain).build();

		Accounts.AccountURI accountURI = Accounts.getAccountURI().POST(account);

		// POST returns the URI of the new account; reading it back returns the stored account
		// rather than the built one.
		account = accountURI.setAuthHeader(authHeader).GET();

		return account;
	}

	public AccountsProto.Account createOrganization(String orgName, String domainName)
	throws Exception
	{
		AccountsProto.Account.Builder orgBuilder = AccountsProto.Account.newBuilder();

		// domain name is stored as organization's domain in the Account resource
		if(domainName != null)
        {
			orgBuilder.addDomain(AccountsProto.Account.Domain.newBuilder().setDomain(domainName).build());
        }

		// A null name still gets a placeholder account name.
		orgBuilder.setAccountName( orgName == null ? "Change it" : orgName );

		Accounts.AccountURI uri = Accounts.getAccountURI().setAuthHeader(authHeader).POST(orgBuilder.build());

		return uri.GET();
	}

	/**
	 * A null zuids array creates a group with no members.
	 */
	public AccountsProto.Account.Group createGroup(String zaid,String groupScreenName,String[] zuids)
    throws Exception
    {
    	AccountsProto.Account.Group.Builder gb = AccountsProto.Account.Group.newBuilder().setGroupName(groupScreenName);
    
    	if( zuids != null )
        {
        	for( String zuid : zuids )
            {
            	gb.addGroupMember(AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).build());
            }
        }
    
    	AccountsProto.Account.Group g = gb.build();
    
    	return Accounts.getGroupURI(zaid).POST(g).GET();
    }

	public AccountsProto.Account.AppAccount createApplicationAccount(String zaid, String appName, String screenName,
	                String description, String ownerZuid, String roleZarid, int type)
	throws Exception
	{
		AccountsProto.Account.AppAccount.Builder aab = AccountsProto.Account.AppAccount.newBuilder().setAppName(appName)
		                .setDescription(description).setServiceType(type);

		//setting appaccount screen name
		if(screenName != null)
        {
			aab.setScreenName(screenName);
        }

		//setting appservice and appaccountmember details
		if(ownerZuid != null)
        {
			aab.setZuid(ownerZuid);
	        
			aab.addAppAccountService(
					AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
					.setAppName(appName)
					.addAccountMember(
							AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder()
							.setZid(ownerZuid)
							.setZidType("user")
							.addAccountMemberRole(
									AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder()
									.setZarid(roleZarid))
							.build()));
        }

		Accounts.AppAccountURI uri = Accounts.getAppAccountURI(zaid);

		uri = uri.setAuthHeader(authHeader).POST(aab.build());

		return uri.GET();
	}

	/**
	 * Stops at the first user that throws; users added before it stay added and keep their role.
	 */
	public void addUsersUsingZuid(String zaid,String zaaid,String[] zuidArray,String zarid)
    throws Exception
    {
    	for( String zuid : zuidArray )
        {
    		addUserUsingZuid( zaid,zaaid,zuid,zarid );
        }
    }

	/**
	 * Uses the user already in the account if there is one. Otherwise it finds the user globally,
	 * copies it into the account and reads it back. Throws U101 if neither lookup finds the user.
	 * A role is assigned only after a user is found.
	 */
	public AccountsProto.Account.User addUserUsingZuid(String zaid,String zaaid,String zuid,String zarid)
    throws Exception
    {
		AccountsProto.Account.User user = (AccountsProto.Account.User) (Object) Accounts.getUserURI(zaid, zuid)
               .addSubResource(Accounts.RESOURCE.USEREMAIL.table())
               .setAuthHeader(authHeader).GET();

		if( user == null )
        {
			user = (AccountsProto.Account.User) (Object) Accounts.setPath(new Object[] {
					Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.USER.table(), zuid, Accounts.RESOURCE.USER.table(), zuid })
	                .addSubResource(Accounts.RESOURCE.USEREMAIL.table())
					.setAuthHeader(authHeader).GET();
			if( user != null )
            {
				Accounts.getUserURI(zaid)
		            .setAuthHeader(authHeader)
		            .POST(user);
				
				// Read back under the account so the returned user is the account's copy,
				// including its emails.
				user = (AccountsProto.Account.User) (Object) Accounts.getUserURI(zaid, user.getZuid())
			               .addSubResource(Accounts.RESOURCE.USEREMAIL.table())
			               .setAuthHeader(authHeader).GET();
            }
        }
        
        if( user == null )
        {
        	throw new IAMException(IAMException.IAMErrorCode.U101, "No such user " + zuid);
        }

        assignRole(zaid, zaaid, user.getZuid(), zarid);

		return user;
    }

	/**
	 * Stops at the first failing name; earlier users stay added.
	 */
	public void addUsers(String zaid,String zaaid,String[] userNameorEmailArray,String zarid)
    throws Exception
    {
    	for( String userNameorEmail : userNameorEmailArray )
        {
    		addUser( zaid,zaaid,userNameorEmail,zarid );
        }
    }

	/**
	 * Tries three sources in turn: the user in this account, then the global user (copied into the
	 * account), then a newly created user. A null name throws before any call is made.
	 */
	public AccountsProto.Account.User addUser(String zaid,String zaaid,String userNameOrEmail,String zarid)
    throws Exception
    {
		String resource = userNameOrEmail.contains("@") ? Accounts.RESOURCE.USEREMAIL.table() : Accounts.RESOURCE
				.SCREENNAME.table();

		AccountsProto.Account.User user = (AccountsProto.Account.User) (Object) Accounts
		                .setPath(new Object[] { Accounts.RESOURCE.ACCOUNT.table(), zaid,
		                                Accounts.RESOURCE.USER.table() + "." + resource, userNameOrEmail })
		                .addSubResource(Accounts.RESOURCE.PASSWORD.table()).setAuthHeader(authHeader).GET();

		if (user == null)
		{
			user = (AccountsProto.Account.User) (Object) Accounts
			                .setPath(new Object[] { Accounts.RESOURCE.ACCOUNT.table() + "." + resource, userNameOrEmail,
			                                Accounts.RESOURCE.USER.table() + "." + resource, userNameOrEmail })
			                .setAuthHeader(authHeader).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).GET();

			if (user != null)
			{
				user = Accounts.getUserURI(zaid).POST(user).GET();
			}
		}
		if (user == null)
		{
			AccountsProto.Account.User.Builder ub = AccountsProto.Account.User.newBuilder();
			int eIdx = userNameOrEmail.indexOf('@');
			// Only an '@' after the first character counts as an email here. A name like "@abc" is
			// looked up as an email above but created with a screen name.
			if (eIdx > 0)
			{
				String tmpName = userNameOrEmail.substring(0, eIdx);
				ub.setFirstName(tmpName).setDisplayName(tmpName)
                        .addUserEmail(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(userNameOrEmail).build());
			}
			else {
                ub.setFirstName(userNameOrEmail).setDisplayName(userNameOrEmail)
                        .addScreenName(AccountsProto.Account.User.ScreenName.newBuilder()
                                .setScreenName(userNameOrEmail).setIsLoginName(true)
                                .build());
            }
			
			Accounts.UserURI uri = Accounts.getUserURI(zaid);
	
			uri = uri.setAuthHeader(authHeader).POST(ub.build());
	
			user = uri.GET();
		}

	    this.assignRole(zaid, zaaid, user.getZuid(), zarid);

        return user;
    }

    public AccountsProto.Account.User[] getUserList(String zaid,int from,int to)
	    throws Exception
    {
		return Accounts.getUserURI( zaid ).addSubResource(Accounts.RESOURCE.USEREMAIL.table())
                .addSubResource( Accounts.RESOURCE.SCREENNAME.table())
		        .getQueryString().setLimit(from,to).build().setAuthHeader(authHeader).GETS();
    }

	/**
	 * Lists every group with its members once, then fetches any requested id missing from the list
	 * on its own. Results are keyed by the requested id, and a repeated id keeps one entry.
	 */
	public Map<String, AccountsProto.Account.Group> getGroupList(String zaid, String[] zgids)
	throws Exception
	{
		AccountsProto.Account.Group[] groups = Accounts.getGroupURI(zaid).addSubResource(Accounts.RESOURCE.GROUPMEMBER.table()).setAuthHeader(authHeader).GETS();
		Map<String, AccountsProto.Account.Group> groupMap = new HashMap(groups.length);
		for (AccountsProto.Account.Group group : groups) {
			groupMap.put(group.getZgid(), group);
		}
		Map<String, AccountsProto.Account.Group> returnMap = new HashMap(zgids.length);
		for(String zgid : zgids)
		{
			AccountsProto.Account.Group group = groupMap.get(zgid);
			// not in the listed groups, fetch it individually
			if( group == null )
            {
				group = Accounts.getGroupURI(zaid, zgid).GET();
            }
			returnMap.put(zgid, group);
		}
		return returnMap;
	}

	/**
	 * Same pattern as getGroupList, for users with their emails and screen names.
	 */
	public Map<String, AccountsProto.Account.User> getUserList(String zaid, String[] zuids)
	throws Exception
	{
		AccountsProto.Account.User[] users = Accounts.getUserURI(zaid)
				.addSubResource( Accounts.RESOURCE.USEREMAIL.table())
                .addSubResource(Accounts.RESOURCE.SCREENNAME.table())
                .setAuthHeader(authHeader).GETS();
		Map<String, AccountsProto.Account.User> usersMap = new HashMap(users.length);
		for (AccountsProto.Account.User user : users) {
			usersMap.put(user.getZuid(), user);
		}
		Map<String, AccountsProto.Account.User> returnMap = new HashMap(zuids.length);
		for(String zuid : zuids)
		{
			AccountsProto.Account.User user = usersMap.get(zuid);
			if( user == null )
            {
				user = Accounts.getUserURI(zaid, zuid).setAuthHeader(authHeader).GET();
            }
			returnMap.put(zuid, user);
		}
		return returnMap;
	}

    /**
     * Always returns true; a failure surfaces only as an exception. The member is posted as an
     * active user holding the single given role.
     */
    public boolean assignRole(String zaid,String zaaid,String zuid,String zarid)
    throws Exception
    {
        // The "_@DOUBLE_SLASH@" segment is passed through unchanged.
        Accounts.getAccountMemberURI(zaid,zaaid,"_@DOUBLE_SLASH@").setAuthHeader(authHeader)
                .POST(
                        com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder()
                                .setIsActive(1)
                                .setZid(zuid)
                                .setZidType("user")
                                .addAccountMemberRole(
                                        com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder()
                                                .setZarid(zarid)
                                ).build());
        return true;
    }

    public boolean enableUser(String zaid,String zaaid,String zuid)
    throws Exception
    {
        // Status 1 marks the member active.
        return changeUserStatus(zaid, zaaid, zuid, 1);
    }

    public boolean disableUser(String zaid,String zaaid,String zuid)
    throws Exception
    {
        // Status 0 marks the member inactive.
        return changeUserStatus(zaid,zaaid,zuid,0);
    }

    public boolean changeUserStatus(String zaid,String zaaid,String zuid,int status)
    throws Exception
    {
        // Only isActive is sent, so the member's roles are left as they are.
        Accounts.getAccountMemberURI(zaid,zaaid,"_@DOUBLE_SLASH@",zuid).POST(
                com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember
                        .newBuilder().setIsActive(status).build());
        return true;
    }

    public boolean removeUser(String zaid,String zuid)
	    throws Exception
    {
		return Accounts.getUserURI( zaid , zuid )
                .setAuthHeader(authHeader)
                .DELETE();
    }

    public AccountsProto.Account.User[] getUsers(String zaid,int startIndex,int limit)
    throws Exception
    {
    	Accounts.UserURI uri = Accounts.getUserURI( zaid )
                .getQueryString()
                .setLimit( startIndex, limit )
                .build();

    	return uri.setAuthHeader(authHeader).GETS();
    }

	/**
	 * It computes displayname of the given user out of the given UserObj
	 *
	 * @return displayName
	 */
	public static String computeDisplayName(AccountsProto.Account.User user)
	{
		if( user == null )
        {
			return null;
        }

		String dName = user.getDisplayName();

		//if dname is null, computing the displayname
		if( dName == null || dName.isEmpty() )
		{
			// trying displayName with firstname
			dName = user.getFirstName();
		}
		if( dName == null || dName.isEmpty() )
		{
			//if dName is still null, trying with screenName. To be safe, firstScreenName is fetched
			if (user.getScreenNameCount() > 0) {
                dName = user.getScreenName(0).getScreenName();
            }
		}
		if( dName == null || dName.isEmpty() )
		{
			//if still null, trying with the local part of the first emailId
			if (user.getUserEmailCount() > 0) {
                dName = user.getUserEmail(0).getEmailId()
                        .substring(0, user.getUserEmail(0).getEmailId().indexOf('@'));
            }
		}
		
		return dName;
	}
		
	/**
	 * Add user to the given portal, And assign the role to the user in the app
	 * 
	 * @param zaid
	 * @param zaaid
	 * @param authDomainName
	 * @param userNameOrEmail UserName/emailId of the user
	 * @param sendOneTimePassword <code>true</code> will flag to send one time password. Otherwise, no password for the user
	 * @return created user with the role in the app
	 * @throws Exception
	 */
	public AccountsProto.Account.User addClientUser(String zaid, String zaaid
											, String authDomainName, String userNameOrEmail
											, boolean sendOneTimePassword)
	throws Exception
	{
		// No password hash and no role id are passed; a one-time password is sent only if
		// requested.
		return addClientUser(zaid, zaaid
				, authDomainName, userNameOrEmail
				, null, null
				, sendOneTimePassword);
	}
	
	/**
	 * Add user to the given portal, And assign the role to the user in the app
	 * 
	 * @param zaid
	 * @param zaaid
	 * @param authDomainName
	 * @param userNameOrEmail UserName/emailId of the user
	 * @param passwordHash password set for the new user
	 * @param zarid role zarid assigned for the new user
	 * @return created user with the role in the app
	 * @throws Exception
	 */
	public AccountsProto.Account.User addClientUser(String zaid, String zaaid
											, String authDomainName, String userNameOrEmail
											, String passwordHash, String zarid)
	throws Exception
	{
		// The one-time password flag is off, so a null hash leaves the user without a password.
		return addClientUser(zaid, zaaid
							, authDomainName, userNameOrEmail
							, passwordHash, zarid
							, false);
	}
	
	/**
	 * Add user to the given portal, And assign the role to the user in the app
	 * 
	 * @param zaid
	 * @param zaaid
	 * @param authDomainName
	 * @param userNameOrEmail UserName/emailId of the user
	 * @param passwordHash password set for the new user
	 * @param zarid role zarid assigned for the new user
	 * @param sendOneTimePassword true will flag to send one time password. Otherwise, no password for the user
	 * @return created user with the role in the app
	 * @throws Exception
	 */
	public AccountsProto.Account.User addClientUser(String zaid, String zaaid
			, String authDomainName, String userNameOrEmail
			, String passwordHash, String zarid
			, boolean sendOneTimePassword)
    throws Exception
    {
        // Null input returns null before any remote call. The user is created as CLIENT, read
        // back, added to the auth domain and then given the role if a role id is passed, and this order is required
        // because the later steps need the created zuid. A failure partway leaves the earlier
        // steps in place.
        if(userNameOrEmail == null) return null;

    	// Build user object
    	AccountsProto.Account.User.Builder user = AccountsProto.Account.User.newBuilder();
    	
    	// If userNameOrEmail is email
        if(userNameOrEmail.contains("@")) {
        	// Set first name as userNameOrEmail->Username
            user.setFirstName(userNameOrEmail.split("@")[0]);
            user.addUserEmail(AccountsProto.Account.User.UserEmail
                    .newBuilder()
                    .setEmailId(userNameOrEmail)
                    .setIsPrimary(true)
                    .build());
        }
        // If userNameOrEmail is username
        else 
        {
        	// Set first name as userNameOrEmail
            user.setFirstName(userNameOrEmail);
            // Username is the primary screen name of the user
            user.addScreenName(AccountsProto.Account.User.ScreenName.newBuilder()
        			.setScreenName(userNameOrEmail).setIsLoginName(true)
        			.build());
        }
        
        // A password hash takes precedence over the one-time-password flag.
        if (passwordHash != null) {
        	// Set password
        	user.setPassword(AccountsProto.Account.User.Password
        					.newBuilder().setPassword(passwordHash)
        					.build());
        }
        else if(sendOneTimePassword) {
        	// Send 'one time password' to user
        	user.setPassword(AccountsProto.Account.User.Password
        					.newBuilder().setIsOneTimePassword(true)
        					.build());
        }
        
        // Set user as client
        user.setUserRole(UserRole.CLIENT.role);
        
        // Create user as client
        Accounts.UserURI userUri =  Accounts.getUserURI(zaid).POST(user.build());
         
        // Fetch the created user using the above uri
        AccountsProto.Account.User createdUser = userUri.GET();

        // Build userdomain object to add the user to the portal
        AccountsProto.Account.AuthDomain.UserDomain userDomain 
        	= AccountsProto.Account.AuthDomain.UserDomain.newBuilder()
        									.setZuid(createdUser.getZuid())
        									.build();
        // Add user to portal
        Accounts.getUserDomainURI(zaid, authDomainName).POST(userDomain);

        // Assign role to the user
		if (zarid != null) this.assignRole(zaid, zaaid, createdUser.getZuid(), zarid);
		
		return createdUser;
    }
}
