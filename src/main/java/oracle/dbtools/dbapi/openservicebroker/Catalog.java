package oracle.dbtools.dbapi.openservicebroker;

import java.util.ArrayList;
import java.util.List;

/**
 * The service broker's catalog: the services it offers (Open Service Broker API).
 */
public class Catalog {
	/**
	 * Starts empty, so an empty catalog matches no service_id.
	 */
	public List<ServiceOffering> services = new ArrayList<>();
}
