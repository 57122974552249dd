/*
 * Converts AccountMember and AppAccount objects into their AccountsProto message forms. Numeric
 * ids are written as strings. Each converter returns null for a null input or for an id of -1L.
 */
package com.zoho.accounts;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;

public class DepAppAccountUtil {

	
	/**
	 * The member's role and status fill the proto's role and active fields. Its parent carries the
	 * app account id and the org type, which is stored as the sub-service type.
	 */
	public static AccountsProto.Account.AppAccount.AppAccountService.AccountMember toProtoAccountMember(AccountMember member) {
		if (member != null && member.getZUID() != -1L) {
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder bldr = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
			bldr.setZid(String.valueOf(member.getZUID()));
			bldr.setZarid(member.getUserRole());
			bldr.setIsActive(member.getUserStatus());
			bldr.setParent(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Parent.newBuilder()
					.setZaaid(String.valueOf(member.getZAAID()))
					.setSubServiceType(member.getOrgType()).build());
			return bldr.build();
		}
		return null;
	}

	public static AccountsProto.Account.AppAccount toProtoAppAccount(AppAccount appAcc) {
		if (appAcc != null && appAcc.getZAAID() != -1L) {
			// The top-level message and its single service entry receive the same description,
			// status, environment, exposure, parent and directory ids, and creator. The account's
			// org type becomes serviceType at the top level and subServiceType in the service
			// entry.
			AccountsProto.Account.AppAccount.Builder bldr = AccountsProto.Account.AppAccount.newBuilder();
			bldr.setZaaid(String.valueOf(appAcc.getZAAID()));
			bldr.setScreenName(appAcc.getScreenName());
			bldr.setDescription(appAcc.getDescription());
			bldr.setDisplayName(appAcc.getOrgName());
			bldr.setAccountStatus(appAcc.getAccountStatus());
			bldr.setEnvironment(appAcc.getEnvironment());
			bldr.setServiceType(appAcc.getOrgType());
			bldr.setIsExposed(appAcc.isExposed());
			bldr.setParentOrgType(appAcc.getParentOrgType());
			bldr.setParentZaaid(String.valueOf(appAcc.getParentZaaid()));
			bldr.setDirectoryZaaid(String.valueOf(appAcc.getDirectoryZaaid()));
			bldr.setZuid(String.valueOf(appAcc.getCreatedBy()));

			AccountsProto.Account.AppAccount.AppAccountService.Builder serVBuilder = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
			serVBuilder.setDescription(appAcc.getDescription());
			serVBuilder.setAccountStatus(appAcc.getAccountStatus());
			serVBuilder.setEnvironment(appAcc.getEnvironment());
			serVBuilder.setSubServiceType(appAcc.getOrgType());
			serVBuilder.setIsExposed(appAcc.isExposed());
			serVBuilder.setParentOrgType(appAcc.getParentOrgType());
			serVBuilder.setParentZaaid(String.valueOf(appAcc.getParentZaaid()));
			serVBuilder.setDirectoryZaaid(String.valueOf(appAcc.getDirectoryZaaid()));
			serVBuilder.setZuid(String.valueOf(appAcc.getCreatedBy()));
			// The service's parent takes zaid from getZOID converted to a string, and zaaid from
			// getZaaid passed as is, unlike the String.valueOf(getZAAID()) used above.
			serVBuilder.setParent(
					AccountsProto.Account.AppAccount.AppAccountService.Parent.newBuilder()
					.setZaid(String.valueOf(appAcc.getZOID()))
					.setZaaid(appAcc.getZaaid())
					.build());

			bldr.addAppAccountService(serVBuilder.build());
			// The top-level parent carries only the zaid taken from getZOID.
			bldr.setParent(AccountsProto.Account.AppAccount.Parent.newBuilder()
					.setZaid(String.valueOf(appAcc.getZOID()))
					.build());

			return bldr.build();

		}
		return null;
	}
	
	
}
