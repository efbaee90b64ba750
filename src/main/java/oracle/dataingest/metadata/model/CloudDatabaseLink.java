package oracle.dataingest.metadata.model;

/**
 * The database link that a copy reads its source through; none when its name is null or empty.
 */
public class CloudDatabaseLink {

    /**
     * @param name the link's name, quoted as it goes into SQL; null or empty for none
     */
    public CloudDatabaseLink(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Both null and "" mean no link, so objects are read locally.
     */
    public boolean isLinkNameSet() {
        return name != null && !name.isEmpty();
    }

    /**
     * @return the object's name reached through the link ({@code name@link}); the name itself
     *         when there is no link
     */
    public String appendDBLinkName(String objectName) {
        // For object "T" and link "L" this gives "T"@"L"; with no link, "T" comes back unchanged.
        return isLinkNameSet() ? objectName + "@" + name : objectName;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }

    private final String name;
}
