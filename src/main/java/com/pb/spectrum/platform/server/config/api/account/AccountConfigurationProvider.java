/*
 * Declares the account operations that other nodes call remotely. The RemoteManager annotation
 * binds them to the accountConfigurationManager bean in the PlatformConfiguration context on
 * configuration nodes, sent point to point with async off, so each caller waits for the reply.
 */
package com.pb.spectrum.platform.server.config.api.account;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.Collection;

/**
 * The AccountConfigurationProvider is a remoting interface which provides access to the account configuration
 * provider for all apps.
 */
@RemoteManager(
	    contextName = "PlatformConfiguration",
	    beanName = "accountConfigurationManager",
	    nodeType = NodeFilter.Configuration,
	    destinationType = MessageType.PointToPoint,
	    async = false
	    )
public interface AccountConfigurationProvider {
    public UserAccount getAccount(String accountName) throws AccountConfigurationException;

    public void updateAccount(UserAccount account) throws AccountConfigurationException;
    
    public Collection<UserAccount> getAccounts() throws AccountConfigurationException;
    
    /**
     * Changes a password by login name, without passing a whole UserAccount through updateAccount.
     */
    public void changePassword(String loginName, String password) throws AccountConfigurationException;
}
