package oracle.dbtools.dbapi.openservicebroker;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A service of the catalog and its plans.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServiceOffering {
	public String id;
	public String name;
	public String description;
	/**
	 * Boolean rather than boolean, so an unset value is null and NON_NULL omits it.
	 */
	public Boolean bindable;
	/**
	 * Starts empty, so an offering without plans accepts no plan_id.
	 */
	public List<ServicePlan> plans = new ArrayList<>();
}
