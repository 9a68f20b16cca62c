/*
 * Declares the remote access-control operations served by the aclConfigurationManager bean on
 * configuration nodes. ACL types are registered with a scheme id and a global flag, and entries
 * are then created, moved, renamed, copied or deleted by parent and id. Permission checks come
 * either one at a time through hasPermission or in batches of Check objects.
 */
package com.pb.spectrum.platform.server.config.api.acl;

import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.api.remoting.RemoteManagerMethod;
import com.pb.spectrum.api.security.ProductSecurityRole;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RemoteManager(
    contextName = "PlatformConfiguration",
   beanName = "aclConfigurationManager",
   nodeType = NodeFilter.Configuration,
   destinationType = MessageType.PointToPoint,
   async = false
)
public interface AclConfigurationProvider {

    /**
     * Each prefix begins the ACL type names of one area; for example, "Platform.Dataflow" in
     * DataflowConfigurationProvider starts with PLATFORM_ACL_PREFIX.
     */
    public final static String PLATFORM_ACL_PREFIX = "Platform.";
    public final static String CONNECTION_ACL_PREFIX = "Resource Connection.";
    public final static String METADATA_INSIGHTS_ACL_PREFIX = "Metadata Insights.";

    public void registerType(String type, int schemeId, boolean isGlobal);

    public void unregisterType(String type);

    /**
     * The shorter createAce overloads leave out the note and the forceCreation flag.
     */
    public void createAce(String parent, String id);

    public void createAce(String parent, String id, String note);

    public void createAce(String parent, String id, String note, boolean forceCreation);

    public void updateParent(String parent, String id, String newParent);

    public void renameAce(String parent, String id, String newId);

    public void copyAce(String sourceType, String sourceId, String destType, String destId);

    /**
     * Only the two delete methods carry method-level settings: synchronous, with a timeout of
     * 60000.
     */
    @RemoteManagerMethod(async = false, timeout = 60000)
    public void deleteAce(String parent, String id);

    @RemoteManagerMethod(async = false, timeout = 60000)
    public void deleteAces(Select select);

    public void addRole(ProductSecurityRole role);
    
    public Collection<String> listRoles();
    
    public boolean isRoleReadOnly(String role);
    
    /**
     * This overload sets several permissions at once from a map, while the one below sets a single
     * permission for one ACL type.
     */
    public void setSidDefaults(String sid, boolean removeDefaultRoles, Map<String,Integer> permissions);
        
    public boolean hasPermission(String aceType, String aceId, int permissionId);
    
    public boolean hasAnyPermission(List<Check> checks);
    
    public Set<String> getPermittedEntities(List<Check> checks);
    
    public void setSidDefaults(String roleId, boolean disableAutomapping, String aclType, int permission);
    
    /**
     * Carries one id, type and permission triple for hasAnyPermission and getPermittedEntities. It
     * is Serializable so that lists of checks can travel in remote calls, and its no-argument
     * constructor and setters let it be filled in field by field.
     */
    public static class Check implements Serializable {
    
    	public Check () {
    	}
    	
    	public Check (String id, String type, int permission) {
    		this.id = id;
    		this.type = type;
    		this.permission = permission;
    	}
    	
    	private String id;
    	private String type;
    	private int permission;
    	
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public int getPermission() {
			return permission;
		}
		public void setPermission(int permission) {
			this.permission = permission;
		}
    }
}
