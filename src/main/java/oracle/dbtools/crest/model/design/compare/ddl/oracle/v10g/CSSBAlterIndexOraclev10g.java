/*
 * Generates Oracle DDL for an index that differs between two compared models, choosing between
 * ALTER statements and a drop followed by re-creation. doAppend reads the selected property
 * differences of one index comparison node. A rename or a storage or tablespace change becomes an
 * ALTER INDEX or ALTER TABLE statement. A change to columns, function expression, schema, status
 * or bitmap type drops the index and builds it again, together with the primary or unique
 * constraints it supports and, when a database connection exists, the foreign keys that reference
 * them. The map given to the constructor is shared with the drop helper, and its "created_" keys
 * stop each guarded create step from running twice for the same object. The private helpers read
 * the storage design and table node that doAppend stores in fields, so they only produce correct
 * names after doAppend has set them for the current index.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBFKOraclev10g;
import oracle.dbtools.crest.imports.metadata.oracle.MOHTableOracle;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.PropertyNames;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.IndexComparator;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.CSSBDropIndex;
import oracle.dbtools.crest.model.design.compare.storage.oracle.TableComparatorOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociationSet;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexGlobalPartitionsListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SegmentOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.UniqueOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12cr2.StorageDesignOraclev12cR2;
import oracle.dbtools.crest.util.options.Settings;

/**
 * Appends every statement it builds to the caller's buffer and counts each one in the inherited
 * status object, as alter-table, alter-index or error entries.
 */
public class CSSBAlterIndexOraclev10g extends AbstractCSSBOracle
{
	/**
	 * Drop helper built anew for each drop-and-recreate pass and handed the same fkMap, so both
	 * classes see one shared map.
	 */
	CSSBDropIndex dropIndex;
	
	/**
	 * Created lazily by getCSSBIndex; the CREATE INDEX text and the local, range and hash
	 * partition clauses are delegated to it.
	 */
	private CSSBIndexOraclev10g cssbIndex = null;
	
	/**
	 * Primary key proxy found by the latest appendPKDefinition call for the index's object ID, or
	 * null when the index has none.
	 */
	private	PKProxyOraclev10g pk = null;
	
	/**
	 * Shared across calls: a key CREATED+objectID marks an object whose definition has already
	 * been appended, and a key equal to the correspondent index's bare object ID makes doAppend
	 * skip the constraint analysis for that index.
	 */
	Map fkMap;

	/**
	 * Storage design of the table being processed, replaced at the start of every doAppend; every
	 * name-formatting and segment helper in the class reads it.
	 */
	protected StorageDesignOraclev10g storageDesign;
	
	/**
	 * Comparison node of the table that owns the current index (the index node's grandparent); it
	 * supplies the table name in ALTER TABLE statements and the table proxy in appendAddIndex.
	 */
	private CompareObjectSelection tableObj;
	
	/**
	 * Prefix for fkMap keys that mark an object as already created; for object ID 42 the key is
	 * "created_42".
	 */
	public static String CREATED = "created_";
	
	/**
	 * Keeps the caller's map by reference, so entries added here are visible to the caller and to
	 * any other generator holding the same map.
	 */
	public CSSBAlterIndexOraclev10g(Map fk) 
	{
		fkMap = fk;
	}

	/**
	 * Emits DDL for one index comparison node. A node that can only be created gets just its
	 * definition. Any other node is either altered in place, after which the method returns, or
	 * dropped and re-created. Every path that does not return early ends by appending the index
	 * definition, at most once thanks to the CREATED key in fkMap.
	 */
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint)
	{
		CompareObjectSelection obj = (CompareObjectSelection)object;
		
		CompareObjectSelection ttableObj;
		// The index node sits two levels below its table node; ttableObj is the table on the other
		// side of the comparison, whose constraints are examined when the index has to be dropped.
		tableObj = obj.getParent().getParent();
		ttableObj = tableObj.getCorrespondentNode();
		FKContainer table = (FKContainer)tableObj.getObject();
		Design design = table.getDesign();
		RDBMSSite site = table.getSelectedRDBMSSite();
		// Stored in the field so renameIndex, appendAddIndex and the segment and partition helpers
		// format names with this table's storage design.
		storageDesign = (StorageDesignOraclev10g)design.getStorageDesign(site,table);
		FKContainer ttable = (FKContainer)ttableObj.getObject();
		ModelIDObject sobj = obj.getObject();
		
		// Key checked before every creation of this index, so repeated calls for the same object
		// append its definition only once.
		String sobjCreatedID = CREATED+sobj.getObjectID();
		
		
		// An index that exists on both sides is analysed; a pure create candidate skips straight
		// to the creation step at the end.
		if (!obj.canBeCreate())
		{
			boolean alterProp = false;
			Settings settings = design.getSettings();
			List propList = new ArrayList();
			 
			boolean dropAndRecreate = false;
			boolean moveProp = false;
			boolean moveStorageProp = false;
			String formattedNewName = null;
			String formattedOldName  = null;
			// Only selected differences count. A renamed index just records its new and old
			// formatted names. A change in columns, function expression, schema, status or bitmap
			// type cannot be altered in place and sets dropAndRecreate.
			Iterator it = obj.getPropertiesComparator().getPropertiesList().iterator();
			while ( it.hasNext() )
			{
				EngPropertyHolder ph = (EngPropertyHolder)it.next();
				if (!ph.isSelected())continue;
				String propertyName = ph.getName();
				if ( propertyName.equals(PropertiesComparator.NAME) )
				{
					formattedNewName = storageDesign.getFormatedName(obj.getObject());
					formattedOldName = storageDesign.getFormatedName(obj.getCorrespondentNode().getObject());
				}
				else 
				if (propertyName.equals(PropertiesComparator.COLUMNS)||
					propertyName.equals(PropertiesComparator.INDEX_FUNCTION_EXPRESSION)||
					propertyName.equals(PropertiesComparator.SCHEMA)           ||
					propertyName.equals(PropertiesComparator.INDEX_STATUS)     ||
					propertyName.equals(IndexComparator.BITMAP_INDEX))   
					dropAndRecreate = true;
			}
			
			// Storage differences matter only when the index is kept. PCTFREE, PCTUSED, INITRANS
			// and BUFFER_POOL are collected into propList for a plain ALTER INDEX. Extent and free
			// list changes set moveStorageProp, and a tablespace change sets moveProp; both lead
			// to a rebuild. Each property also needs its own include setting, and all but the
			// tablespace need the storage setting too. For example, a selected PCT_FREE difference
			// with storage and PCTFREE output enabled gives propList ["PCTFREE"] and alterProp
			// true.
			if (!dropAndRecreate)
			{
				it = obj.getPropertiesComparator().getStoragePropertiesList().iterator();
				while ( it.hasNext() )
				{
					EngPropertyHolder ph = (EngPropertyHolder)it.next();
					if (!ph.isSelected())continue;
					
					String propName = ph.getName();
					if (settings.isIncludeStorageInDDL())
					{
				        if (propName.equalsIgnoreCase(PropertyNames.PCT_FREE) && settings.isIncludePctFreeInDDL())
				        {
				        	propList.add("PCTFREE");
				        	alterProp = true;
				        }
				        else if (propName.equalsIgnoreCase(PropertyNames.PCT_USED) && settings.isIncludePctUsedInDDL()) 
				        {
				        	propList.add("PCTUSED");
				        	alterProp = true;
				        }
				        else if (propName.equalsIgnoreCase(PropertyNames.INIT_TRANS)  && settings.isIncludeInitransInDDL())
				        {
				        	propList.add("INITRANS");
				        	alterProp = true;
				        }	
				        else if (propName.equalsIgnoreCase(PropertyNames.SC_BUFFER_POOL) && settings.isIncludeBufferPoolInDDL())
				        {
				        	propList.add("BUFFER_POOL");
				        	alterProp = true;
				        }
				        else if (
				        		(propName.equalsIgnoreCase(PropertyNames.SC_INITIAL_EXTENT) && settings.isIncludeInitialExtentInDDL()) ||
				        		(propName.equalsIgnoreCase(PropertyNames.SC_NEXT_EXTENT)    && settings.isIncludeNextExtentInDDL()) ||
				        		(propName.equalsIgnoreCase(PropertyNames.SC_MIN_EXTENTS)    && settings.isIncludeMinExtentsInDDL()) ||
				        		(propName.equalsIgnoreCase(PropertyNames.SC_MAX_EXTENTS)    && settings.isIncludeMaxExtentsInDDL()) ||
				        		(propName.equalsIgnoreCase(PropertyNames.SC_PCT_INCREASE)   && settings.isIncludePctIncreaseInDDL()) ||
				        		(propName.equalsIgnoreCase(PropertyNames.SC_FREE_LISTS)     && settings.isIncludeFreeListsInDDL()) ||
				        		(propName.equalsIgnoreCase(PropertyNames.SC_FREE_LISTS_GRPS) && settings.isIncludeFreeListGroupsInDDL()))
				        {
				        	moveStorageProp = true;
				        }
					}
					
			        if (propName.equalsIgnoreCase(PropertyNames.TABLESPACE) && settings.isIncludeTablespaceInDDL()) 
			        {
			        	moveProp = true;
			        }
				}
			}
	        
	        
	        boolean inclLogging = false;
	        if (settings.isIncludeLoggingInDDL()&& inclLogging)
	        {
	        		PropertiesComparator pc1 = obj.getPropertiesComparator();
	        		PropertiesComparator pc2 = pc1.getPhysicalPropertiesComparator();
			        PropertyHolder ph = (PropertyHolder)pc2.getPropertyHolderByName(TableComparatorOracle.LOGGING);
			        if (ph != null && ph.isModified() && ph.isSelected() && !ph.isFiltered())		        				
			        {
			        	alterProp = true;
			        	propList.add("LOGGING");
			        }
	        }
	        
	        if (!dropAndRecreate)
	        {
		        // A rename is written only while this index has not yet been created in the run;
		        // the key tested below is the same as sobjCreatedID. A plain index is renamed with
		        // ALTER INDEX, and a primary key or unique index is renamed as a table constraint
		        // using the names taken from both sides.
		        if (formattedNewName != null)
		        {
		        	
		        	
		        	if (fkMap.get("created_"+sobj.getObjectID()) == null)
		        	{
		        		Index oldIndex = (Index)obj.getCorrespondentNode().getObject();
		        		if( (!oldIndex.isPK()) && (!oldIndex.isUnique()))
		        		{
		        			renameIndex(oldbuffer, oldIndex, formattedNewName, prettyPrint);
		        		}
		        		else
		        			renameConstraint(oldbuffer, formattedOldName, formattedNewName, prettyPrint);
		        			
		        		
		        	}
		        }
		        

		        // In-place changes: alterProp produces one ALTER INDEX carrying the attributes in
		        // propList, and moveProp or moveStorageProp produce a separate ALTER INDEX ...
		        // REBUILD statement. Both can be emitted for the same index.
		        KeyObject index = (KeyObject)obj.getObject();
				if (!dropAndRecreate && index != null)
				{
					// The proxy of the new index supplies the name, logging value, segment and
					// tablespace for both ALTER INDEX statements.
					IndexProxyOracle ip = (IndexProxyOracle)index.getProxyObject();
					
					if (alterProp)
					{
						appendNewLine(oldbuffer, prettyPrint, 0);
				        appendBeforeAlterScript(oldbuffer, prettyPrint, (ContainerObject)ip.getObject());
						appendStringWithSpace(oldbuffer, "ALTER");
						appendStringWithSpace(oldbuffer, "INDEX");
						appendStringWithSpace(oldbuffer, storageDesign.getFormatedLongNameDDL(ip));
						
				        // propList is created at the start of doAppend, so LOGGING is written only
				        // when "LOGGING" is in the list and the logging setting is on. An empty
				        // logging value adds nothing, "NO" gives NOLOGGING and any other value
				        // gives LOGGING.
				        if ((storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) && 
				        		(propList == null || propList.contains("LOGGING")))
				        {
					        String logging = ip.getLogging();
					        if (!"".equals(logging))
					        {
					        	appendNewLine(oldbuffer, prettyPrint, 2);
					        	if(logging.equalsIgnoreCase("NO"))
					        		appendStringWithSpace(oldbuffer, "NOLOGGING");
					        	else
					        		appendStringWithSpace(oldbuffer, "LOGGING");
					        	
					        }
				        }
				        
				        appendSegment(oldbuffer, ip.getSegment(), prettyPrint, ip.getTableSpace(), ip.getLogging(), propList);
				        appendNewLine(oldbuffer, prettyPrint, 0);
				        appendLineFinisher(oldbuffer, prettyPrint);
				        appendAfterAlterScript(oldbuffer, prettyPrint, (ContainerObject)ip.getObject());
				        getStatus().incrementAlterTable();
					}
					
					if (moveProp || moveStorageProp)
					{
						// The rebuild is written only when the index proxy has a tablespace;
						// without one, neither the TABLESPACE nor the storage change is emitted.
						// The storage text comes from the static helper of
						// CSSBAlterTableOraclev10g, called with a null property list.
						if (ip.getTableSpace() != null)
						{
							appendNewLine(oldbuffer, prettyPrint, 0);
							appendStringWithSpace(oldbuffer, "ALTER");
							appendStringWithSpace(oldbuffer, "INDEX");
							appendStringWithSpace(oldbuffer, storageDesign.getFormatedLongNameDDL(ip));
							appendNewLine(oldbuffer, prettyPrint, 1);
							appendStringWithSpace(oldbuffer, "REBUILD");
							if(moveProp)
							{
								appendNewLine(oldbuffer, prettyPrint, 1);
								appendStringWithSpace(oldbuffer, "TABLESPACE");
								appendStringWithSpace(oldbuffer, storageDesign.getFormatedName(ip.getTableSpace()));
							}
							if(moveStorageProp)
							{
								CSSBAlterTableOraclev10g.addStorage(oldbuffer, ip.getSegment(), prettyPrint, ip.getTableSpace(), ip.getLogging(), null, storageDesign);
							}
							
			
					        appendNewLine(oldbuffer, prettyPrint, 0);
					        appendLineFinisher(oldbuffer, prettyPrint);
							getStatus().incrementAlterIndex();
						}
					}

				}
				// The index is kept rather than replaced, so returning here skips the creation
				// step at the end.
				return;
	        }
	        else
	        {
				// Drop-and-recreate path: mdObject is the index on the other side of the
				// comparison, and its supported constraints are collected so they can be dropped
				// and rebuilt along with it.
				KeyObject mdObject = ((KeyObject)((CompareObjectSelection)object).getCorrespondentNode().getObject());
	            if(mdObject != null )
	            {
	                Index supConstr = null;
	                Index supIndex = null;
	                boolean isPK_UK = false;
	            	dropIndex = new CSSBDropIndex(fkMap);
	                List list=null;
	                // The constraint analysis is skipped when fkMap already holds the other side's
	                // bare object ID or the other table is not a Table. list then stays null, and
	                // the else branch below drops only the index.
	                if(!fkMap.containsKey(mdObject.getObjectID()))
	                	if (ttable instanceof Table) 
            	    	{
	    					if (mdObject instanceof Index)
	    					{
	    						// For a primary or unique key, constraints are collected only when
	    						// its supporting index has exactly the same name; supConstr is
	    						// then whatever getsupportedConstraint picks from that list.
	    						if(mdObject.isPK() || mdObject.isUnique())
	    						{
	    							isPK_UK = true;
	    							supIndex = ((Index)mdObject).getSupportingIndexForConstraint();
	    							if(supIndex != null && mdObject.getName().equals(supIndex.getName()))
	    							{
		    							list = ((Table)ttable).getConstraintsSupprtedByIndex(supIndex);	
		    							supConstr = supIndex.getsupportedConstraint(list);	    								
	    							}
	    						}
	    						else
	    						{
	    							// For a plain index, list holds the constraints the old index
	    							// supports. If the new definition cannot support a primary or
	    							// unique key while some constraint relies on the old index, an
	    							// error comment is written for a bitmap or descending index
	    							// and nothing else is emitted for this index.
	    							list = ((Table)ttable).getConstraintsSupprtedByIndex((Index) mdObject);
	    							Index sind = (Index) sobj;
	    							if(sind.canSupportOraclePK_UK() == false)
	    							{
		    							if(list.size() > 0)
		    							{
			    							if(sind.isBitmapIndex())
			    							{
			    								appendNewLine(oldbuffer, prettyPrint, 0);
			    								appendString(oldbuffer, "--Error Bitmap index " + sind.getLongName() + " cannot support PK/UK constraint");
			    							}
			    							if(sind.hasDescSortOrder())
			    							{
			    								appendNewLine(oldbuffer, prettyPrint, 0);
			    								appendString(oldbuffer, "--Error for index " + sind.getLongName() + " - Only ascending indexes can support PK/UK constraint");
			    							}
			    							return;
		    							}
	    							}
	    							else if(sind.isUniquePlainIndex() && list.size() > 0)
	    							{
	    								// A unique plain index is rejected with an error comment
	    								// when it has more columns than a constraint of the same
	    								// name, compared ignoring case. For example, a new
	    								// three-column index named like a two-column constraint
	    								// stops here.
	    								int size = sind.getElementsCollection().size();
	    								String iname = sind.getName();
	    								Iterator itl = list.iterator();
	    								while(itl.hasNext())
	    								{
	    									Index ind = (Index)itl.next();
	    									if(ind.getName().equalsIgnoreCase(iname))
	    									{
	    										if(size > ind.getElementsCollection().size())
	    										{
	    											appendNewLine(oldbuffer, prettyPrint, 0);
	    											appendString(oldbuffer, "--Error for index " + sind.getLongName() + 
	    													" - it'll prevents constraint " + ind.getName() + 
	    													" to have index created - make it non unique");
	    											return;
	    										}
	    									}
	    								}
	    								
	    							}
	    						}
	    					}
            	    	}
            		// Constraints are rebuilt when the old index supports any, unless the only one
            		// is the index's own primary or unique key. In that excluded case, and when
            		// list is null or empty, the else branch drops just the index.
            		if(list!=null && list.size() !=0 && ( list.size() != 1 || (!mdObject.isPK() && !mdObject.isUnique()) ))
                    {
	                    if (ttable instanceof Table) 
	                	    {
							    Index ind = (Index) mdObject;
							    // When no supporting constraint was found above, one is chosen
							    // from list now. It is then moved to the end so it is visited, and
							    // dropped, after the others.
							    if(supConstr == null)
							    {
							    	supConstr = ind.getsupportedConstraint(list);
							    }
							    if(supConstr != null)
							    {
							    	// move supConstr to last place
							    	boolean removed = list.remove(supConstr);
							    	if(removed)
							    	{
							    		list.add(supConstr);
							    	}
							    }
								List nodes = new ArrayList();
								CompareObjectSelection supConstrNode = null;
								Iterator itl = list.iterator();
								while(itl.hasNext())
								{
									Index tind = (Index)itl.next();
									// Each constraint is matched by identity to a child node of
									// the other table's node; a constraint with no node is neither
									// dropped nor re-created. All but the supporting constraint
									// are dropped with the flag false. The supporting one, or a
									// single constraint when no supporting index was found, is
									// dropped with the flag true and remembered.
									CompareObjectSelection node = getPK_UK_NodeForObject(ttableObj,tind);
									if(node != null)
									{
										nodes.add(node);
										// drop all existing constraints, the supporting one is dropped with the flag set
										if(supConstr != tind && (list.size() != 1 || supIndex!=null))
										{
											dropIndex.doAppend(oldbuffer, node.getCorrespondentNode(), prettyPrint, false);
										}
										else
										{
											supConstrNode = node;
											dropIndex.doAppend(oldbuffer, node.getCorrespondentNode(), prettyPrint, true);
										}
									}
								}
								// if supConstr exists and there is more than 1 existed constraint
								// put supportive node first position to have both constraint and index 
								// created in one execution
								if(nodes.size() > 1 && supConstrNode!=null)
								{
									nodes.remove(supConstrNode);
									nodes.add(0,supConstrNode);
								}
								// create the index once
								if(!fkMap.containsKey(sobjCreatedID))
								{
				            		// The key is recorded before appending, so later steps of this
				            		// pass and later calls see the index as already created.
				            		fkMap.put(sobjCreatedID, sobj);
									appendAddIndex(oldbuffer,obj,prettyPrint);
								}
								// Each constraint is re-created from its correspondent node. Both
								// model objects are forced to merge for the duration, because
								// appendPKDefinition emits nothing for an index whose
								// shouldBeMerge is false; their previous flags are restored
								// afterwards. A constraint that was already created earlier is
								// removed from list instead, so it is left out of the foreign key
								// lookup.
								itl = nodes.iterator();
								while(itl.hasNext())
								{
									CompareObjectSelection node = (CompareObjectSelection)itl.next();
									ModelIDObject newK = node.getObject();
									boolean nmerge =false;
									boolean omerge =false;
									if(newK != null)
									{
										nmerge = newK.shouldBeMerge();
										newK.setShouldMerge(true);
									}
									CompareObjectSelection source = node.getCorrespondentNode();
									ModelIDObject oldK = source.getObject();
									String sobCrID = null;
									if(oldK != null )
									{
										sobCrID = CREATED+oldK.getObjectID();
										omerge = oldK.shouldBeMerge();
									    oldK.setShouldMerge(true);
									}
									if(sobCrID!= null && !fkMap.containsKey(sobCrID))
									{
				            			fkMap.put(sobCrID, oldK);
										appendAddIndex(oldbuffer, source, prettyPrint);
									}
									else
									{
										list.remove(newK);
									}
									if(newK !=  null)newK.setShouldMerge(nmerge);
									if(oldK !=  null)oldK.setShouldMerge(omerge);
									
								}
								// The constraints still in list are keyed by their PK_UK_helper
								// ID. cmap stays null when list is empty, which also skips the
								// lookup below.
								Map<String,MOHTableOracle.PK_UK_helper> cmap = null;
								if(list.size() > 0)
								{
									cmap = new HashMap<String, MOHTableOracle.PK_UK_helper>();
								}
								itl = list.iterator();
								while(itl.hasNext())
								{
									Index cind = (Index)itl.next();
									MOHTableOracle.PK_UK_helper hlp = new MOHTableOracle.PK_UK_helper(cind);
									cmap.put(hlp.getID(), hlp);
								}
								if(cmap != null && cmap.size() > 0)
								{
									// Foreign keys that reference the rebuilt constraints are read
									// through the generator's database connection; with no
									// connection, no foreign key DDL is produced.
									Connection conn = this.getDDLGenerator().getDatabaseConnection();
									if(conn != null)
									{
										List<MOHTableOracle.FKTemp> flist = MOHTableOracle.getFKDefinitionsForPK_UK(conn, cmap,this.getDDLGenerator().isDbaUser());
										FKIndexAssociationSet fkset = ttable.getRelationalModel().getFKIndexAssociationSet();
										
										// Walking backwards lets flist.remove(i) drop foreign keys
										// the model's association set already knows, by schema and
										// name, without shifting the entries still to be checked.
										// Only the remaining ones are appended as FK DDL.
										for(int i = flist.size()-1; i>=0;i--)
										{
											MOHTableOracle.FKTemp fkt = flist.get(i);
											if(fkset.getBySchemaAndName(fkt.owner, fkt.name) != null)
											{
												flist.remove(i);
											}															
										}
										
										
										SSBFKOraclev10g.appendFK_DDL(oldbuffer, flist, storageDesign, getStatus());
									}
								}
								
								
								
								// The index and its constraints have already been created here, so
								// the creation step at the end is skipped.
								return;
	                	    }
	                }
            		else
            		{
            			// No constraints to rebuild: only the index is dropped, and the create
            			// step below builds it again.
            			dropIndex.doAppend(oldbuffer,obj,prettyPrint);
            		}
	            }
	        }
		
		}
		// Reached by create candidates, by a drop-and-recreate with no constraint rebuild, and
		// when mdObject is null. The CREATED key means one definition per object across all calls
		// that share fkMap.
		if(!fkMap.containsKey(sobjCreatedID))
		{
    		fkMap.put(sobjCreatedID, sobj);
			appendAddIndex(oldbuffer,obj,prettyPrint);
		}
	}

	/**
	 * Renames a plain index with ALTER INDEX ... RENAME TO. The proxy is looked up in the storage
	 * design of the old index's own table, by the old index's object ID; without such a proxy
	 * nothing is written or counted.
	 */
	private void renameIndex(StringBuffer oldbuffer, Index oldIndex,
			String formattedNewName, boolean prettyPrint) {
		
		Table oldTable = oldIndex.getTable();
		Design design = oldTable.getDesign();
		RDBMSSite site = oldTable.getSelectedRDBMSSite();
		StorageDesign targetStorageDesign = design.getStorageDesign(site,oldTable);
		IndexProxyOracle indexProxy = (IndexProxyOracle)targetStorageDesign.getIndexProxySet().getProxy(oldIndex.getObjectID());
		if (indexProxy != null)
		{
			// The statement is built in a separate buffer. Its text before the finisher is kept as
			// advancedComment and handed to appendToBuffer both before and after the newline and
			// finisher are added.
			StringBuffer buffer = new StringBuffer();
			appendStringWithSpace(buffer, "ALTER"); 
			appendStringWithSpace(buffer, "INDEX");
	        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(indexProxy));
	        appendNewLine(buffer, prettyPrint, 1);
	        appendStringWithSpace(buffer, "RENAME");
	        appendStringWithSpace(buffer, "TO");
	        appendStringWithSpace(buffer, formattedNewName); 
	       	
	        String advancedComment = buffer.toString();
	        
	        appendToBuffer(oldbuffer, buffer, advancedComment);
	        appendNewLine(buffer, prettyPrint, 0);
	        appendLineFinisher(buffer, prettyPrint);
	        appendToBuffer(oldbuffer, buffer, advancedComment);
	        getStatus().incrementAlterIndex();
		}
	}
	
	
	/**
	 * Renames a primary or unique constraint on the table of the current node with ALTER TABLE ...
	 * RENAME CONSTRAINT old TO new, and counts it as an alter-table statement.
	 */
	private void renameConstraint(StringBuffer oldbuffer,
			String formattedOldName, String formattedNewName,
			boolean prettyPrint) {

		StringBuffer buffer = new StringBuffer();
		appendStringWithSpace(buffer, "ALTER"); 
		appendStringWithSpace(buffer, "TABLE");
        appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
        // advancedComment holds the ALTER TABLE prefix, "RENAME CONSTRAINT" and the old name, but
        // not the new name.
        String advancedComment = buffer.toString()+"RENAME CONSTRAINT "+formattedOldName;
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "RENAME");
        appendStringWithSpace(buffer, "CONSTRAINT");
        appendStringWithSpace(buffer, formattedOldName);
        appendStringWithSpace(buffer, "TO");
        appendStringWithSpace(buffer, formattedNewName); 

        
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendLineFinisher(buffer, prettyPrint);
        appendNewLine(buffer, prettyPrint, 0);
        appendToBuffer(oldbuffer, buffer, advancedComment);
        getStatus().incrementAlterTable();
	}
	
	/**
	 * Appends the index definition, then the primary key and then the unique constraint found for
	 * the node's object, in that order. All three are skipped when the current table has no table
	 * proxy. The proxy always comes from the current table node, even when obj is a node from the
	 * other side.
	 */
	private void appendAddIndex(StringBuffer oldbuffer, CompareObjectSelection obj, boolean prettyPrint) 
	{
		Table table = (Table)tableObj.getObject();
		TableProxyOraclev10g tableProxy = (TableProxyOraclev10g)storageDesign.getTableProxySet().getProxy(table.getObjectID());
		if (tableProxy != null) 
		{
			appendIndexDefinition(oldbuffer, obj, prettyPrint);
			appendPKDefinition(oldbuffer, tableProxy, obj, prettyPrint);
			appendUniqueDefinition(oldbuffer, tableProxy, obj, prettyPrint);
		}
	}

	/**
	 * Columns are restored with their sort order, and the function expression chosen in the
	 * comparison is passed along before delegating. The local variable shadows the field, but
	 * getCSSBIndex returns that same cached instance.
	 */
	private void appendIndexDefinition(StringBuffer oldbuffer, CompareObjectSelection indexObj, boolean prettyPrint) 
	{
		CSSBIndexOraclev10g cssbIndex = getCSSBIndex();
		if(cssbIndex.canHandle(indexObj.getObject()))
		{
			StringBuffer columnList = getColumnsForRestore(indexObj, prettyPrint, true);
			cssbIndex.setRestoredColumns(columnList);
			cssbIndex.setRestoredExpression(indexObj.getChoosedPropertyValue(PropertiesComparator.INDEX_FUNCTION_EXPRESSION));
			cssbIndex.setTableName(getFormattedTableName(tableObj, storageDesign));
			cssbIndex.doAppend(oldbuffer, indexObj.getObject(), prettyPrint);
		}
	}

	/**
	 * Accepts a comparison node whose model object is an Index; any other object, including null,
	 * gives false.
	 */
	public boolean canHandle(Object object)
	{
		if(((CompareObjectSelection)object).getObject() instanceof Index)
			return true;
		else 
			return false;
	}

	
	/**
	 * Writes ALTER TABLE ... ADD PRIMARY KEY for the index's primary key proxy, if any, and only
	 * when the index object is marked to be merged. An empty proxy column string produces an error
	 * comment instead. An external table gets a constraint only on a 12c R2 storage design, and
	 * then as RELY DISABLE.
	 */
	private void appendPKDefinition(StringBuffer oldbuffer,	TableProxyOraclev10g tableProxy, CompareObjectSelection indexObj, boolean prettyPrint) 
	{
		if (tableProxy != null) 
		{
			
			boolean ext_table = false;
			if(tableProxy != null )
				ext_table = "EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization());			
			boolean ora12_2 = storageDesign instanceof StorageDesignOraclev12cR2;
			Index pkInd = (Index)indexObj.getObject();
			pk = (PKProxyOraclev10g)storageDesign.getPKProxySet().getProxy(pkInd.getObjectID());
			if(pk != null)
			{
				if(pkInd.shouldBeMerge())
				{
					if ( "".equalsIgnoreCase(pk.getColumns()))
		            {
						appendError(oldbuffer, prettyPrint, "Index " + pk.getLongNameDDL() + " without columns");
		            }
					else if (ora12_2 || !ext_table)
					{
						// Restored columns omit sort order here; if every index column was
						// filtered out, the whole definition is skipped without a message.
						StringBuffer columnList = getColumnsForRestore(indexObj, prettyPrint, false);					
						if (isNotEmpty(columnList.toString())) 
						{
							
							// A changed, non-empty comment on the proxy wins over the model
							// object's comment; otherwise a non-empty model comment is used.
							if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment()))
				            {
				            	appendComment(oldbuffer, pk);
				            }
				            else 	
							if (!"".equalsIgnoreCase(pk.getObject().getComment()))
							{
								appendComment(oldbuffer, pk.getObject());
							}
							
							StringBuffer buffer = new StringBuffer();
							appendStringWithSpace(buffer, "ALTER");
							appendStringWithSpace(buffer, "TABLE");
							appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));		
							appendNewLine(buffer, prettyPrint, 1);	
							appendStringWithSpace(buffer, "ADD");
							// Names beginning with SYS_ are left out, so the database assigns a
							// system name; advancedComment is the text written up to this point.
							if (!pk.getName().startsWith("SYS_"))
							{
								appendStringWithSpace(buffer, "CONSTRAINT");
								appendStringWithSpace(buffer,storageDesign.getFormatedName(pk));
							}
							String advancedComment = buffer.toString();
							appendStringWithSpace(buffer, "PRIMARY KEY");
							appendStringWithSpace(buffer, '(');
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, columnList);
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, ')');
							if( ext_table)
							{
								appendStringWithSpace(buffer, "RELY");
								appendStringWithSpace(buffer, "DISABLE");								
							}
							else
							{
								// Deferrability writes only non-default words unless defaults are
								// requested. Deferrable with initially "IMMEDIATE" and defaults
								// off gives just DEFERRABLE; not deferrable gives nothing, or NOT
								// DEFERRABLE with defaults on.
								if (!"NO".equalsIgnoreCase(pk.getDeferrable())){
							        appendStringWithSpace(buffer, "DEFERRABLE");
							        if ("DEFERRED".equalsIgnoreCase(pk.getInitially())) {
							            appendStringWithSpace(buffer, "INITIALLY");
							            appendStringWithSpace(buffer, "DEFERRED");
							        }
							        else {
							            if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
								            appendStringWithSpace(buffer, "INITIALLY");
								            appendStringWithSpace(buffer, "IMMEDIATE");
							            }
							        }				        
							    }
							    else {
							        if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
							            appendStringWithSpace(buffer, "NOT");
							            appendStringWithSpace(buffer, "DEFERRABLE");
							        }				        
							    }
		
							    // The USING INDEX clause is added only for an enabled constraint
							    // whose using-index setting is not "NO".
							    if (!"NO".equalsIgnoreCase(pk.getUsingIndex()) && "YES".equalsIgnoreCase(pk.getEnable())) {
							        appendUsingIndex(buffer, pk, tableProxy, prettyPrint);
							    }
		
							    // With defaults on, ENABLE or DISABLE and VALIDATE or NOVALIDATE
							    // are both always written. Otherwise only departures from enabled
							    // and validated appear: enable "NO" with validate "NO" gives
							    // DISABLE NOVALIDATE, while enable and validate both "YES" add
							    // nothing.
							    if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
							        if ("YES".equalsIgnoreCase(pk.getEnable())) {
							            appendStringWithSpace(buffer, "ENABLE");
							        }
							        else {
							            appendStringWithSpace(buffer, "DISABLE");
							        }
							        
							        if ("YES".equalsIgnoreCase(pk.getValidate())) {
							            appendStringWithSpace(buffer, "VALIDATE");
							        }
							        else {
							            appendStringWithSpace(buffer, "NOVALIDATE");
							        }
							    }
							    else {
							        
							        if (!"YES".equalsIgnoreCase(pk.getEnable())) {
							            appendStringWithSpace(buffer, "DISABLE");
							            if("YES".equalsIgnoreCase(pk.getValidate())) {
							                appendStringWithSpace(buffer, "VALIDATE");
							            }
							        }
		
							        if (!"YES".equalsIgnoreCase(pk.getValidate())) {
							            appendStringWithSpace(buffer, "NOVALIDATE");
							        }
							    }
							}
							
							
							appendToBuffer(oldbuffer, buffer, advancedComment);
							appendNewLine(buffer, prettyPrint, 0);
							appendLineFinisher(buffer, prettyPrint);
							appendToBuffer(oldbuffer, buffer, advancedComment);
							getStatus().incrementAlterTable();
							// A constraint that is not validated and is marked RELY gets a second
							// ALTER TABLE ... MODIFY CONSTRAINT ... RELY statement, counted
							// separately. External tables already carry RELY in the ADD clause.
							if(! "YES".equalsIgnoreCase(pk.getValidate()))
								if((!ext_table) && ("YES".equalsIgnoreCase(pk.getRely())))
							{
								buffer = new StringBuffer();
								appendStringWithSpace(buffer, "ALTER");
								appendStringWithSpace(buffer, "TABLE");
								appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "MODIFY");
								appendStringWithSpace(buffer, "CONSTRAINT");
								appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
								appendStringWithSpace(buffer, "RELY");
								advancedComment = buffer.toString();
								appendToBuffer(oldbuffer, buffer, advancedComment);
								appendNewLine(buffer, prettyPrint, 0);
								appendLineFinisher(buffer, prettyPrint);
								appendToBuffer(oldbuffer, buffer, advancedComment);
								getStatus().incrementAlterTable();
								
							}						
						}
					}
				}
			}
		}
	}
	
    /**
     * Builds the USING INDEX clause of a primary key from its using-index mode: a named existing
     * index, an inline CREATE INDEX statement, or else partitioning and storage attributes. In
     * that last mode the sort, statistics and compression options are also written, only while the
     * storage design is open, and whether or not the table is temporary.
     */
    private void appendUsingIndex(StringBuffer buffer, PKProxyOraclev10g pkProxy, TableProxyOracle tableProxy, boolean prettyPrint) {
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "USING INDEX");
    	IndexProxyOracle exIndex = pkProxy.getExistingIndex();
        // An existing index is named only when it is not marked removed and can support the
        // constraint's index; otherwise USING INDEX is left without a name.
        if ("BY INDEX NAME".equalsIgnoreCase(pkProxy.getUsingIndex())  && exIndex != null) 
        {
        		Index existInd = exIndex.getIndex();
        		if(!existInd.isRemoved())
        		{
			        if(existInd.canSupportConstraint(pkProxy.getIndex(), true))
			        	appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pkProxy.getExistingIndex()));
        		}
        } 
        else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(pkProxy.getUsingIndex())) {
        	appendStringWithSpace(buffer, '(');
        	appendStringWithSpace(buffer, pkProxy.getCreateIndexStatement());
        	appendStringWithSpace(buffer, ')');
        }
        else {
        	
        	// do not generate local for temporary tables
            boolean temporaryTable = tableProxy.getTemporary().equals("YES");
            if (!temporaryTable) 
            {

		        if ("LOCAL".equalsIgnoreCase(pkProxy.getUsingIndex())) {
		        	appendStringWithSpace(buffer, "LOCAL");
		        	getCSSBIndex().appendPartitionList(buffer, pkProxy, tableProxy, prettyPrint);
		        }
		        else if (pkProxy.getUsingIndex().equalsIgnoreCase("GLOBAL BY RANGE")) {
		        	appendGlobalIndex(buffer, pkProxy, prettyPrint);
		        }
		        else if (pkProxy.getUsingIndex().equalsIgnoreCase("GLOBAL HASH PARTITIONED BY QUANTITY")) {
		        	appendGlobalIndexByHashQuantity(buffer, pkProxy, prettyPrint);
		        }
		        else if (pkProxy.getUsingIndex().equalsIgnoreCase("GLOBAL HASH PARTITIONED BY LIST")) {
		        	appendGlobalIndexByHashList(buffer, pkProxy, prettyPrint);
		        }
		        
		        // A dedicated index segment supplies storage, tablespace and logging. Without one,
		        // only the proxy's tablespace and a "YES" or "NO" logging value are written, the
		        // logging only while the storage design is open.
		        if (pkProxy.getIndexSegment() != null) {
			        appendSegment(buffer, (SegmentOraclev10g)pkProxy.getIndexSegment(), prettyPrint, pkProxy.getTableSpace(), pkProxy.getLogging());
		        }
		        else{
		        	
				    if(pkProxy.getTableSpace()!= null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					    appendStringWithSpace(buffer, "TABLESPACE");
					    appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy.getTableSpace()));
					    appendNewLine(buffer, prettyPrint, 1);
				    }
			        
				    if (storageDesign.isOpen())    {
						if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
							
						    if ("YES".equalsIgnoreCase(pkProxy.getLogging())) {
						        appendStringWithSpace(buffer, "LOGGING");
						        appendNewLine(buffer, prettyPrint, 1);							
						    }
							else if ("NO".equalsIgnoreCase(pkProxy.getLogging())) {
						        appendStringWithSpace(buffer, "NOLOGGING");
						        appendNewLine(buffer, prettyPrint, 1);							
						    }
						}
				    }		        
		        }
            }

	        
	        if (storageDesign.isOpen()) {
		        
		        // "NO" gives NOSORT; "REVERSE" gives REVERSE, preceded by SORT only with defaults
		        // on; any other value writes SORT only with defaults on.
		        if (pkProxy.getIndexSort().equalsIgnoreCase("NO")) {
		        	appendStringWithSpace(buffer, "NOSORT");
		        	appendNewLine(buffer, prettyPrint, 1);
		        }
		        else if (pkProxy.getIndexSort().equalsIgnoreCase("REVERSE")) {
		        	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())appendStringWithSpace(buffer, "SORT");
		        	buffer.append("REVERSE");
		        	appendNewLine(buffer, prettyPrint, 1);
		        }
		        else {
	            	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
				    	appendStringWithSpace(buffer, "SORT");
				    	appendNewLine(buffer, prettyPrint, 1);
	            	}
		        }
				
				if (pkProxy.getComputeStatistics().equalsIgnoreCase("YES")) {
					appendStringWithSpace(buffer, "COMPUTE STATISTICS");
					appendNewLine(buffer, prettyPrint, 1);
				}
				
				// COMPRESS n for n above zero, or NOCOMPRESS with defaults on, is written only for
				// a StorageDesignOraclev11g or a subclass of it.
				if (storageDesign instanceof StorageDesignOraclev11g) {
					if (pkProxy.getCompress() > 0) {
						appendStringWithSpace(buffer, "COMPRESS");
						appendStringWithSpace(buffer, pkProxy.getCompress());
						appendNewLine(buffer, prettyPrint, 1);
					}
					else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendStringWithSpace(buffer, "NOCOMPRESS");
						appendNewLine(buffer, prettyPrint, 1);
					} 
				}
	        }
        }
    }

	/**
	 * Writes GLOBAL PARTITION BY RANGE over the global partition columns, then the range
	 * partitions through the index helper. Nothing is written when the proxy has no global
	 * partition list.
	 */
	private void appendGlobalIndex(StringBuffer buffer, PKProxyOraclev10g pkProxy, boolean prettyPrint) {
		
		if (pkProxy.getIndexGlobalPL() != null) {
			
	        appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "RANGE");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendGlobalPartitions(buffer,pkProxy, prettyPrint);
		}
	}

	/**
	 * Writes GLOBAL PARTITION BY HASH with a partition count, then optional STORE IN and OVERFLOW
	 * STORE IN tablespace lists, each left out when its ID string is empty. For example, a count
	 * of 4 and no tablespaces ends the clause at PARTITIONS 4.
	 */
	private void appendGlobalIndexByHashQuantity(StringBuffer buffer, PKProxyOraclev10g pkProxy, boolean prettyPrint) {
		if (pkProxy.getIndexGlobalPL() != null) {
			IndexGlobalPartitionsListOraclev10g partList = (IndexGlobalPartitionsListOraclev10g)pkProxy.getIndexGlobalPL();
	        appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partList.getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "PARTITIONS");
			appendStringWithSpace(buffer, partList.getHashPQuantity());
			if (!"".equals(partList.getHashPTableSpaces())) {
		        appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "STORE IN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partList.getHashPTableSpaces()));
				appendStringWithSpace(buffer, ')');
			}
			if (!"".equals(partList.getIOTOverflowHashPTS())) {
		        appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OVERFLOW");
				appendStringWithSpace(buffer, "STORE IN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partList.getIOTOverflowHashPTS()));
				appendStringWithSpace(buffer, ')');
			}
		}
	}

	/**
	 * Hash partitioning with an explicit partition list: the column clause is written here, and
	 * the partitions come from the index helper.
	 */
	private void appendGlobalIndexByHashList(StringBuffer buffer, PKProxyOraclev10g pkProxy, boolean prettyPrint) {
		if (pkProxy.getIndexGlobalPL() != null) {
			
	        appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendHashPartitions(buffer, pkProxy, prettyPrint);
		}
	}

    /**
     * Delegates to the helper returned by getCSSBIndex, which formats the hash partitions of the
     * given proxy.
     */
    private void appendHashPartitions(StringBuffer buffer, IndexProxyOracle indexProxy, boolean prettyPrint) {
    	getCSSBIndex().appendGlobalHashPartitions(buffer, indexProxy, prettyPrint);      
    }

    /**
     * Delegates to the helper returned by getCSSBIndex, which formats the range partitions of the
     * given proxy.
     */
    private void appendGlobalPartitions(StringBuffer buffer, IndexProxyOracle indexProxy, boolean prettyPrint) {
    	getCSSBIndex().appendGlobalRangePartitions(buffer, indexProxy, prettyPrint);
    }
	
    /**
     * Writes the physical attributes of an index segment for a USING INDEX clause; nothing is
     * written for a null segment. Each group is gated by its own include setting, and INITRANS and
     * MAXTRANS also need the storage setting.
     */
    private void appendSegment(StringBuffer buffer, SegmentOraclev10g segment, boolean prettyPrint, TableSpaceOracle tableSpace, String logging) {
        if (segment != null) {
	        if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
		        if(storageDesign.getDesign().getSettings().isIncludePctFreeInDDL()) {
		            appendNewLine(buffer, prettyPrint, 2);
		            appendStringWithSpace(buffer, "PCTFREE");
		            appendStringWithSpace(buffer, segment.getPCTFree());
		        }
		
		        if(storageDesign.getDesign().getSettings().isIncludeInitransInDDL()) {
		        	// INITRANS is written when above 1, or as the default 1 with defaults on.
		        	// MAXTRANS follows the same rule with the default 255.
		        	if(segment.getInitrans() > 1) {
			            appendNewLine(buffer, prettyPrint, 2);
			            appendStringWithSpace(buffer, "INITRANS");
			            appendStringWithSpace(buffer, segment.getInitrans());
		        	}
		        	else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
			            appendNewLine(buffer, prettyPrint, 2);
			            appendStringWithSpace(buffer, "INITRANS");
			            appendStringWithSpace(buffer, "1");		        		
		        	}
		            
		            // storage 11g does not allow maxtrans
		            if (!(storageDesign instanceof StorageDesignOraclev11g)) {
			             if (segment.getMaxTrans() > 1){
				            appendNewLine(buffer, prettyPrint, 2);
				            appendStringWithSpace(buffer, "MAXTRANS");
				            appendStringWithSpace(buffer, segment.getMaxTrans());
			             }
			             else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
				            appendNewLine(buffer, prettyPrint, 2);
				            appendStringWithSpace(buffer, "MAXTRANS");
				            appendStringWithSpace(buffer, "255");			            	 
			             }
		            }
		        }
	        }
	        
	        // An explicit tablespace argument is preferred over the segment's own tablespace.
	        if(storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
	        	if ( tableSpace != null) {
		            appendNewLine(buffer, prettyPrint, 2);
		            appendStringWithSpace(buffer, "TABLESPACE");
		            appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
	        	}
	        	else if (segment.getTableSpace() != null) {
		            appendNewLine(buffer, prettyPrint, 2);
		            appendStringWithSpace(buffer, "TABLESPACE");
		            appendStringWithSpace(buffer, storageDesign.getFormatedName(segment.getTableSpace()));
	        	} 
	    	}
	        
	        if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
			        // An empty logging value writes nothing; "NO" writes NOLOGGING and any other
			        // value writes LOGGING.
			        if (!"".equals(logging)) {
			        	appendNewLine(buffer, prettyPrint, 2);
			        	if(logging.equalsIgnoreCase("NO"))
			        		appendStringWithSpace(buffer, "NOLOGGING");
			        	else
			        		appendStringWithSpace(buffer, "LOGGING");
			        }
	        }
	        
	        // The STORAGE opener is written first, and each attribute written sets props; INITIAL
	        // and NEXT also need a positive value. If nothing was added, everything from the last
	        // "STORAGE (" to the end of the buffer is cut, so no empty clause remains. For
	        // example, with only the PCTINCREASE setting on, the clause holds just PCTINCREASE and
	        // the segment's value.
	        if(storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
		        appendNewLine(buffer, prettyPrint, 2);
		        appendStringWithSpace(buffer, "STORAGE");
		        appendStringWithSpace(buffer, '(');
		        appendNewLine(buffer, prettyPrint, 2);
		        boolean props = false;
		        if(segment.getSCInitialExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
			        appendStringWithSpace(buffer, "INITIAL");
			        appendStringWithSpace(buffer, segment.getSCInitialExtent());
			        appendNewLine(buffer, prettyPrint, 2);
			        props = true;
		        }
		        
		        if(segment.getSCNextExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()){
			        appendStringWithSpace(buffer, "NEXT");
			        appendStringWithSpace(buffer, segment.getSCNextExtent());
			        appendNewLine(buffer, prettyPrint, 2);
			        props = true;
		        }
		        
		        if(storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
			        appendStringWithSpace(buffer, "PCTINCREASE");
			        appendStringWithSpace(buffer, segment.getSCPctIncrease());
			        appendNewLine(buffer, prettyPrint, 2);
			        props = true;
		        }
		        
		        if(storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()){
			        appendStringWithSpace(buffer, "MINEXTENTS");
			        appendStringWithSpace(buffer, segment.getSCMinExtents());
			        appendNewLine(buffer, prettyPrint, 2);
			        props = true;
		        }
		        
		        if(storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
			        appendStringWithSpace(buffer, "MAXEXTENTS");
			        appendStringWithSpace(buffer, segment.getSCMaxExtents());
			        appendNewLine(buffer, prettyPrint, 2);
			        props = true;
		        }
		        
		        if(storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
			        appendStringWithSpace(buffer, "FREELISTS");
			        appendStringWithSpace(buffer, segment.getSCFreeLists());
			        appendNewLine(buffer, prettyPrint, 2);
			        props = true;
		        }
		        
		        if(storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()){
			        appendStringWithSpace(buffer, "FREELIST");
			        appendStringWithSpace(buffer, "GROUPS");
			        appendStringWithSpace(buffer, segment.getSCFreelistGroups());
			        appendNewLine(buffer, prettyPrint, 2);
			        props = true;
		        }
		        
		        if(storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
			        appendStringWithSpace(buffer, "BUFFER_POOL");
			        appendStringWithSpace(buffer, segment.getSCBufferPool());
			        appendNewLine(buffer, prettyPrint, 1);
			        props = true;
		        }
		        
				if (props) {
					appendStringWithSpace(buffer, ')');
				} else {
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("),
							buffer.length(), "");
				}
	        }
        }
    }
    /**
     * Unique-constraint counterpart of appendPKDefinition. It looks the unique proxy up by the
     * index's object ID and writes ALTER TABLE ... ADD UNIQUE only when that proxy exists and is
     * marked to be merged. Here an empty restored column list is the error case, and an external
     * table on any storage design other than 12c R2 produces nothing.
     */
    private void appendUniqueDefinition(StringBuffer oldbuffer, TableProxyOraclev10g tableProxy, CompareObjectSelection indexObj, boolean prettyPrint) {
        UniqueOraclev10g unique = (UniqueOraclev10g)storageDesign.getUniqueSet().getProxy(indexObj.getObject().getObjectID());

        if ((tableProxy != null) && (unique != null) && unique.shouldBeMerge())
        {
			
        	boolean ext_table = false;
			if(tableProxy != null )
				ext_table = "EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization());			
			boolean ora12_2 = storageDesign instanceof StorageDesignOraclev12cR2;
			
			// Column names without sort order, restored from the comparison so dropped or
			// unselected columns are left out.
			StringBuffer columnList = getColumnsForRestore(indexObj, prettyPrint, false);
			if (isNotEmpty(columnList.toString()))
            {
				
	            if (ora12_2 || !ext_table){
					if (unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment()))
		            {
		            	appendComment(oldbuffer, unique);
		            }
		            else
		            if (!"".equalsIgnoreCase(unique.getObject().getComment()))
					{
						appendComment(oldbuffer, unique.getObject());
					}
		
					StringBuffer buffer = new StringBuffer();
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));		
					appendNewLine(buffer, prettyPrint, 1);	
					appendStringWithSpace(buffer, "ADD");
					if (!unique.getName().startsWith("SYS_"))
					{
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer,storageDesign.getFormatedName(unique));
					}
					String advancedComment = buffer.toString();
					appendStringWithSpace(buffer, "UNIQUE");
					appendStringWithSpace(buffer, '(');
					appendNewLine(buffer, prettyPrint, 1);
					appendString(buffer, columnList);
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, ')');
		        
					if( ext_table)
					{
						appendStringWithSpace(buffer, "RELY");
						appendStringWithSpace(buffer, "DISABLE");								
					}
					else
					{
						// Deferrability, the USING INDEX condition and the enable and validate
						// words follow the same rules as for the primary key above.
						if (!"NO".equalsIgnoreCase(unique.getDeferrable())){
					        appendStringWithSpace(buffer, "DEFERRABLE");
					        if ("DEFERRED".equalsIgnoreCase(unique.getInitially())) {
					            appendStringWithSpace(buffer, "INITIALLY");
					            appendStringWithSpace(buffer, "DEFERRED");
					        }
					        else {
					            if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
						            appendStringWithSpace(buffer, "INITIALLY");
						            appendStringWithSpace(buffer, "IMMEDIATE");
					            }
					        }				        
					    }
					    else {
					        if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
					            appendStringWithSpace(buffer, "NOT");
					            appendStringWithSpace(buffer, "DEFERRABLE");
					        }				        
					    }
		
					    if (!"NO".equalsIgnoreCase(unique.getUsingIndex()) && "YES".equalsIgnoreCase(unique.getEnable())) {
					        appendUniqueUsingIndex(buffer, unique, tableProxy, prettyPrint);
					    }
		
					    if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
					        if ("YES".equalsIgnoreCase(unique.getEnable())) {
					            appendStringWithSpace(buffer, "ENABLE");
					        }
					        else {
					            appendStringWithSpace(buffer, "DISABLE");
					        }
					        
					        if ("YES".equalsIgnoreCase(unique.getValidate())) {
					            appendStringWithSpace(buffer, "VALIDATE");
					        }
					        else {
					            appendStringWithSpace(buffer, "NOVALIDATE");
					        }
					    }
					    else {
					        if (!"YES".equalsIgnoreCase(unique.getEnable())) {
					            appendStringWithSpace(buffer, "DISABLE");
					            if ("YES".equalsIgnoreCase(unique.getValidate())) {
					                appendStringWithSpace(buffer, "VALIDATE");
					            }
					        }
		
					        if (!"YES".equalsIgnoreCase(unique.getValidate())) {
					            appendStringWithSpace(buffer, "NOVALIDATE");
					        }
					    }
					}
					
					appendToBuffer(oldbuffer, buffer, advancedComment);
					appendLineFinisher(buffer, prettyPrint);
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComment);
					getStatus().incrementAlterTable();
					// The same follow-up MODIFY CONSTRAINT ... RELY statement as for primary keys,
					// for a constraint that is not validated and has RELY "YES" on a non-external
					// table.
					if(!"YES".equalsIgnoreCase(unique.getValidate()))
						if((!ext_table) && ("YES".equalsIgnoreCase(unique.getRely())))
					{
							buffer = new StringBuffer();
							appendStringWithSpace(buffer, "ALTER");
							appendStringWithSpace(buffer, "TABLE");
							appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "MODIFY");
							appendStringWithSpace(buffer, "CONSTRAINT");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
							appendStringWithSpace(buffer, "RELY");
							advancedComment = buffer.toString();
							appendToBuffer(oldbuffer, buffer, advancedComment);
							appendNewLine(buffer, prettyPrint, 0);
							appendLineFinisher(buffer, prettyPrint);
							appendToBuffer(oldbuffer, buffer, advancedComment);
							getStatus().incrementAlterTable();
						
						
					}						
	            }
        	}
			else				
			{
				appendError(oldbuffer, prettyPrint, "Index " + unique.getLongNameDDL() + " without columns");
			}
        }
	}
    
    
    
    /**
     * USING INDEX clause for a unique constraint. The cases match appendUsingIndex, but global
     * partition lists come from getUsingIndexGlobalPL and REVERSE is written with a trailing
     * space.
     */
    private void appendUniqueUsingIndex(StringBuffer buffer, UniqueOraclev10g unique, TableProxyOracle tableProxy, boolean prettyPrint) {
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "USING INDEX");

        
        IndexProxyOracle exIndex = unique.getExistingIndex();
        
        if ("BY INDEX NAME".equalsIgnoreCase(unique.getUsingIndex())  && exIndex != null) 
        {
        		Index existInd = exIndex.getIndex();
        		if(!existInd.isRemoved())
        		{
			        if(existInd.canSupportConstraint(unique.getIndex(), true))
			        	appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(unique.getExistingIndex()));
        		}
        } 
        else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(unique.getUsingIndex())) {
        	appendStringWithSpace(buffer, '(');
        	appendStringWithSpace(buffer, unique.getCreateIndexStatement());
        	appendStringWithSpace(buffer, ')');
        }
        else {
        	
        	// do not generate local partitions for temporary tables
            boolean temporaryTable = tableProxy.getTemporary().equals("YES");
            if (!temporaryTable) 
            {

		        if ("LOCAL".equalsIgnoreCase(unique.getUsingIndex())) {
		        	appendStringWithSpace(buffer, "LOCAL");
		        	getCSSBIndex().appendPartitionList(buffer, unique, tableProxy, prettyPrint);
		        }
		        else if (unique.getUsingIndex().equalsIgnoreCase("GLOBAL BY RANGE")) {
		        	appendUniqueGlobalIndex(buffer, unique, prettyPrint);
		        }
		        else if (unique.getUsingIndex().equalsIgnoreCase("GLOBAL HASH PARTITIONED BY QUANTITY")) {
		        	appendGlobalIndexByHashQuantity(buffer, unique, prettyPrint);
		        }
		        else if (unique.getUsingIndex().equalsIgnoreCase("GLOBAL HASH PARTITIONED BY LIST")) {
		        	appendGlobalIndexByHashList(buffer, unique, prettyPrint);
		        }
		        
		        if (unique.getIndexSegment() != null) {
			        appendSegment(buffer, (SegmentOraclev10g)unique.getIndexSegment(), prettyPrint, unique.getTableSpace(), unique.getLogging());
		        }
		        else{
		        	
				    // Without a dedicated index segment, the tablespace is written only when
				    // present and enabled, and logging only while the storage design is open.
				    if(unique.getTableSpace()!= null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				    	
					    appendStringWithSpace(buffer, "TABLESPACE");
					    appendStringWithSpace(buffer, storageDesign.getFormatedName(unique.getTableSpace()));
					    appendNewLine(buffer, prettyPrint, 1);
				    }
			        
				    if (storageDesign.isOpen())    {
						if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
							
						    if ("YES".equalsIgnoreCase(unique.getLogging())) {
						        appendStringWithSpace(buffer, "LOGGING");
						        appendNewLine(buffer, prettyPrint, 1);							
						    }
							else if ("NO".equalsIgnoreCase(unique.getLogging())) {
						        appendStringWithSpace(buffer, "NOLOGGING");
						        appendNewLine(buffer, prettyPrint, 1);							
						    }
						}
				    }		        
		        }
            }

	        
	        if (storageDesign.isOpen()) {
	        	
		        
		        if (unique.getIndexSort().equalsIgnoreCase("NO")) {
		        	appendStringWithSpace(buffer, "NOSORT");
		        	appendNewLine(buffer, prettyPrint, 1);
		        }
		        else if (unique.getIndexSort().equalsIgnoreCase("REVERSE")) {
		        	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())appendStringWithSpace(buffer, "SORT");
		        	appendStringWithSpace(buffer, "REVERSE");
		        	appendNewLine(buffer, prettyPrint, 1);
		        }
		        else {
	            	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
				    	appendStringWithSpace(buffer, "SORT");
				    	appendNewLine(buffer, prettyPrint, 1);
	            	}
		        }
				
				if (unique.getComputeStatistics().equalsIgnoreCase("YES")) {
					appendStringWithSpace(buffer, "COMPUTE STATISTICS");
					appendNewLine(buffer, prettyPrint, 1);
				}
				
				if (storageDesign instanceof StorageDesignOraclev11g) {
					if (unique.getCompress() > 0) {
						appendStringWithSpace(buffer, "COMPRESS");
						appendStringWithSpace(buffer, unique.getCompress());
						appendNewLine(buffer, prettyPrint, 1);
					}
					else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendStringWithSpace(buffer, "NOCOMPRESS");
						appendNewLine(buffer, prettyPrint, 1);
					} 
				}
	        }
        }
    }

	/**
	 * Range-partitioned global index clause for a unique constraint; skipped when there is no
	 * using-index global partition list.
	 */
	private void appendUniqueGlobalIndex(StringBuffer buffer, UniqueOraclev10g unique, boolean prettyPrint) {
		if (unique.getUsingIndexGlobalPL() != null) {
			
	        appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "RANGE");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendGlobalPartitions(buffer, unique, prettyPrint);
		}
	}

	
	/**
	 * Overload for unique constraints that reads the using-index global partition list; the output
	 * has the same shape as the primary key version.
	 */
	private void appendGlobalIndexByHashQuantity(StringBuffer buffer, UniqueOraclev10g unique, boolean prettyPrint) {
		if (unique.getUsingIndexGlobalPL() != null) {
			IndexGlobalPartitionsListOraclev10g partList = (IndexGlobalPartitionsListOraclev10g)unique.getUsingIndexGlobalPL();
	        appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partList.getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "PARTITIONS");
			appendStringWithSpace(buffer, partList.getHashPQuantity());
			if (!"".equals(partList.getHashPTableSpaces())) {
		        appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "STORE IN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partList.getHashPTableSpaces()));
				appendStringWithSpace(buffer, ')');
			}
			if (!"".equals(partList.getIOTOverflowHashPTS())) {
		        appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OVERFLOW");
				appendStringWithSpace(buffer, "STORE IN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partList.getIOTOverflowHashPTS()));
				appendStringWithSpace(buffer, ')');
			}
		}
	}

	/**
	 * Overload for unique constraints: the hash column clause is written here, and the partition
	 * list comes from the index helper.
	 */
	private void appendGlobalIndexByHashList(StringBuffer buffer, UniqueOraclev10g unique, boolean prettyPrint) {
		if (unique.getUsingIndexGlobalPL() != null) {
			
	        appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendHashPartitions(buffer, unique, prettyPrint);
		}
	}
	
	/**
	 * Builds the comma-separated column list of an index as it should read after the change,
	 * following the index's own column order and taking names from the comparison nodes of its
	 * table.
	 */
	private StringBuffer getColumnsForRestore(CompareObjectSelection indexObj,boolean prettyPrint, boolean getColumnSortOrder)
	{
		Index index = (Index)indexObj.getObject();
		CompareObjectSelection tableObj = indexObj.getParent().getParent();
		StringBuffer columnList = new StringBuffer();
		boolean notFirst = false;	
		// Child list 0 of the table node holds its column nodes. Each index column is matched by
		// equals, and a column with no node is left out.
		List sourceColumns = tableObj.getChildObjects(0);
		for (Iterator itIndCol = index.getElementsCollection().iterator();itIndCol.hasNext();)
        {
        	Column indexCol = (Column)itIndCol.next();
        	for (Iterator itTabCol = sourceColumns.iterator();itTabCol.hasNext();)
        	{
        		CompareObjectSelection tableCol = (CompareObjectSelection)itTabCol.next();
        		ModelIDObject column = tableCol.getObject(); 
        		if (column != null && column.equals(indexCol))
        		{
            		// A column is skipped when it is a create candidate whose creation is not
            		// selected, or a drop candidate whose correspondent node is selected. Example:
            		// for index columns A and B, where B is a new, unselected column, the result
            		// is just A.
            		if ((tableCol.canBeCreate() && !tableCol.isSelected()) ||
            			(tableCol.canBeDrop() && tableCol.getCorrespondentNode().isSelected()))
            		{
            			break;
            		}
            		else
            		{
            			// Entries after the first get a comma, an optional line break and a space.
            			// Names come from the selected side when the column node is selected,
            			// otherwise from its correspondent.
            			if (notFirst)
            			{	
							columnList.append(',');
							appendNewLine(columnList, prettyPrint, 1);
							columnList.append(' ');            				
            			}
            			
            			String formattedColumnName;
            			if (tableCol.isSelected())
            			{
            				formattedColumnName = getFormattedSelectedName(tableCol, storageDesign);
            			}
            			else
            			{
            				formattedColumnName = storageDesign.getFormatedName(tableCol.getCorrespondentNode().getObject());            				
            			}
            			
					    appendStringWithSpace(columnList, formattedColumnName);
					    // Sort order is added only for the CREATE INDEX column list; the
					    // constraint definitions pass false.
					    if(getColumnSortOrder)
					    	appendStringWithSpace(columnList, index.getColumnSortOrder(tableCol.getObject()));
            			notFirst = true;
            			// Stops at the first matching node, so each index column appears at most
            			// once.
            			break;
            		}
        		}
        	}
        }
        return columnList;
	}
	
	/**
	 * Writes the message as a SQL line comment starting "--  ERROR: " between line breaks, and
	 * counts it in the status errors.
	 */
	private void appendError(StringBuffer oldbuffer, boolean prettyPrint, String errorMsg)
	{
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendStringWithSpace(oldbuffer, "--  ERROR: ");
        appendString(oldbuffer, errorMsg);
        appendNewLine(oldbuffer, prettyPrint, 0);
        getStatus().incrementErrors();
	}
	
	/**
	 * Creates the helper on first use and gives it the storage design current at that moment;
	 * later calls return the same instance without updating its storage design.
	 */
	protected CSSBIndexOraclev10g getCSSBIndex()
	{
		if(cssbIndex == null)
		{
			cssbIndex = new CSSBIndexOraclev10g();
			cssbIndex.setStorageDesign(storageDesign);
		}
		return cssbIndex;
	}

	/**
	 * Searches child list 2 of the given table node for the node whose model object is the same
	 * instance as obj (reference equality, not equals). Returns null when there is none, and
	 * callers then neither drop nor re-create that constraint.
	 */
	CompareObjectSelection getPK_UK_NodeForObject(CompareObjectSelection tableObj, Object obj) 
	{
		CompareObjectSelection ret = null;
		List chIndexes = tableObj.getChildObjects(2);
		Iterator it = chIndexes.iterator();
		while(it.hasNext())
		{
			CompareObjectSelection node = (CompareObjectSelection)it.next();
			if(obj ==  node.getObject())
				return node;
		}
		return ret;
	}
}
