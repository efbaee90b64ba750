package oracle.dbtools.dbapi.openservicebroker;

import java.util.Map;

/**
 * The body of a request to provision a service instance: the service and plan of the catalog,
 * and the parameters of the instance.
 */
public class ProvisioningRequest {
	/**
	 * Field names match the JSON keys as they are, so Jackson binds them without renaming.
	 */
	public String service_id;
	public String plan_id;
	public Map<String, Object> parameters;
}
