package oracle.dbtools.installer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.reflect.ClassLoaderResources;

/**
 * The order in which the teams' scripts run for each installer step, from
 * {@code db/team_order.xml}:
 * {@code <teams><process type="install"><team>core</team>...</process>...</teams>}.
 */
public final class TeamOrder {

	private TeamOrder() {
	}

	/**
	 * @return the team folders for the step, in order; empty when the step has none
	 */
	public static List<String> getTeamOrderList(ClassLoaderResources cl, String processType) throws IOException {
		List<String> teams = new ArrayList<>();
		// Read anew on every call. A missing team_order.xml throws IOException.
		NodeList processes = ScriptXML.document(cl, "team_order.xml").getElementsByTagName("process");
		for (int i = 0; i < processes.getLength(); i++) {
			Element process = (Element) processes.item(i);
			// Every process element of the type adds its teams, so two with the same type are
			// joined in document order. An unknown type gives an empty list.
			if (processType.equals(process.getAttribute("type"))) {
				NodeList names = process.getElementsByTagName("team");
				for (int j = 0; j < names.getLength(); j++) {
					// Trimmed so whitespace around the names in the XML does not reach folder
					// paths.
					teams.add(names.item(j).getTextContent().trim());
				}
			}
		}
		return teams;
	}
}
