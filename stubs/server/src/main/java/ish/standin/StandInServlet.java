// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.sql.DataSource;

import org.apache.cayenne.access.DataNode;
import org.apache.cayenne.access.DbGenerator;
import org.apache.cayenne.access.dbsync.CreateIfNoSchemaStrategy;
import org.apache.cayenne.configuration.Constants;
import org.apache.cayenne.configuration.DataNodeDescriptor;
import org.apache.cayenne.configuration.rop.server.ROPHessianServlet;
import org.apache.cayenne.configuration.server.DataSourceFactory;
import org.apache.cayenne.configuration.server.ServerRuntime;
import org.apache.cayenne.configuration.web.WebUtil;
import org.apache.cayenne.di.Binder;
import org.apache.cayenne.di.Module;
import org.apache.cayenne.map.DataMap;
import org.apache.cayenne.map.DbEntity;
import org.apache.cayenne.map.LifecycleEvent;
import org.apache.cayenne.reflect.LifecycleCallbackRegistry;
import org.apache.cayenne.remote.RemoteService;
import org.h2.jdbcx.JdbcConnectionPool;

/**
 * Cayenne's ROP Hessian servlet over the H2 database of the stand-in, answering at the same address the calls of
 * {@link ish.servlet.SecureRemoteServiceInterface} (see {@link StandInService}).
 */
public class StandInServlet extends ROPHessianServlet {

	private static final long serialVersionUID = 1L;

	/** the servlet being initialised on this thread, read by {@link StandInModule} */
	private static final ThreadLocal<StandInServlet> initialising = new ThreadLocal<StandInServlet>();

	private final StandInServer server;
	private JdbcConnectionPool dataSource;
	private ServerRuntime runtime;

	StandInServlet(StandInServer server) {
		this.server = server;
	}

	/**
	 * Adds this stand-in's settings to Cayenne's DI stack: the H2 data source and the Money type.
	 */
	public static class StandInModule implements Module {
		public void configure(Binder binder) {
			final DataSource dataSource = initialising.get().dataSource;
			binder.bind(DataSourceFactory.class).toInstance(new DataSourceFactory() {
				public DataSource getDataSource(DataNodeDescriptor nodeDescriptor) {
					return dataSource;
				}
			});
			binder.bindList(Constants.SERVER_USER_TYPES_LIST).add(new MoneyType());
		}
	}

	@Override
	public void init(final ServletConfig config) throws ServletException {
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("configuration-location", StandInServer.PROJECT);
		parameters.put("extra-modules", StandInModule.class.getName());
		// tables keep the DataMap's names (so CreateIfNoSchemaStrategy finds them on the next start), matched in any case
		dataSource = JdbcConnectionPool.create(server.getDatabaseUrl() + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "sa", "");
		initialising.set(this);
		try {
			super.init(new ServletConfig() {
				public String getServletName() {
					return config.getServletName();
				}

				public ServletContext getServletContext() {
					return config.getServletContext();
				}

				public String getInitParameter(String name) {
					return parameters.get(name);
				}

				public Enumeration<String> getInitParameterNames() {
					return Collections.enumeration(parameters.keySet());
				}
			});
		} finally {
			initialising.remove();
		}
		runtime = (ServerRuntime) WebUtil.getCayenneRuntime(config.getServletContext());
		for (DataNode node : runtime.getDataDomain().getDataNodes()) {
			node.setSchemaUpdateStrategy(new CreateIfNoSchemaStrategy() {

				/**
				 * Creates the tables in an empty database, without foreign key constraints: a record id column of a
				 * link (e.g. the tagged record of a NodeRelation) points at the tables of several entities.
				 */
				@Override
				protected void processSchemaUpdate(DataNode dataNode) throws SQLException {
					Map<String, Boolean> tables = getNameTablesInDB(dataNode);
					for (DataMap map : dataNode.getDataMaps()) {
						for (DbEntity entity : map.getDbEntities()) {
							if (tables.containsKey(entity.getName())) {
								return;
							}
						}
					}
					for (DataMap map : dataNode.getDataMaps()) {
						DbGenerator generator = new DbGenerator(dataNode.getAdapter(), map, dataNode.getJdbcEventLogger());
						generator.setShouldCreateFKConstraints(false);
						try {
							generator.runGenerator(dataNode.getDataSource());
						} catch (Exception e) {
							throw new SQLException("the tables cannot be created", e);
						}
					}
				}
			});
		}
		RecordStamps stamps = new RecordStamps(runtime.getDataDomain());
		LifecycleCallbackRegistry callbacks = runtime.getDataDomain().getEntityResolver().getCallbackRegistry();
		callbacks.addDefaultListener(LifecycleEvent.PRE_PERSIST, stamps, "prePersist");
		callbacks.addDefaultListener(LifecycleEvent.PRE_UPDATE, stamps, "preUpdate");
	}

	/**
	 * Serves the combined interface, so Hessian dispatches the secure services' calls too.
	 */
	@Override
	public void setAPIClass(@SuppressWarnings("rawtypes") Class api) {
		// The given class is ignored, unlike HessianServlet, which serves the API class it is
		// passed; StandInAPI is always served.
		super.setAPIClass(StandInAPI.class);
	}

	/**
	 * Wraps Cayenne's remote service in one that also answers the secure services.
	 */
	@Override
	public void setService(Object service) {
		// Unlike HessianServlet, which serves the object it is given, this serves a StandInService
		// wrapping it; a service that is not a RemoteService fails the cast.
		super.setService(new StandInService((RemoteService) service, this));
	}

	@Override
	public void destroy() {
		super.destroy();
		if (server.getDatabaseUrl().startsWith("jdbc:h2:mem:")) {
			try (Connection connection = dataSource.getConnection()) {
				connection.createStatement().execute("SHUTDOWN");
			} catch (SQLException e) {
				throw new IllegalStateException("the in-memory database cannot be dropped", e);
			}
		}
		dataSource.dispose();
	}

	ServerRuntime getRuntime() {
		return runtime;
	}

	StandInServer getServer() {
		return server;
	}
}
