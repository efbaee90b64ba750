package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.List;

/**
 * The database users of a storage design.
 */
public class UserSetOracle {

	private final List<UserOracle> users = new ArrayList<UserOracle>();

	public void add(UserOracle user) {
		users.add(user);
	}

	/**
	 * @return the user of that name, null for none
	 */
	public UserOracle getByName(String name) {
		for (UserOracle user : users) {
			if (user.getName().equals(name)) {
				return user;
			}
		}
		return null;
	}
}
