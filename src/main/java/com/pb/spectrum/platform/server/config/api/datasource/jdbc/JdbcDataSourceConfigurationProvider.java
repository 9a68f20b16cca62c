/*
 * Declares the remote contract for JDBC data source settings, published under the bean name
 * jdbcDataSourceConfigurationManager. It covers reading connections by name or as a list, a
 * maximum item count, and looking up, deploying, undeploying and listing drivers.
 */
package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.List;

@RemoteManager(contextName="PlatformConfiguration",
        beanName="jdbcDataSourceConfigurationManager",
        nodeType= NodeFilter.Configuration,
        destinationType= MessageType.PointToPoint, async=false)
public interface JdbcDataSourceConfigurationProvider {

    /**
     * Fields declared in an interface are implicitly public, static and final, so these two are
     * shared constants rather than per-provider state.
     */
    static final int DEFAULT_MAX_ITEMS = 2000;
    static final String DEFAULT_PORT_OPTION_KEY_NAME = "port";

    public DataSourceConnection getConnectionByName(String name) throws DataSourceConfigurationException;

    public List<DataSourceConnection> listConnections();

    public int getMaxItems();

    public DataSourceDriver getDriverByName(String driverName) throws DataSourceConfigurationException;

    public void deployDriver(DataSourceDriver driver);

    public void undeployDriver(String driverName);

    public List<DataSourceDriver> listDataSourceDrivers();
}
