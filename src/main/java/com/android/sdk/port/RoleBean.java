/*
 * Plain holder for a role's id and name and its server's id and name. SDKPay.createRole fills only
 * roleId, and Plugin.submitRoleInfo sends all four fields to the HY server.
 */
package com.android.sdk.port;

/**
 * 角色信息
 */
public class RoleBean {
	private String roleId;
	private String roleName;
	private String serverId;
	private String serverName;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
