package oracle.dbtools.crest.model.design;

import java.io.File;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RDBMSSiteSet;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * A part of a design (logical, relational, data types): its objects belong to it.
 */
public abstract class DesignPart extends ModelIDObject {

	private final Design design;

	private RDBMSSite selectedRDBMSSite;

	protected DesignPart(Design design) {
		this.design = design;
	}

	public Design getDesign() {
		return design;
	}

	/**
	 * @return the database type the part's objects are written for: that of the selected site,
	 *         else that of the design's relational model
	 */
	public RDBMSType getSelectedRDBMSType() {
		// A site that has been set wins over the relational model's type.
		if (selectedRDBMSSite != null) {
			return selectedRDBMSSite.getType();
		}
		return design.getRelationalDesign().getSelectedRDBMSType();
	}

	/**
	 * @return the database site the part's objects are written for, by default the design's site
	 *         of the selected database type
	 */
	public RDBMSSite getSelectedRDBMSSite() {
		// Cached: the first call looks up or creates a site for the type, named after the type.
		// The cache holds until setSelectedRDBMSSite.
		if (selectedRDBMSSite == null) {
			RDBMSType type = getSelectedRDBMSType();
			RDBMSSiteSet sites = design.getRDBMSSiteSet();
			RDBMSSite site = sites.get(type);
			selectedRDBMSSite = site != null ? site : sites.createSite(type.getName(), type, design);
		}
		return selectedRDBMSSite;
	}

	public void setSelectedRDBMSSite(RDBMSSite site) {
		selectedRDBMSSite = site;
	}

	/**
	 * @return the folder the part is saved in: the part's name under the design's folder
	 */
	public String getStoragePath() {
		// For example, design path "/m" and part "Logical" give "/m/Logical".
		return new File(design.getStoragePath(), getName()).getPath();
	}

	/**
	 * Runs what the part left to do until its objects were all read; nothing is left over, as
	 * the part's objects are complete when made.
	 */
	public void executeTasks() {
	}

	/**
	 * @return a new label of the part's diagrams
	 */
	public Label createLabel() {
		return new Label(this);
	}
}
