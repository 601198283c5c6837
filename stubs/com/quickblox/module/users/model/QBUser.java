// Stand-in for QuickBlox's QBUser (a sign-in service).
package com.quickblox.module.users.model;

/**
 * Only id, login and password, unlike QuickBlox's QBUser.
 */
public class QBUser {

	private Integer id;
	private String login;
	private String password;

	public QBUser() {}

	public QBUser(String login, String password) {
		this.login = login;
		this.password = password;
	}

	public Integer getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getLogin() { return login; }
	public void setLogin(String login) { this.login = login; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
}
