package oracle.dbtools.dbapi.openservicebroker;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A plan of a catalog's service.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServicePlan {
	/**
	 * Compared exactly with the plan_id of a provisioning request.
	 */
	public String id;
	public String name;
	public String description;
}
