/*
 * Creates diagram views for relational design objects and computes automatic layouts for them.
 * createTopViewFor picks a view kind for each model object. rearrangeT wraps each table and view
 * shape in a TH node and links the nodes along the design's FK associations. It then sets levels
 * with setLevel2, places each linked group as a tree through arrange, orderLeft and orderDown,
 * packs the groups into rows and writes positions back through applyArrange; unlinked shapes go
 * into a grid beneath. getTableSize and getTableViewSize estimate shape sizes from fonts and
 * display options. Layout state lives in instance fields that rearrangeT resets on entry and
 * clears on exit.
 */
package oracle.dbtools.crest.swingui.relational;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.AbstractView;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.EditableFonts;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.Label;
import oracle.dbtools.crest.model.design.Note;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.ColumnView;
import oracle.dbtools.crest.model.design.relational.FKArc;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.StringDimension;
import oracle.dbtools.crest.swingui.TVLabel;
import oracle.dbtools.crest.swingui.TVNote;
import oracle.dbtools.crest.swingui.TopView;
import oracle.dbtools.crest.swingui.editor.viewbuilder.SQLNameHelper;
import oracle.dbtools.crest.util.logging.Logger;

/*
 * DesignPartView for a relational design part: creates the views for
 * tables, views, foreign keys, notes and labels and lays out the diagram
 */
public class DPVRelational extends

		DesignPartView {

	public DPVRelational(
			DesignPart desPart) {
		super(desPart);
	}

	/**
	 * Delegates to createTopViewFor, so both entry points produce the same view and the same
	 * tree-model registration.
	 */
	public TopView createViewFor(DesignObject object)

	{
		return createTopViewFor(object);
	}
	
    
    /**
     * Returns a new, empty list on every call; this part adds no type-substitution views of its
     * own.
     */
    public Collection getTVTypeSubstitutions()
    {
        Collection col = new ArrayList();
        return col;
    }
    
    
	/**
	 * Walks every FK association in the design and keeps the view each one has in this part;
	 * associations with no view here (getViewFor returns null) are left out.
	 */
	public Collection getTVFKRelations()
    {
        Collection col = new ArrayList(); 
		for (Iterator fit = ((RelationalDesign) getDesignPart())
				.getFKIndexAssociationSet().iterator(); fit.hasNext();) {
			FKIndexAssociation fk = (FKIndexAssociation) fit.next();
			TopView tv = fk.getViewFor(this);
			if (tv != null)
				col.add(tv);
		}
		return col;
	}

   /**
    * Filters the inherited topViews list down to view shapes, keeping their list order.
    */
   public Collection getTVViews()
    {
        Collection col = new ArrayList();
        for (Iterator it = topViews.iterator(); it.hasNext();)
        {
            TopView tv = (TopView) it.next();
            if (tv instanceof TVView)
                col.add(tv);
        }
        return col;
    }   
   
   //create subordinate DesignPartView
   @Override
   public DesignPartView createSubordinateView(DesignPart desPart) {
		return new DPVRelational(getDesignPart());
	}
 
   //the TopView objects are supported
   public boolean canCreateDisplays(){
	   return true;
   }
   
	// TopView dimension settings
	public static final Dimension TOPVIEW_SIZE = new Dimension(280, 320);

   @Override
   public TopView createTopViewFor(DesignObject object){
	   
		// Each supported model class maps to one view class; any other object yields null and is
		// not registered.
		TopView view = null;

		if (object instanceof Table) {
			view = new TVTable(this);
		} else if (object instanceof TableView) {
			view = new TVView(this);
		} else if (object instanceof FKIndexAssociation) {
			// An FK association whose remote table is missing gets no view and is not registered.
			if (((FKIndexAssociation) object).getRemoteTable() == null)
				return null;
			view = new TVFKRelation(this);
		} else if (object instanceof Note) {
			view = new TVNote(this);
		} else if (object instanceof Label) {
			view = new TVLabel(this);
		} else if (object instanceof FKArc) {
			// The arc view receives its model right after construction and again below, together
			// with the other kinds.
			TVFKArc tva = new TVFKArc(this);
			tva.setModel(object);
			view = tva;
		} else
			return null;

		view.setModel(object);

		// The default size stays until a layout or resize method sets bounds from content.
		view.setSize(new Dimension(TOPVIEW_SIZE));
		registerForTreemodel(view);

		return view;
    }

   
	/**
	 * Grid cursor x for the next shape in rearrangeNoneRefTables, rearrangeNewTables,
	 * rearrangeTables and the view grids.
	 */
	private int left = 20;
	/**
	 * Grid cursor y; the grids move it down one row at a time, and translateArrangeRoots leaves it
	 * under the linked groups so the unlinked grid starts there.
	 */
	private int top = 20;
	/**
	 * Origin that the group packing and the unlinked grid return to at each new row;
	 * rearrangeDiagram and the other entry points reset it to 20.
	 */
	private int initialLeft = 20;
	private int initialTop = 20;
	/**
	 * Width of the last shape placed in a grid row, used to advance left.
	 */
	private int width = 35;
	/**
	 * Tallest shape in the current grid row; it sets the step down when the row wraps.
	 */
	private int height = 25;
	/**
	 * Shapes placed in the current grid row, compared with the per-row limit.
	 */
	private int count = 0;
	/**
	 * Layout mode read by rearrangeDiagram; while it is 0 that method moves nothing. setZeroLayout
	 * assigns it.
	 */
	private int autoLayout = 0;
	/**
	 * TH nodes made by createSynonymTH during one rearrangeT run, kept so their views get bounds;
	 * emptied at the start and end of the run.
	 */
	private List createdTV = new ArrayList();

	/**
	 * With a non-zero autoLayout, runs rearrangeT with the current variant (lvers, mixLeftRight)
	 * and without resizing, grids the view shapes, then advances the variant so repeated calls
	 * step through six layouts. layOutchanging stays true through the cycle, so setZeroLayout
	 * cannot reset the mode until the cycle wraps.
	 */
	public void rearrangeDiagram() {
		if(autoLayout == 0){
			layOutchanging = true;
	        layOutchanging = false;
	        return;
		}
    if(autoLayout == 1){
    }
			// Restart the packing origin, since translateArrangeRoots and the grids place shapes
			// relative to it.
			layOutchanging = true;
	        initialLeft = 20;
	        initialTop = 20; 
	     	rearrangeT(lvers, false);
	     	// Grid the view shapes from the cursor that rearrangeT left, replacing the bounds
	     	// rearrangeT gave them.
	     	rearrangeViews();
	     	
	     	// Advance the variant: a true mix flag flips to false, and a false one moves lvers up
	     	// with the flag back to true. The order is (1,true), (1,false), (2,true), (2,false),
	     	// (3,true), (3,false), and after that the cycle restarts at (1,true) and clears
	     	// layOutchanging.
	     	if(lvers == 3 && !mixLeftRight){
	     		layOutchanging = false;
	     		lvers = 1;
		    	mixLeftRight = true;
	     	}else 
	     	if(!mixLeftRight){
	     		lvers++;
		    	mixLeftRight = true;
	     	}else
		     	mixLeftRight = false;
	}

	/**
	 * Runs rearrangeT once with the caller's variant and the current sizes. It neither grids views
	 * nor changes autoLayout or layOutchanging, and the variant stays set for a later
	 * rearrangeDiagram call.
	 */
	public void rearrangeDiagram2(int version, boolean mix_l_r, String name) {
	     lvers = version;
	    mixLeftRight = mix_l_r;
        initialLeft = 20;
        initialTop = 20; 
     	rearrangeT(lvers, false);
	}

	/**
	 * First layout of a diagram. It uses variant 3 with mixLeftRight false, which lets referring
	 * nodes go to the left, and resize true, so sizes come from content instead of current bounds.
	 * Afterwards it sets (1,true), where the rearrangeDiagram cycle starts.
	 */
	public void rearrangeNewDiagram() {
        initialLeft = 20;
        initialTop = 20; 
		lvers = 3;
	    mixLeftRight = false;
     	rearrangeT(3, true);
	     lvers = 1;
	    mixLeftRight = true;
	}

	/**
	 * Table shapes from topViews in list order; rearrangeTables and resizeTables cast their models
	 * to Table.
	 */
	public Collection getTVTables()
    {
        Collection col = new ArrayList();
        for (Iterator it = topViews.iterator(); it.hasNext();)
        {
            TopView tv = (TopView) it.next();
            if (tv instanceof TVTable)
                col.add(tv);
        }
        return col;
    }

   /**
    * Table and view shapes together, the default input of rearrangeT; the cast to List there holds
    * because a new ArrayList is returned.
    */
   public Collection getTVTablesAndTVViews()
    {
        Collection col = new ArrayList();
        for (Iterator it = topViews.iterator(); it.hasNext();)
        {
            TopView tv = (TopView) it.next();
            if (tv instanceof TVTable || tv instanceof TVView)
                col.add(tv);
        }
        return col;
    }

	/**
	 * Layout node for one shape in a rearrangeT run. The FK association behind each link sits in
	 * referFK or referredByFK and, keyed by FK object id, in referMap or referredByMap.
	 * buildTH_Map keeps the counts equal to the list sizes. rect covers the node and everything
	 * arrange placed under it.
	 */
	class TH {
		TopView tv;
		FKContainer table;
		/**
		 * Nodes of the source views of FK associations whose target view is this node's view.
		 */
		List refer = new ArrayList();
		List referFK = new ArrayList();
		int refer_count = 0;
		/**
		 * Nodes of the target views of FK associations whose source view is this node's view.
		 */
		List referredBy = new ArrayList();
		List referredByFK = new ArrayList();
		int referredBy_count = 0;
		/**
		 * Size used for placement, taken from content or current bounds by buildTH_Map.
		 */
		Dimension init_dim;
		Dimension dim;
		Point location;
		/**
		 * Distance from the root assigned by setLevel2; it starts at the maxLevel sentinel, so the
		 * first level offered lowers it.
		 */
		int level = maxLevel;
		/**
		 * Set once the node has a location; arrange then returns its stored rect instead of
		 * placing it again.
		 */
		boolean arranged = false;
		/**
		 * Reserved by one parent before its row is placed, so other branches skip the node.
		 */
		boolean booked = false;
		/**
		 * Visited by setLevel2 in the current run.
		 */
		boolean scanned = false;
		/**
		 * Hub chosen by makeSynonyms; rearrangeT places it with arrangeStar instead of arrange.
		 */
		boolean star = false;
		/**
		 * Placed as part of a star, so rearrangeT does not take it as a root.
		 */
		boolean usedInStar = false;
		Rectangle rect;
		/**
		 * Nodes that move with this one when translateArrangeRoots shifts its group, itself
		 * included.
		 */
		List nodes = new ArrayList(); 
		Map referMap = new TreeMap();
		Map referredByMap = new TreeMap();
		/**
		 * Synonym copies of referring nodes made for this hub, keyed by the referrer's view id, so
		 * several FKs from one referrer share one copy.
		 */
		Map synonymsMap = new TreeMap();
		
		/**
		 * Names the node by its table, or with a fixed text when no table is set.
		 */
		public String toString(){
			if(table != null)
				return table.getName();
			else 
				return "nunnn";
		}
		
		/**
		 * True when a neighbour other than node has a smaller level and is still unscanned;
		 * setLevel2 then leaves this node's level for that neighbour to settle.
		 */
		public boolean isScanConnectedToBetterLevel(TH node, int level){
			for (Iterator it = referredBy.iterator(); it.hasNext();) {
				TH tht = (TH) it.next();
				if(tht != node && tht.level < level && !tht.scanned)
					return true;
			}
			for (Iterator it = refer.iterator(); it.hasNext();) {
				TH tht = (TH) it.next();
				if(tht != node && tht.level < level && !tht.scanned)
					return true;
			}
			return false;	
		}

		/**
		 * Same test against placement instead of scanning: a neighbour nearer the root that is
		 * still unplaced will claim this node, so the order methods skip it for now.
		 */
		public boolean isConnectedToBetterLevel(TH node, int level){
			for (Iterator it = referredBy.iterator(); it.hasNext();) {
				TH tht = (TH) it.next();
				if(tht != node && tht.level < level && !tht.arranged)
					return true;
			}
			for (Iterator it = refer.iterator(); it.hasNext();) {
				TH tht = (TH) it.next();
				if(tht != node && tht.level < level && !tht.arranged)
					return true;
			}
			return false;	
		}
		
		/**
		 * True when every referenced node is a leaf here, meaning it references nothing and has at
		 * most one referrer. An empty refer list also gives true, and makeSynonyms then keeps the
		 * hub without a copy.
		 */
		private boolean referNodesWithNorefs(){
			for (Iterator it = refer.iterator(); it.hasNext();) {
				TH th = (TH) it.next();
				if(th.refer.size() >0 || th.referredBy.size() >1)
					return false;
			}
			return true;
		}

		/**
		 * True when tht is the only neighbour in both directions, or when there are none;
		 * orderDown uses it to find children that can sit in a column beside their parent.
		 */
		private boolean referOnly(TH tht){
			for (Iterator it = refer.iterator(); it.hasNext();) {
				TH th = (TH) it.next();
				if(th != tht)
					return false;
			}
			for (Iterator it = referredBy.iterator(); it.hasNext();) {
				TH th = (TH) it.next();
				if(th != tht)
					return false;
			}
			return true;
		}
		
		/**
		 * True when every neighbour other than tht is already placed, so putting this node beside
		 * tht leaves no link to an unplaced node.
		 */
		private boolean referOnlyAndArranged(TH tht){
			for (Iterator it = refer.iterator(); it.hasNext();) {
				TH th = (TH) it.next();
				if(th != tht && !th.arranged)
					return false;
			}
			for (Iterator it = referredBy.iterator(); it.hasNext();) {
				TH th = (TH) it.next();
				if(th != tht && !th.arranged)
					return false;
			}
			return true;
		}
	}

	/**
	 * Depth-first level assignment from a root, run only for an unscanned node whose level is no
	 * better than the one offered. Neighbours on both sides first get level + 1 when that improves
	 * them, they are unscanned and they have no other unscanned neighbour nearer the root; only
	 * then does it recurse, so sibling branches already see the better levels. Example: root A at
	 * 0 with refer B and C sets both to 1 before descending into B, so B's branch does not push C
	 * to 2.
	 */
	private void setLevel2(TH th, int level) {
		if (level <= th.level && !th.scanned) {
			List list1 =  new ArrayList();
			List list2 =  new ArrayList();
			th.level = level;
			th.scanned = true;
			levelled++;
			for (Iterator it = th.refer.iterator(); it.hasNext();) {
				TH tht = (TH) it.next();
				if (tht.level > level + 1 && !tht.scanned && !tht.isScanConnectedToBetterLevel(th, th.level)) {
					tht.level = level + 1;
					list1.add(tht);
				}
			}
			for (Iterator it = th.referredBy.iterator(); it.hasNext();) {
				TH tht = (TH) it.next();
				if (tht.level > level + 1 && !tht.scanned && !tht.isScanConnectedToBetterLevel(th, th.level)) {
					tht.level = level + 1;
					list2.add(tht);
				}
			}
			// With mixLeftRight the lists are descended in order; otherwise from the end, so the
			// nodes sorted last claim shared neighbours first.
			if(mixLeftRight){
				for (Iterator it = list1.iterator(); it.hasNext();) {
					TH tht = (TH) it.next();
					setLevel2(tht, level + 1);
				}
				for (Iterator it = list2.iterator(); it.hasNext();) {
					TH tht = (TH) it.next();
					setLevel2(tht, level + 1);
				}
			}else{
				for (int i = list1.size() - 1; i >= 0; i--) {
					TH tht = (TH) list1.get(i);
					setLevel2(tht, level + 1);
				}
				for (int i = list2.size() - 1; i >= 0; i--) {
					TH tht = (TH) list2.get(i);
					setLevel2(tht, level + 1);
				}
			}
		}
	}

	/**
	 * TH nodes keyed by view id, filled by buildTH_Map and cleared at the end of rearrangeT.
	 */
	private Map thMap = new TreeMap();
	/**
	 * Lower bound for the width of a row of packed groups; rearrangeT sets it to 1000.
	 */
	private int maxWidth = 12000;
	/**
	 * Referrer count at which makeSynonyms turns a node into a star hub; rearrangeT sets it to 10.
	 */
	private int refCount = 13;
	/**
	 * Gates the makeSynonyms step in rearrangeT.
	 */
	private boolean useSynonyms = false;
	/**
	 * Count of nodes placed by arrange, reset at the start of each rearrangeT run.
	 */
	private int gcount = 0;
	/**
	 * Start nodes of the current run; makeSynonyms also adds synonym copies here.
	 */
	private List roots;
	
	/**
	 * FK associations with both views present, collected by buildTH_Map for line straightening
	 * after placement.
	 */
	private List fkList = new ArrayList();
	
	/**
	 * Lays out all table and view shapes.
	 */
	public void rearrangeT(int version, boolean resize) {
		rearrangeT(version, resize, null);
	}
	/**
	 * Full layout pass. Nodes without links go to norefs and the grid; the others are linked,
	 * sorted, grouped from roots, built as trees at a temporary origin and then packed into rows.
	 * version chooses how each refer list is sorted: 1 puts fewer referrers first and then more
	 * references, 2 puts fewer of both first, and any other value puts more referrers first.
	 * resize recomputes sizes from content, and a non-empty containerViews replaces the default
	 * set of shapes.
	 */
	public void rearrangeT(int version, boolean resize, List containerViews) {
	   	left = initialLeft;
    	top = initialTop;
		// Spacing for this pass: dy 60 between rows and dx 80 between siblings.
		dy = 60;
		dx = 80;
		gcount = 0;
		refCount = 10;
		List tables;
		if(containerViews != null && containerViews.size()>0){
			tables = containerViews;
		}else{
			tables = (List) getTVTablesAndTVViews();
		}
		maxWidth = 1000; 
		createdTV.clear();
		fkList.clear();
		List norefs = new ArrayList();
		List withrefs = new ArrayList();
		roots =  new ArrayList();
		List realRoots =  new ArrayList();
		List all = buildTH_Map(tables, resize);
		List stars = new ArrayList();
		for(Iterator it = all.iterator(); it.hasNext();){
			TH th = (TH) it.next();
			if(th.refer_count == 0 && th.referredBy_count == 0)
				norefs.add(th);
			else{
				withrefs.add(th);
				if(th.refer.size()>0){
					if(version == 1)
						Collections.sort(th.refer, referredByComparatorAsc1);
					else if(version == 2)
						Collections.sort(th.refer, referredByComparatorAsc2);
					else
						Collections.sort(th.refer, referredByComparatorDesc);
				}
				// Nodes that nothing references start the trees, unless a star already holds them.
				if(th.referredBy_count == 0 && !th.usedInStar)
						roots.add(th);
				if(th.referredBy.size()>0){
						// Referrers are ordered with the ones that reference the most first.
						Collections.sort(th.referredBy, referComparatorDesc);
				}
			}
		}
		
		if(useSynonyms){
			stars.addAll(makeSynonyms(withrefs));
		}
		
		if(withrefs.size() > 0){
			// If every linked node has a referrer, findRoots picks the nodes with the fewest
			// referrers.
			if(roots.size() == 0)
				findRoots(withrefs, roots);
			// Star hubs join the roots, and all roots are ordered by most references first.
			roots.addAll(stars);
			Collections.sort(roots, referComparatorDesc);
			int x = startx;
			int y = starty;
			// Each group is built at startx with y stacked below the previous group by its height
			// plus 2*dy, for example 20 and then 440 after a group 300 high; translateArrangeRoots
			// moves the groups later. Roots already placed through an earlier group, or held by a
			// star, are skipped.
			for(int i = 0; i < roots.size(); i++){
				TH th = (TH) roots.get(i);
				if(th.arranged || th.usedInStar)
					continue;
				realRoots.add(th);
				levelled = 0;
				arranged = 0;
				Rectangle rect;
				if(th.star)
					rect = arrangeStar(th, x,y);
				else{	
					// Levels must be set before arrange, which defers children to nearer unplaced
					// neighbours by comparing levels.
					setLevel2(th, 0);
		 			rect = arrange(th, x,y, null, null, null);
				}
		 		y += rect.height + (dy*2);
			}
			// The tallest groups are packed first.
			Collections.sort(realRoots, heightComparatorDesc);
			translateArrangeRoots(realRoots);
			// Synonym nodes are not in withrefs, so they are appended to get their bounds applied.
			withrefs.addAll(createdTV);
			applyArrange(withrefs);
		}
	 	// The unlinked grid starts at the top that translateArrangeRoots left, or at initialTop
	 	// when there were no linked shapes.
	 	rearrangeNoneRefTables(norefs);
	 	applyArrange(norefs);
 	
	 	// Lines are straightened only when automatic routing is off.
	 	if(!isAutoRoute()){
	 		straightenLines(fkList);
		 	straightenLinesForTypeSubst();
	 	}
	 	
		// Drop this run's nodes and links, so the next run rebuilds them from the current design.
		createdTV.clear();
		roots.clear();
		thMap.clear();
		fkList.clear();
	}
	
	/**
	 * Places a hub with its neighbours in two rows: taller neighbours above, the hub centred under
	 * them, the rest below. Neighbours from both lists are merged without duplicates and sorted by
	 * ascending height. Top-row nodes are taken from the tallest down while the running x stays
	 * below x plus half the total width. Example: three neighbours 100 wide with dx 80 total 540,
	 * giving a limit of x+270; two go on top at x and x+180, the hub at x+140 and the third below
	 * at x.
	 */
	private Rectangle arrangeStar(TH th, int x, int y) {
		Rectangle rect = new Rectangle(x, y, 1, 1);
		th.nodes.add(th);
		List list = new ArrayList();
		for (Iterator it = th.referredBy.iterator(); it.hasNext();) {
			TH tht = (TH) it.next();
			if(!list.contains(tht))
				list.add(tht);
		}
		for (Iterator it = th.refer.iterator(); it.hasNext();) {
			TH tht = (TH) it.next();
			if(!list.contains(tht))
				list.add(tht);
		}
		Collections.sort(list, heightComparatorAsc);
		int ww = 0;
		for (Iterator it = list.iterator(); it.hasNext();) {
			TH tht = (TH) it.next();
			ww += tht.init_dim.width + dx;
		}
		int tx = x; 
		int ty = y; 
        int xr = x + ww/2; 
        int ind = 0;
        int ddy = 0;
        int ddx = x;
		for (int i = list.size() - 1; i >= 0 && tx < xr; i--) {
			ind = i;
			TH tht = (TH) list.get(i);
	        ddy = Math.max(ddy, tht.init_dim.height);
			ddx = tx + tht.init_dim.width; 
			th.nodes.add(tht);
			tht.nodes.add(tht);
		 	tht.location = new Point(tx, ty);
		 	tht.rect = new Rectangle(tht.location, tht.init_dim);
		 	tx += dx +tht.init_dim.width;
		 	rect = rect.union(tht.rect);
		 	tht.arranged = true;
		}
		// The hub row starts 2*dy below the tallest top-row node.
		ty += ddy+dy*2;
	    tx = x + (ddx - x)/2;
	 	th.location = new Point(tx, ty);
	 	th.rect = new Rectangle(th.location, th.init_dim);
	 	rect = rect.union(th.rect);
	 	th.arranged = true;
		ty += th.init_dim.height + dy*2;
	    tx = x;
		// The remaining, shorter neighbours form the bottom row from x. With no neighbours at all,
		// the hub alone sits at x, 2*dy below y.
		for (int i = ind - 1; i >= 0; i--) {
			TH tht = (TH) list.get(i);
			th.nodes.add(tht);
			tht.nodes.add(tht);
		 	tht.location = new Point(tx, ty);
		 	tht.rect = new Rectangle(tht.location, tht.init_dim);
		 	tx += dx +tht.init_dim.width;
		 	rect = rect.union(tht.rect);
		 	tht.arranged = true;
		}
		// The hub's rect becomes the whole star, and th.nodes lists every member, so packing moves
		// the star as one group.
		th.rect = rect;
		return rect;
	}

	/**
	 * Packs groups left to right from the origin, starting a new row when the next group would
	 * pass the width limit. Each row is as tall as its tallest group; rows are 2*dy apart and
	 * groups 2*dx apart. Every node in a group's nodes list is shifted by the offset from the
	 * group rect's corner to the cursor. Example: with limit 1025 and widths 600 and 500, the
	 * first group goes at 20, and since 780 + 500 exceeds 1025 the second starts a new row.
	 */
	private void translateArrangeRoots(List listTH) {
    	left = initialLeft;
	 	top = initialTop;
		int h = 0;
		int max = getRootsMaxWidth(listTH) + left + 5;
		for(Iterator it = listTH.iterator(); it.hasNext();){
			TH th = (TH) it.next();
			Rectangle r = th.rect;
			if(left + r.width > max){
				left = initialLeft;
				top += h + 2*dy;
				h = 0;
			}
			h = Math.max(r.height, h);
			int tx = left - r.x;
			int ty = top -  r.y;
			for(Iterator it2 = th.nodes.iterator(); it2.hasNext();){
				TH tht = (TH) it2.next();
				tht.location.x += tx;
				tht.location.y += ty;
			}
		    left += r.width + 2*dx;
		}
		
		// Leave the cursor 3*dy below the last row for the unlinked grid.
		top += h + 3*dy;
    	left = initialLeft;
	}

	/**
	 * The row limit is maxWidth or the widest group, whichever is larger, so a group wider than
	 * maxWidth still fits on a row by itself.
	 */
	private int getRootsMaxWidth(List listTH) {
		int max = maxWidth;
		for(Iterator it = listTH.iterator(); it.hasNext();){
			TH th = (TH) it.next();
			if(max < th.rect.width)
				max = th.rect.width;
		}
		return max;
	}

	/**
	 * Places referring children in a row left of x, walking the list from its end. Each child's
	 * subtree is arranged with its node's right edge at the cursor, which starts dx left of x and
	 * then moves to dx left of each placed subtree. Children already placed, waiting for a nearer
	 * unplaced neighbour, or booked by another parent (not in bookedleft) are skipped. The result
	 * is seeded with a 1x1 rect at (x, y).
	 */
	private Rectangle orderLeft(TH upnode, List list, int x, int y, List bookedleft, List upNodes, Rectangle left) {
		int lx = x - dx;
		int ly = y;
		Rectangle rect = new Rectangle(x, y, 1, 1);
		for (int i = list.size() - 1; i >= 0; i--) {
			TH th = (TH) list.get(i);
			if(th.arranged)
				continue;
			else if(th.isConnectedToBetterLevel(upnode, upnode.level))
					continue;
			else if(th.booked && !bookedleft.contains(th))
				continue;
			int tx = lx - th.init_dim.width; 
			Rectangle r = arrange(th,tx,ly, null, left, upNodes);
	       lx = Math.min(lx, r.x) - dx;
		   rect = rect.union(r);
		}
		return rect;
	}
	
	/**
	 * Like orderLeft, but it first collects the eligible children in list order and moves the
	 * start right by half the width of all but the last child, so the row sits roughly centred on
	 * x. Example: three children 100 wide with dx 80 give 360, so the cursor starts at x + 100
	 * instead of x - 80. The eligibility tests run again while placing, since each placed subtree
	 * can place or book later children.
	 */
	private Rectangle orderLeftCenter(TH upnode, List list, int x, int y, List bookedleft, List upNodes, Rectangle left) {
		int lx = x - dx;
		int ly = y;
		List tlist =  new ArrayList();
		Rectangle rect = new Rectangle(x, y, 1, 1);
		for (int i = list.size() - 1; i >= 0; i--) {
			TH th = (TH) list.get(i);
			if(th.arranged)
				continue;
			else if(th.isConnectedToBetterLevel(upnode, upnode.level))
					continue;
			else if(th.booked && !bookedleft.contains(th))
				continue;
			tlist.add(0, th);
		}
		if(tlist.size() > 1){
			int ww = 0;
			for(int i = 0; i < tlist.size() - 1; i++){
				TH th = (TH) tlist.get(i);
				ww += dx +th.init_dim.width; 
			}
			lx = x + ww/2 - dx;
		}
		for (int i = tlist.size() - 1; i >= 0; i--) {
			TH th = (TH) tlist.get(i);
			if(th.arranged)
				continue;
			else if(th.isConnectedToBetterLevel(upnode, upnode.level))
					continue;
			else if(th.booked && !bookedleft.contains(th))
				continue;
			int tx = lx - th.init_dim.width; 
			Rectangle r = arrange(th,tx,ly, null, left, upNodes);
	       lx = Math.min(lx, r.x) - dx;
		   rect = rect.union(r);
		}
		return rect;
	}
	
	/**
	 * Places children in a row below the parent, left to right. Eligible children are booked
	 * first, so subtrees placed earlier in the row cannot take them. With more than one child,
	 * those linked only to upnode are stacked in a column right of upnode, shortest first, while
	 * the column stays within upnode's bottom plus dy/3. At least one child is kept in the row,
	 * taking back the last stacked child if needed, and the stacked ones are placed after the row.
	 */
	private Rectangle orderDown(TH upnode, List list, int x, int y, List bookedleft, List upNodes, Rectangle left) {
		List booked = new ArrayList();
		for(Iterator it = list.iterator();it.hasNext();){
			TH th = (TH) it.next();
			if(th.arranged)
				continue;
			if(th.booked)
				continue;
			if(bookedleft.contains(th))
				continue;
			else if(th.isConnectedToBetterLevel(upnode, upnode.level))
					continue;
			th.booked = true;
			booked.add(th);
		}
		int lx = x;
		int ly = y;
		Rectangle rect = new Rectangle(x, y, 1, 1);
		Rectangle r, rl;
		if(left == null)
			rl = null;
		else
			rl = new Rectangle(left);
		List temp = new ArrayList();
		int size = booked.size();
		if(size > 1){
			List singles = getReferOnly(booked, upnode);
			if(singles.size() > 0){
				if(singles.size() > 1)
					Collections.sort(singles, heightComparatorAsc);
				int ty = upnode.location.y;
				int dy3 = dy/3;
				int downy = ty + upnode.init_dim.height + dy3;
				for(int i = 0; i < singles.size(); i++){
					TH th = (TH) singles.get(i);
					int dwy = ty + th.init_dim.height;
					if(dwy > downy)
						break;
					temp.add(th);
					booked.remove(th);
					ty = dwy + dy3;
				}
				// size is at least 2 here, so up ends as 1.
				int up = size/2;
				if(up > 1)
					up = 1;
				while(booked.size() < up){
						booked.add(temp.get(temp.size()-1));
						temp.remove(temp.size()-1);
				}
			}
		}
		size = booked.size();
		for(int i = 0; i < size; i++){
			TH th = (TH) booked.get(i);
			// With several children and none stacked, the last one goes right of upnode at its
			// top: directly beside it when its other neighbours are all placed, otherwise past the
			// row built so far. The arrange call after this then returns that rect unchanged.
			if(size >1 && i == size -1 && temp.size() == 0){
				if(temp.size() == 0 && (th.referOnlyAndArranged(upnode))){
					int xx = upnode.location.x + dx + upnode.init_dim.width; 
					r = arrange(th, xx, upnode.location.y, null, rl, upNodes);
					rect = rect.union(r);
				}else{
					int xx = Math.max(upnode.location.x + dx + upnode.init_dim.width, rect.x + rect.width + dx); 
					r = arrange(th, xx, upnode.location.y, null, rl, upNodes);
					rect = rect.union(r);
				}		
			}
			int tx = lx; 
			r = arrange(th,tx,ly, null, rl, upNodes);
			// rl gathers everything placed in this row and is passed on as the occupied area that
			// canGoLeft checks in later subtrees.
			if(rl == null)
				rl = new Rectangle(r);
			else
				rl = rl.union(r);
			lx = Math.max(lx, r.x + r.width) + dx;
			rect = rect.union(r);
		}
		int ty = upnode.location.y;
		int dy3 = dy/3;
        int xx = upnode.location.x + dx + upnode.init_dim.width;
		// Stacked children get positions directly, join upNodes so they move with the group, and
		// lose their booking.
		for(int i = 0; i < temp.size(); i++){
			TH th = (TH) temp.get(i);
			th.nodes.add(th);
			if(upNodes != null)
				upNodes.add(th);
		 	th.location = new Point(xx, ty);
		 	th.arranged = true;
		 	th.booked = false;
		 	th.rect = new Rectangle(th.location, th.init_dim);
		 	rect = rect.union(th.rect);
			ty += th.init_dim.height + dy3;
		}
		return rect;
	}
	
	/**
	 * Children whose only neighbour is th; orderDown may stack them beside th.
	 */
	private List getReferOnly(List listTH, TH th) {
		Iterator it = listTH.iterator();
		List list = new ArrayList();
		while(it.hasNext()){
			TH tht = (TH) it.next();
			if(tht.referOnly(th))
					list.add(tht);
		}
		return list;
	}

	/**
	 * Copies the unplaced nodes of a list, so the merging in arrange leaves the node's own lists
	 * untouched.
	 */
	private List getNotArranged(List list) {
		List res = new ArrayList();
		for(Iterator it = list.iterator(); it.hasNext();){
			TH th = (TH) it.next();
			if(!th.arranged)
				res.add(th);
		}
		return res;
	}
	
	/**
	 * Places th at (x, y) and recursively its unplaced neighbours one row lower, at y plus its
	 * height plus dy, and returns the bounds of everything it placed; a node already placed
	 * returns its stored rect. When mixLeftRight is false and canGoLeft allows, referring children
	 * go left (orderLeft, or orderLeftCenter when nothing is referenced) and referenced ones go
	 * below (orderDown). Otherwise both lists merge into one row below. left is the area already
	 * occupied, and allNodes is the parent's nodes list, which receives this subtree.
	 */
	private Rectangle arrange(TH th, int x, int y, Rectangle rect, Rectangle left, List allNodes) {
		if(!th.arranged){
			Rectangle res = rect;
			th.location = new Point(x,y);
			th.nodes.add(th);
			if(res == null)
				res = new Rectangle(th.location, th.init_dim);
			else
				res = res.union(new Rectangle(th.location, th.init_dim));
			th.arranged = true;
			arranged++;
			gcount++;
			List refer = getNotArranged(th.refer);
			List referredBy = getNotArranged(th.referredBy);
			List bookleft = new ArrayList();
			// Book referring children for the left side before anything recurses, skipping those a
			// nearer unplaced neighbour will take.
			if(!mixLeftRight && canGoLeft(left, x, y+th.init_dim.height + dy, referredBy))
				for(Iterator it = referredBy.iterator(); it.hasNext();){
					TH thl = (TH) it.next();
					if(!thl.arranged && !thl.booked){
						if(thl.isConnectedToBetterLevel(th, th.level))
							continue;
						thl.booked = true;
						bookleft.add(thl);
					}
				}
			// If the left side cannot be used, the bookings are released so those children can go
			// below.
			boolean canGoleft = canGoLeft(left, x, y+th.init_dim.height + dy, referredBy);
			if (!canGoleft){
				for(Iterator it = bookleft.iterator(); it.hasNext();){
					TH th1 = (TH) it.next();
					th1.booked = false;
				}
				bookleft.clear();
			}
			if(refer.size() > 0){
				if(!mixLeftRight && canGoleft){
					if(referredBy.size() > 0){
						Rectangle r = orderLeft(th, referredBy, x, y+th.init_dim.height + dy, bookleft, th.nodes,  left);
						if(left == null)
							left = new Rectangle(r);
						else
							left = left.union(r);
						res = res.union(r);
				        // Referenced children start below, at the right edge of the left block
				        // when that lies right of x.
				        r = orderDown(th, refer, Math.max(x, r.x+r.width), y+th.init_dim.height + dy,bookleft, th.nodes,  left);
						res = res.union(r);
					}else{
				        Rectangle r = orderDown(th, refer, x, y+th.init_dim.height + dy,bookleft, th.nodes,  left);
						res = res.union(r);
					}
				}else{
					referredBy.addAll(refer);
					Rectangle r = orderDown(th, referredBy, x, y+th.init_dim.height + dy, new ArrayList(), th.nodes, left);
					res = res.union(r);
				}	
			}else if(referredBy.size() > 0){
				if(!mixLeftRight && canGoLeft(left, x, y+th.init_dim.height + dy, referredBy)){
			       TH tht = (TH) referredBy.get(referredBy.size()-1);
				   // The start is shifted right by the last child's width plus dx.
				   Rectangle r = orderLeftCenter(th, referredBy, x+tht.init_dim.width + dx, y+th.init_dim.height + dy,bookleft, th.nodes, left);
				   res = res.union(r);
				}else{
					referredBy.addAll(refer);
					Rectangle r = orderDown(th, referredBy, x, y+th.init_dim.height + dy, new ArrayList(), th.nodes, left);
					res = res.union(r);
				}	
			}
			th.rect = new Rectangle(res);
			// Hand this subtree's nodes up, so the root's list holds the whole group for
			// translateArrangeRoots.
			if(allNodes != null){
				for(Iterator it = th.nodes.iterator(); it.hasNext();){
					TH tht = (TH) it.next();
					if(!allNodes.contains(tht))
						allNodes.add(tht);
				}
			}
			return res;
		}else
			return th.rect;
	}
	
	/**
	 * Decides whether children may go left of x next to the occupied area left; with no area or no
	 * children it returns true. Otherwise width is the children's widths plus dx each, and the
	 * result is true when y lies below the area's bottom or x - width exceeds left.x + width.
	 * Example: widths 100 and 120 give 380, so with left.x at 0 the second test needs x above 760.
	 */
	private boolean canGoLeft(Rectangle left, int x, int y, List list) {
		if(left == null || list.size() == 0)
			return true;
		Iterator it = list.iterator();
		int width = 0;
		while(it.hasNext()){
			TH th = (TH) it.next();
			width += dx + th.init_dim.width;
		}
		if(y > left.y + left.height ||  x - width > left.x + width)
			return true;
		return false;
	}

	/**
	 * Takes as roots all nodes with the smallest referrer count, raising the count from 0 until
	 * some node matches; a non-empty list has a minimum, so the loop ends. Example: counts 2, 1
	 * and 3 yield the single node with 1. The sort also reorders the caller's list.
	 */
	private void findRoots(List refs, List roots) {
		Collections.sort(refs, referredByComparatorAsc1);
		int refval = -1;
		if (refs.size() > 0) {
			do {
				refval++;
				for (Iterator it = refs.iterator(); it.hasNext();) {
					TH th = (TH) it.next();
					if (th.referredBy_count == refval)
						roots.add(th);
				}
			} while (roots.size() == 0);
		}
	}

   /**
    * Writes each placed node's location and size to its view; nodes never placed keep their
    * bounds. The location is copied, so later changes to the node do not reach the view.
    */
   private void applyArrange(List list) {
		for(Iterator it = list.iterator(); it.hasNext();){
			TH th = (TH) it.next();
			if(th.arranged)
				th.tv.setBounds(new Rectangle(new Point(th.location), th.init_dim));
		}
	}
	
	/**
	 * Horizontal gap between siblings; rearrangeT sets it to 80.
	 */
	private int dx = 80;
	/**
	 * Vertical gap between rows; rearrangeT sets it to 60.
	 */
	private int dy = 80;
	/**
	 * Initial level of each TH, so the first setLevel2 visit lowers it.
	 */
	private int maxLevel = 999999;
	/**
	 * When false, arrange may put referring children left of their parent, and setLevel2 descends
	 * its lists from the end.
	 */
	private boolean mixLeftRight = true;
	private int levelled = 0;
	/**
	 * Temporary origin where rearrangeT builds groups before translateArrangeRoots packs them.
	 */
	private int startx = 2000;
	private int starty = 20;
	private int arranged = 0;
	/**
	 * Sort variant for refer lists in rearrangeT (1, 2 or any other value); rearrangeDiagram
	 * advances it.
	 */
	int lvers = 1;

	/**
	 * Builds one node per distinct view id from list, sized from content when resize is true and
	 * from current bounds otherwise. Models must be FKContainers, and any that is not a Table is
	 * sized as a TableView. For each FK association with both views in this part, it then records
	 * the FK in fkList and adds the link once in each direction. It returns the new nodes in input
	 * order.
	 */
	private List buildTH_Map(List list, boolean resize ) {
		thMap.clear();
		List res = new ArrayList();
		for(Iterator it = list.iterator(); it.hasNext();){
			TopView tv = (TopView) it.next();
			DesignObject dob = tv.getModel();
			TH th = (TH) thMap.get(tv.getViewID());
			if (th == null) {
				th = new TH();
				thMap.put(tv.getViewID(), th);
    			th.tv = tv;
	    		th.table = (FKContainer) dob;
	    		if(resize){   
	    			if(th.table instanceof Table)
	    				th.init_dim = getTableSize(tv,(Table) th.table);
	    			else
	    				th.init_dim = getTableViewSize(tv,(TableView) th.table);
	    		}else {   
	    		    Rectangle rect = tv.getBounds();
	    			th.init_dim = new Dimension(rect.width, rect.height);
	    		}
		    	res.add(th);
	    	}
		}
		for (Iterator it = ((RelationalDesign) getDesignPart())
				.getFKIndexAssociationSet().iterator(); it.hasNext();){
			FKIndexAssociation fk = (FKIndexAssociation) it.next();
	    	FKContainer table = fk.getTable();
			FKContainer remote = fk.getRemoteTable();
			TopView tvt = fk.getTargetTopView(this);
			TopView tvs = fk.getSourceTopView(this);
			if(tvt == null || tvs == null)
				continue;
			fkList.add(fk);
			TH remth = (TH) thMap.get(tvs.getViewID());
			TH tabth = (TH) thMap.get(tvt.getViewID());
			// Self-references and links to shapes outside this run get no edge, although fkList
			// already holds them for straightening.
			if(table == remote || remth == null || tabth == null)
				continue;
			// The FK lists keep one association from being linked twice.
			if(!remth.referredByFK.contains(fk)){
				remth.referredBy.add(tabth);
				remth.referredByFK.add(fk);
				remth.referredByMap.put(fk.getObjectID(), tabth);
				remth.referredBy_count++;
			}
			if(!tabth.referFK.contains(fk)){
				tabth.refer.add(remth);
				tabth.referFK.add(fk);
				tabth.referMap.put(fk.getObjectID(), remth);
				tabth.refer_count++;
			}
		}
		return res;
		}
	
	/**
	 * Turns heavily referenced nodes into star hubs, highest referrer counts first. A hub whose
	 * references are only leaves just has its referrers split off. Otherwise a synonym copy is
	 * made and added to roots, and each outgoing link moves from the hub to the copy. The copy
	 * then lays out the hub's references as its own tree, while the hub keeps its referrers for
	 * the star. Returns the hubs.
	 */
	private List makeSynonyms(List listTH) {
		List nlist = new ArrayList();
		List list = new ArrayList();
		for(Iterator it = listTH.iterator(); it.hasNext(); ){
			TH th = (TH) it.next();
			if(th.referredBy_count >= refCount)
				nlist.add(th);
		}
		Collections.sort(nlist, referredByComparatorDesc);
		for(Iterator it = nlist.iterator(); it.hasNext(); ){
			TH th = (TH) it.next();
			if(th.referredBy_count >= refCount){
				list.add(th);
				th.star = true;
				if(th.refer.size() == 0 || th.referNodesWithNorefs()){
					makeSynonyms(th);
					continue;
				}
				TH nth = createSynonymTH(th, false, false);
				roots.add(nth);
				Object[] fks = th.referFK.toArray();
				// Iterates over an array copy from the end, so removing links from the lists does
				// not disturb the loop.
				for(int i = fks.length - 1; i >= 0; i--){
					FKIndexAssociation fk = (FKIndexAssociation) fks[i];
					TH tht = (TH) th.referMap.get(fk.getObjectID());
					// A link moves only when the referenced node still maps this FK back to the
					// hub.
					if (tht.referredByFK.remove(fk)) {
						TH tth = (TH) tht.referredByMap.get(fk.getObjectID());
						if (tth == th) {
							tht.referredBy.remove(th);
							tht.referredByMap.remove(fk.getObjectID());
							tht.referredBy.add(nth);
							tht.referredByFK.add(fk);
							tht.referredByMap.put(fk.getObjectID(), nth);
							nth.refer.add(tht);
							nth.referFK.add(fk);
							nth.referMap.put(fk.getObjectID(), tht);
							nth.refer_count++;
							th.refer.remove(tht);
							th.referFK.remove(fk);
							th.referMap.remove(fk.getObjectID());
							th.refer_count--;
						}
					}
				}
				makeSynonyms(th);
			}
		}
		return list;
	}

	/**
	 * Splits a hub's referrers for the star. A referrer with at most one link, or linked only to
	 * the hub, stays as it is and is marked usedInStar so arrangeStar places it. Any other
	 * referrer gets a synonym copy, one per referrer view and shared across its FKs, which takes
	 * over the link to the hub. The copy then sits in the star, while the real node is laid out
	 * with its other links.
	 */
	private void makeSynonyms(TH th) {
		Object[] fks = th.referredByFK.toArray();
		for(int i = fks.length - 1; i >= 0; i--){
			FKIndexAssociation fk = (FKIndexAssociation) fks[i];
			TH tht = (TH) th.referredByMap.get(fk.getObjectID());
			if(tht.refer.size()+tht.referredBy.size() <= 1 || tht.referOnly(th)){
					tht.usedInStar = true;
					continue;
			}
			TH nth = (TH) th.synonymsMap.get(tht.tv.getViewID());
			if(nth == null){
				nth = createSynonymTH(tht, false, false);
				th.synonymsMap.put(tht.tv.getViewID(), nth);
			}
			nth.usedInStar = true;
			TH tth = (TH) tht.referMap.get(fk.getObjectID());
			// The link moves only when the referrer still maps this FK to this hub.
			if(tth == th){
				tht.referFK.remove(fk);
				tht.refer.remove(th);
				tht.referMap.remove(fk.getObjectID());
				tht.refer_count--;
				nth.refer.add(th);
				nth.referFK.add(fk);
				nth.referMap.put(fk.getObjectID(), th);
				nth.refer_count++;
				th.referredBy.remove(tht);
				th.referredByMap.remove(fk.getObjectID());
				th.referredBy.add(nth);
				th.referredByMap.put(fk.getObjectID(), nth);
			}
		}
	}
	
	/**
	 * Creates a node for a second view of source's model, with source's size and a view made by
	 * createViewSynonym; createdTV records it so its bounds get applied. Every caller here passes
	 * false for both flags, so the node starts without links.
	 */
	private TH createSynonymTH(TH source, boolean cref, boolean crefBy) {
		TH th = new TH();
		createdTV.add(th);
		th.init_dim = new Dimension(source.init_dim);
		if(cref){
			th.refer.addAll(source.refer);
			th.refer_count = source.refer_count;
			th.referFK.addAll(source.referFK);
		}
		if(crefBy){
			th.referredBy.addAll(source.refer);
			th.referredBy_count = source.refer_count;
			th.referredByFK.addAll(source.referFK);
		}
		th.table = source.table;
		th.tv = source.tv.createViewSynonym(this);
		return th;
	}
	
	/**
	 * Places the given nodes in rows from the current cursor, keeping top where the linked groups
	 * ended. The row limit is the floor of the square root plus one, with one more when r and
	 * sqrt(r*r) compare unequal: 9 nodes give 4 per row. Each wrap moves down by the row's tallest
	 * node plus 150. Only node locations change; applyArrange writes them to the views.
	 */
	public void rearrangeNoneRefTables(List nonRefs){
    	    left = initialLeft;                 
	        width = 35;
			height = 25 * 2;
			count = 0;

			float r = (float)Math.sqrt((double) nonRefs.size());
			long maxTablePerRow = (int) r;
			double rs =	Math.sqrt((double) (r * r));
			if(rs != r)
				maxTablePerRow++;
			maxTablePerRow++;
			
			for (Iterator it = nonRefs.iterator(); it.hasNext();) {
			TH th = (TH) it.next();
			count++;
				Dimension dim = th.init_dim;
				width = dim.width;
				height = Math.max(dim.height, height);
				th.location = new Point(left, top);
		        th.arranged  = true;
				left += width + 50;

				if (count == maxTablePerRow) {
					count = 0;
					left = initialLeft;
					// After a wrap the row height restarts at 25, lower than the 50 used for the
					// first row.
					top += height + (50 * 3);
					height = 25;
				}
			}
	}
	
	/**
	 * Recomputes a table shape's size from its content and keeps its top-left corner; the model
	 * must be a Table.
	 */
	public void resizeTable(TopView topView) {
			Dimension dim = getTableSize(topView,(Table) topView.getModel());
			Point pos = topView.getLocation();
			topView.setBounds(new Rectangle(new Point(pos.x, pos.y), dim));
	}
	
	/**
	 * Applies resizeTable to every table shape.
	 */
	public void resizeTables() {
		List tables = (List) getTVTables();
			for (Iterator it = tables.iterator(); it.hasNext();) {
				TopView topView = (TopView) it.next();
				if (topView == null)
					continue;
				resizeTable(topView);
			}
	}

	/**
	 * View counterpart of resizeTable, sized by getTableViewSize.
	 */
	public void resizeView(TopView topView) {
			Dimension dim = getTableViewSize(topView,(TableView) topView.getModel());
			Point pos = topView.getLocation();
			topView.setBounds(new Rectangle(new Point(pos.x, pos.y), dim));
	}
	
	public void resizeViews() {
		List views = (List) getTVViews();
			for (Iterator it = views.iterator(); it.hasNext();) {
				TopView topView = (TopView) it.next();
				if (topView == null)
					continue;
				resizeView(topView);
			}
	}

	public void resizeSelectedObjects() {
	}

	/**
	 * Returns 50 below the lowest bottom edge among table and view shapes, and at least 70.
	 * Example: bottoms at 300 and 420 give 470.
	 */
	public int getMaxTopPoint() {
		int maxTop = 20;
		List tables = (List) getTVTables();
		for (Iterator it = tables.iterator(); it.hasNext();) {
			TopView topView = (TopView) it.next();
			if (topView == null)
				continue;
			Rectangle rec = topView.getBounds();
			int y = rec.y + rec.height;
			maxTop = Math.max(maxTop , y);
		}
		List views = (List) getTVViews();
		for (Iterator it = views.iterator(); it.hasNext();) {
			TopView topView = (TopView) it.next();
			if (topView == null)
				continue;
			Rectangle rec = topView.getBounds();
			int y = rec.y + rec.height;
			maxTop = Math.max(maxTop , y);
		}
		maxTop += 50;
		return maxTop;
	}
	
	/**
	 * Grids the given table shapes from x 20 at y maxTop, ordered by TableComparator and sized
	 * from content; the list is sorted in place, and each model must be a Table. Per row it allows
	 * the floor of the square root plus one, plus one more when the float comparison differs, so 4
	 * tables give 3 per row.
	 */
	public void rearrangeNewTables(List topViews, int maxTop){
    	top = maxTop;
    	left = 20;                 
	    width = 35;
		height = 25 * 2;
		count = 0;
    	
		Collections.sort(topViews, new TableComparator());

		float r = (float)Math.sqrt((double) topViews.size());
		long maxTablePerRow = (int) r;
		double rs =	Math.sqrt((double) (r * r)); 
		if(rs != r)
			maxTablePerRow++;
		maxTablePerRow++;
		
		for (Iterator it = topViews.iterator(); it.hasNext();) {
			TopView topView = (TopView) it.next();
			if (topView == null)
				continue;
			count++;
				Dimension dim = getTableSize(topView,(Table) topView.getModel());
				width = dim.width;
				height = Math.max(dim.height, height);
				topView.setBounds(new Rectangle(new Point(left, top), dim));
				left += width + 50;

				if (count == maxTablePerRow) {
					count = 0;
					left = 20;
					top += height + (50 * 3);
					height = 25;
				}
		}
	}
	
	/**
	 * Same grid as rearrangeNewTables for all table shapes, starting at (20, 20).
	 */
	public void rearrangeTables() {
    	left = 20;
      	top = 20;                 
	    width = 35;
		height = 25 * 2;
		count = 0;
		
		List  tables = (List) getTVTables();
		Collections.sort(tables, new TableComparator());

		float r = (float)Math.sqrt((double) tables.size());
		long maxTablePerRow = (int) r;
		double rs =	Math.sqrt((double) (r * r)); 
		if(rs != r)
			maxTablePerRow++;
		maxTablePerRow++;
		
		for (Iterator it = tables.iterator(); it.hasNext();) {
			TopView topView = (TopView) it.next();
			if (topView == null)
				continue;
			count++;
				Dimension dim = getTableSize(topView,(Table) topView.getModel());
				width = dim.width;
				height = Math.max(dim.height, height);
				topView.setBounds(new Rectangle(new Point(left, top), dim));
				left += width + 50;

				if (count == maxTablePerRow) {
					count = 0;
					left = 20;
					top += height + (50 * 3);
					height = 25;
				}
		}
	}
	
	/**
	 * Estimates a table shape's size in pixels from fonts and display options. Height starts with
	 * the title line, the larger of the title font's height and point size, plus 8; for example, a
	 * font 15 high at 12 points gives 23. Width is 35 plus the widest of the title, the column
	 * line, the key lines and the property text. With names only, width is 70 plus the title
	 * width, and only wrapped comment lines are added.
	 */
	private Dimension getTableSize(TopView tv ,Table table){
		int w = 35; 
		int h = 21;
		int keyWidth;
		int colCount = 0;
		int dtLength = 1;
	    int cLength = 1;
	    StructuredType st = null;

	 	String title = table.getName();
		List props = Collections.EMPTY_LIST;
		if (isShowDynamicProperties())
			  props = getVisibleProperties(table);
		
		// A table based on a structured type shows the type name, or the stored type name when the
		// type object is absent, in brackets; a schema prefix goes in front.
		if(table.isBST()){
			if(table.getBasedOnStructuredType() != null)
				title += " (" + table.getBasedOnStructuredType().getName() +")";
			else
				title += " (" + table.getBasedOnStructuredTypeName() +")";
		}
    	if(table.getSchemaObject() != null)
    		title = table.getSchemaObject().getName() + "." + title;
		Font titleFont = tv.getFontObject(EditableFonts.FO_TITLE).getFont();
	    StringDimension fm = getStringDimension(titleFont);
	    int titleLength = fm.stringWidth(title);
	    int colTextHeight = fm.getHeight();

	    h = colTextHeight;  
	    h = Math.max(colTextHeight, titleFont.getSize()); 
	    h += 2;            
	    h += 6;	    
	    
	    // The comment is trimmed, so a comment of only whitespace counts as empty below.
	    String comments = table.getCommentInRDBMS().trim();
	         
	    if(isShowNamesOnly()){
	    	if(showComments() && !("".equalsIgnoreCase(comments))){
	    		h += 3 + 1;    //separator between title and comments
				String[] wrappedComments = wrapText(comments,
						getMaxChars(comments, fm, w*2 + titleLength - fm.stringWidth("WWW")));
				for (int t = 0; t < wrappedComments.length; t++) {
					h += colTextHeight;
				}
	    	}
		    return new Dimension(w*2 + titleLength, h);    
	    }
	    		
	    h += 3;    //separator between title and columns
		h += 1;  
		 
	    // Classification types add one text row and its separator.
	    if(isShowClassificationTypes()){
			h += colTextHeight;
			h += 3;    //separator between title and columns
			h += 1;  
	    } 
	    
        List visibleColumns = new ArrayList();
	    Font colFont = tv.getFontObject(EditableFonts.FO_COLUMN).getFont();
		if(showAllDetails() || showElements() || showKeyElements()){
			// Column rows: a type-based table with a type substitution counts the type's elements;
			// key-elements mode counts unhidden PK, FK and unique columns; otherwise all columns
			// minus the hidden ContainedObject entries, not below zero.
			if(table.isBST() && table.getTypeSubstitution() != null) {
				st = table.getBasedOnStructuredType();
				if(st != null)
				  colCount = st.getElements().length;
			}else if(showKeyElements()){
				ContainedObject[] columns = table.getElements();
				int count = 0;
				for (int i = 0; i < columns.length; i++) {
					ContainedObjectWithDomain column = (ContainedObjectWithDomain)columns[i];
					if(column.isPKElement() || column.isFKElement() || column.isUnique()){
						if (tv.getHiddenElements().contains(column)) {
							continue;
						}
						visibleColumns.add(column);
						count++;
					}
				}
				colCount = count;
			}else{
				visibleColumns.addAll(table.getElementsCollection());
				colCount = table.getElements().length; 
					for(Iterator ith = tv.getHiddenElements().iterator(); ith.hasNext();){
						Object obj = ith.next();
						if(obj instanceof ContainedObject)
							colCount--;
					}
				if (colCount < 0)
					colCount = 0;
			}
			// With expanded complex types, each unhidden column adds its nested rows.
			if(isExpandComplexTypes()){
				ContainedObject[] columns = table.getElements();
				for(ContainedObject co : columns){
					if(!tv.getHiddenElements().contains(co))
						colCount += getAddtionalRows(co);
				}
			}
			// Dynamic properties add one row each and a 6-pixel gap.
			colCount += props.size();
			fm = getStringDimension(colFont);
			colTextHeight = fm.getHeight();

			h += colCount * colTextHeight;
			if(props.size() > 0)
				h += 6;
	    }

		Font keyFont = tv.getFontObject(EditableFonts.FO_KEY).getFont();
	    fm = getStringDimension(keyFont);
	    keyWidth = 0;		
	    boolean hasFK = false;
	    boolean hasUK = false;
	    boolean hasInd = false;

	    // Key section: each unhidden key allowed by its display option adds a row in the key font,
	    // and its width covers the name plus the column list, or the index expression when one is
	    // set. Each kind present among unhidden keys adds a 6-pixel gap when its option is on and
	    // at least one key row was counted.
	    if(showAllDetails() || showFKeys() || showKeys() || showIndexes()){
		    int keyCount = 0;

		    if(table.getKeys().length > 0) {
				for (int i = 0; i < table.getKeys().length; i++) {
	                KeyObject key = table.getKeys()[i];
	                if (tv.getHiddenElements().contains(key)) 
	                    continue;

					if(key.isPK() || key.isUnique()){
						hasUK = true;
					}else if(key.isFK()){
						 hasFK = true;
					}else
						hasInd = true;

					// Outside show-all-details, a key is counted only when its kind's option is
					// on: keys for PK and unique, fkeys for FK, indexes for the rest.
					if(!showAllDetails()){
						boolean mustContinue = true;
						if ((key.isPK()||key.isUnique()) && showKeys() ) {
							mustContinue = false;
						}
						if (!key.isPK() && !key.isUnique() && !key.isFK() && showIndexes() ) {
							mustContinue = false;
						}
						if (key.isFK() && showFKeys()) { 
							mustContinue = false;
						}
						if (mustContinue)
							continue;
					}
					keyCount++;
			        int cl = fm.stringWidth(table.getKeys()[i].getName());
					if(showAllDetails() || showKeyAndIndexColumns()){
				    	String colNames = " (";
						String expr = null;
						if(key instanceof Index){
					    	Index ind = (Index) key;
							expr = ind.getIndexExpression();
							if("".equals(expr))
								expr = null;
						}
						if(expr == null){
							ContainedObject[] columns = table.getKeys()[i].getElements();
							for (int j = 0; j < columns.length; j++) {
								ContainedObject column = columns[j];
								String colName = column.getName();
								if (j > 0) {
									colNames += ", ";
								}
								colNames += colName;
							}
						}else
							colNames += expr;
				    	colNames += ")";
						cl += fm.stringWidth(colNames);
					}
			        keyWidth = Math.max(cl, keyWidth);
		       }
		    }
			if (keyCount > 0) {
			    h += keyCount * fm.getHeight();
			    if(hasFK && (showAllDetails() || showFKeys()))
			    	h += 6;
			    if(hasUK && (showAllDetails() || showKeys()))
			    	h += 6;
			    if(hasInd && (showAllDetails() || showIndexes()))
			    	h += 6;
			}
	    }
	    
	    int colLength = 1;
	    fm = getStringDimension(colFont);
        int cc = 0;
        String prop_text = getLongestPropertyText(props);
        int propLength = fm.stringWidth(prop_text);
	    	
		// Column width comes from the longest name and, with datatypes shown, the longest datatype
		// name, taken from the type's elements for type-based tables or from the table's own
		// columns.
		if(st != null) {                           
		    cc = st.getAttributesCount();                 
			String lname = getLongestTypeName(st.getElements(), isExpandComplexTypes());
	        colLength = fm.stringWidth(lname);
		    if(showAllDetails() || showDatatype()){
				String dtName = getLongestDTNameInStrType(st, isExpandComplexTypes(), table.getSelectedRDBMSType().toString());
		        dtLength = fm.stringWidth(dtName);
		    }
		}else {
	        cc = table.getElementsCollection().size();
			String lname = getLongestName(table.getElements(), isExpandComplexTypes());
	        colLength = fm.stringWidth(lname);
		    if(showAllDetails() || showDatatype()){
				String dtName = getLongestDTName(table.getElements(), table, isExpandComplexTypes());
		        dtLength = fm.stringWidth(dtName);
		    }
		}
	      
	    
	    // For tables not based on a type, the loop measures comments of visible columns and keeps
	    // the widest plus the width of "KW"; an exception for an element is logged and that
	    // element skipped.
	    for (int i = 0; i < cc; i++) {
			if(st != null) {
		        if(!showAllDetails() && showDatatype()){
		        }
			}else {
					try {
				      ContainedObjectWithDomain element = (ContainedObjectWithDomain)table.getElement(i);
				        if(!showAllDetails() && showDatatype()){
				        }
				       if(showComments() && visibleColumns.contains(element)){
				    	   int coml = fm.stringWidth(element.getCommentInRDBMS().trim()) + fm.stringWidth("KW");
				    	   cLength = Math.max(coml, cLength);
					    }
		            } catch (Exception e) {
					    Logger.error(e);
					}
		   }
		}
		if(colLength == 1)
			colLength = fm.stringWidth(table.getName());
        // Pad the name column, then take the widest of the key line, name plus datatype plus
        // comment, the title and the property text.
        colLength += fm.stringWidth("KWN");
        
        colLength = Math.max(keyWidth, colLength + dtLength + cLength);
        colLength = Math.max(titleLength, colLength);
        colLength = Math.max(colLength, propLength);

        // The table comment is wrapped to the final width and adds one title-font row per line.
        if(showComments() && !("".equalsIgnoreCase(comments))){
             h += 3 + 1;    //separator between columns and comments
             fm = getStringDimension(titleFont);
     		String[] wrappedComments = wrapText(comments,
     				getMaxChars(comments, fm, w + colLength - fm.stringWidth("WW")));
     		for(int t = 0; t < wrappedComments.length; t++) {
     			h += fm.getHeight();
     		}
        }

		return new Dimension(w + colLength, h);
	}

	/**
	 * Counts nested rows for a container's elements. A use-3 column of a non-reference structured
	 * type, or a use-4 collection of non-reference structured elements, is expanded by
	 * getExpandedRows. Each match replaces res, so the value returned comes from the last matching
	 * element.
	 */
	public int getAddtionalRows(ContainerObject co){
		int res = 0;
		for(Iterator it = co.getElementsCollection().iterator(); it.hasNext();){
			Object obj = it.next();
			if(obj instanceof ContainedObjectWithDomain){
				ContainedObjectWithDomain cob = (ContainedObjectWithDomain) obj;
				// use 3 - structured type, use 4 - collection type
				if(3 == cob.getUse() && !cob.isReference()){
					StructuredType st = cob.getStructuredType();
					if(st != null)
						res = getExpandedRows(st);
				}else if(4 == cob.getUse()){
					CollectionType ct = cob.getCollectionType();
					if(ct != null){
						TypeElement te = ct.getElementType();
						if(te != null && !te.isReference() && te.getType() instanceof StructuredType){
							StructuredType st = (StructuredType) te.getType();
							res = getExpandedRows(st);
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Single-column form, used by getTableSize: the same two cases, applied to one element.
	 */
	public int getAddtionalRows(ContainedObject co){
		int res = 0;
		if(co instanceof ContainedObjectWithDomain){
			ContainedObjectWithDomain cob = (ContainedObjectWithDomain) co;
			if(3 == cob.getUse() && !cob.isReference()){
				StructuredType st = cob.getStructuredType();
				if(st != null)
					res = getExpandedRows(st);
			}else if(4 == cob.getUse()){
				CollectionType ct = cob.getCollectionType();
				if(ct != null){
					TypeElement te = ct.getElementType();
					if(te != null && te.getType() instanceof StructuredType && !te.isReference())
						res = getExpandedRows((StructuredType) te.getType());
				}
			}
		}
		return res;
	}

	/**
	 * Rows a structured type adds when expanded: one per element plus, recursively, the rows of
	 * any non-reference structured element or collection of them. Example: three elements, one of
	 * them a structured type with two plain elements, give 3 + 2 = 5.
	 */
	public int getExpandedRows(StructuredType st){
		int res = 0;
		TypeElement[] tels = st.getElements();
		for(TypeElement te : tels){
			if(te.getType() instanceof StructuredType && !te.isReference()){
				StructuredType st2 = (StructuredType) te.getType();
				res += getExpandedRows(st2);
			}else if(te.getType() instanceof CollectionType){
				CollectionType ct = (CollectionType) te.getType();
				if(ct != null){
					TypeElement te2 = ct.getElementType();
					if(te2 != null && !te2.isReference() && te2.getType() instanceof StructuredType){
						StructuredType st2 = (StructuredType) te2.getType();
						res += getExpandedRows(st2);
					}
				}
			}
			res++;
		}
		return res;
	}

	/**
	 * Grids the given view shapes after the tables; if the current row already holds shapes, it
	 * starts a new row 50 below it. Unlike the table grids it adds no extra column, so 4 views
	 * give 2 per row. The list is sorted in place by descending column count.
	 */
	public void rearrangeNewViews(List topViews){
		if(left > 20){
			left = 20;
			top += height + 50;
		}
		count = 0;
	    width = 35;
		height = 25;
		
		Collections.sort(topViews, new ContainerObjectComparator());

		float r = (float)Math.sqrt((double) topViews.size());
		long maxTablePerRow = (int) r;
		double rs =	Math.sqrt((double) (r * r)); 
		if(rs != r)
			maxTablePerRow++;
		
		for (Iterator it = topViews.iterator(); it.hasNext();) {
			TopView topView = (TopView) it.next();
			if (topView == null)
				continue;
			count++;
				Dimension dim = getTableViewSize(topView,(TableView) topView.getModel());
				width = dim.width;
				height = Math.max(dim.height, height);
				topView.setBounds(new Rectangle(new Point(left, top), dim));
				left += width + 50;

				if (count == maxTablePerRow) {
					count = 0;
					left = 20;
					top += height + (50 * 3);
					height = 25;
				}
		}
	}

	/**
	 * Same grid over all view shapes, continuing from the cursor left by rearrangeT or a table
	 * grid.
	 */
	public void rearrangeViews() {
		if(left > 20){
			left = 20;
			top += height + 50;
		}
		count = 0;
	    width = 35;
		height = 25;
		
		List views = (List) getTVViews();
		Collections.sort(views, new ContainerObjectComparator());

		float r = (float)Math.sqrt((double) views.size());
		long maxTablePerRow = (int) r;
		double rs =	Math.sqrt((double) (r * r)); 
		if(rs != r)
			maxTablePerRow++;
		
		for (Iterator it = views.iterator(); it.hasNext();) {
			TopView topView = (TopView) it.next();
			if (topView == null)
				continue;
			count++;
				Dimension dim = getTableViewSize(topView,(TableView) topView.getModel());
				width = dim.width;
				height = Math.max(dim.height, height);
				topView.setBounds(new Rectangle(new Point(left, top), dim));
				left += width + 50;

				if (count == maxTablePerRow) {
					count = 0;
					left = 20;
					top += height + (50 * 3);
					height = 25;
				}
		}
	}

	/**
	 * View counterpart of getTableSize, with the same title, names-only, key and comment rules but
	 * no dynamic-property or classification rows.
	 */
	private Dimension getTableViewSize(TopView tv ,TableView view){
		int w = 35;
		int h = 21;
		int keyWidth;
		int colCount = 0;
		int dtLength = 1;
	    int cLength = 1;
	    StructuredType st = null;
	    
	 	String title = view.getName();
		if(view.isBST()){
			if(view.getBasedOnStructuredType() != null)
				title += " (" + view.getBasedOnStructuredType().getName() +")";
			else
				title += " (" + view.getBasedOnStructuredTypeName() +")";
		}
    	if(view.getSchemaObject() != null)
    		title = view.getSchemaObject().getName() + "." + title;
		Font titleFont = tv.getFontObject(EditableFonts.FO_TITLE).getFont();
	    StringDimension fm = getStringDimension(titleFont);
	    int titleLength = fm.stringWidth(title);
	    int colTextHeight = fm.getHeight();

	    h = colTextHeight;  
	    h = Math.max(colTextHeight, titleFont.getSize()); 
	    h += 2;            
	    h += 6;	    
	    
	    String comments = view.getCommentInRDBMS().trim();
	         
	    if(isShowNamesOnly()){
	    	if(showComments() && !("".equalsIgnoreCase(comments))){
	    		h += 3 + 1;    //separator between title and comments
				String[] wrappedComments = wrapText(comments,
						getMaxChars(comments, fm, w*2 + titleLength - fm.stringWidth("WWW")));
				for (int t = 0; t < wrappedComments.length; t++) {
					h += colTextHeight;
				}
	    	}
		    return new Dimension(w*2 + titleLength, h);    
	    }
	    		
        List visibleColumns = new ArrayList();
		if(showAllDetails() || showElements() || showKeyElements()){
		    Font colFont = tv.getFontObject(EditableFonts.FO_COLUMN).getFont();
		    if(view.getBasedOnStructuredType() != null && view.getTypeSubstitution() != null) {
			   st = view.getBasedOnStructuredType();
				if(st != null)
				  colCount = st.getElements().length;
		    }else if(showKeyElements()){
				ContainedObject[] columns = view.getElements();
				int count = 0;
				for (int i = 0; i < columns.length; i++) {
					ContainedObjectWithDomain column = (ContainedObjectWithDomain)columns[i];
					if(column.isPKElement() || column.isFKElement() || column.isUnique()){
						if (tv.getHiddenElements().contains(column)) {
							continue;
						}
						visibleColumns.add(column);
						count++;
					}
				}
				colCount = count;
			}else{
				// When the view's type substitution has a parent container, columns found there by
				// name are not counted.
				TypeSubstitution ts = view.getTypeSubstitution();
				ContainerObject co = null;
				if(ts != null)
					co = ts.getParentContainerObject();
				if(co != null){
					ContainedObject[] columns = view.getElements();
					for (int i = 0; i < columns.length; i++) {
						ContainedObjectWithDomain column = (ContainedObjectWithDomain)columns[i];
						if(co.getElementByName(column.getName()) == null)
							visibleColumns.add(column);
					}
				}else
					visibleColumns.addAll(view.getElementsCollection());
				colCount = visibleColumns.size();
					for(Iterator ith = tv.getHiddenElements().iterator(); ith.hasNext();){
						Object obj = ith.next();
						if(obj instanceof ContainedObject)
							colCount--;
					}
				if (colCount < 0)
					colCount = 0;
			}
		    fm = getStringDimension(colFont);
		    colTextHeight = fm.getHeight();
		    
		    h += colCount * colTextHeight;
		    // A 6-pixel gap follows the columns. With all details, one row is added per used table
		    // or view, or per used container when there are none of those.
		    h += 6;
			if(showAllDetails()){
				int containersCount = view.getUsedTablesAndViews().size();
				if(containersCount == 0)
					containersCount = view.getUsedContainers().size();
				if(containersCount > 1)
					h += containersCount * colTextHeight;
				else if(containersCount == 1)
			    	h += colTextHeight;
			} 
	    }
	    
		Font keyFont = tv.getFontObject(EditableFonts.FO_KEY).getFont();
	    fm = getStringDimension(keyFont);
	    keyWidth = 0;		
	    boolean hasFK = false;
	    boolean hasUK = false;
	    boolean hasInd = false;
	    if(showAllDetails() || showFKeys() || showKeys() || showIndexes()){
		    int keyCount = 0;

		    if(view.getKeys().length > 0) {
				for (int i = 0; i < view.getKeys().length; i++) {
	                KeyObject key = view.getKeys()[i];
	                if (tv.getHiddenElements().contains(key)) 
	                    continue;

					if(key.isPK() || key.isUnique()){
						hasUK = true;
					}else if(key.isFK()){
						 hasFK = true;
					}else
						hasInd = true;

					if(!showAllDetails()){
						boolean mustContinue = true;
						if ((key.isPK()||key.isUnique()) && showKeys() ) {
							mustContinue = false;
						}
						if (!key.isPK() && !key.isUnique() && !key.isFK() && showIndexes() ) {
							mustContinue = false;
						}
						if (key.isFK() && showFKeys()) { 
							mustContinue = false;
						}
						if (mustContinue)
							continue;
					}
					keyCount++;
			        int cl = fm.stringWidth(view.getKeys()[i].getName());
					if(showAllDetails() || showKeyAndIndexColumns()){
				    	String colNames = " (";
						String expr = null;
						if(key instanceof Index){
					    	Index ind = (Index) key;
							expr = ind.getIndexExpression();
							if("".equals(expr))
								expr = null;
						}
						if(expr == null){
							ContainedObject[] columns = view.getKeys()[i].getElements();
							for (int j = 0; j < columns.length; j++) {
								ContainedObject column = columns[j];
								String colName = column.getName();
								if (j > 0) {
									colNames += ", ";
								}
								colNames += colName;
							}
						}else
							colNames += expr;
				    	colNames += ")";
						cl += fm.stringWidth(colNames);
					}
			        keyWidth = Math.max(cl, keyWidth);
		       }
		    }
			if (keyCount > 0) {
			    h += keyCount * fm.getHeight();
			    if(hasFK && (showAllDetails() || showFKeys()))
			    	h += 6;
			    if(hasUK && (showAllDetails() || showKeys()))
			    	h += 6;
			    if(hasInd && (showAllDetails() || showIndexes()))
			    	h += 6;
			}
	    }
	    
	    int colLength = 1;
        int cc = 0;
    	ContainedObject[] columns = view.getColumns();
	    	
		if(st != null) {                           
		    cc = st.getAttributesCount();                 
			String lname = getLongestTypeName(st.getElements(), isExpandComplexTypes());
	        colLength = fm.stringWidth(lname);
		    if(showAllDetails() || showDatatype()){
				String dtName = getLongestDTNameInStrType(st, isExpandComplexTypes(), view.getSelectedRDBMSType().toString());
		        dtLength = fm.stringWidth(dtName);
		    }
		}else {
	        cc = view.getElementsCollection().size();
			String lname = getLongestName(view.getElements(), isExpandComplexTypes());
	        colLength = fm.stringWidth(lname);
	        if(showAllDetails() || showDatatype()) {
				String dtName = getLongestDTName(view.getElements(), view, isExpandComplexTypes());
				dtLength = fm.stringWidth(dtName);
	        }
		}
	      
	    
	    // Widths are measured per column: the alias, or the referenced name when the alias is
	    // empty, then the datatype string or else the expression, then the comments of visible
	    // columns.
	    for (int i = 0; i < cc; i++) {
			if(st != null) {
				TypeElement element = st.getElements()[i];
		        int cl = fm.stringWidth(element.getName());
		        colLength = Math.max(cl, colLength);
		        if(showAllDetails() || showDatatype()){
		            int dtl = fm.stringWidth(element.getDataType() + "40");
		            dtLength = Math.max(dtl, dtLength);
		        }
			}else if(columns[i] instanceof ColumnView) {
				ColumnView element = (ColumnView)columns[i];
			    String name = element.getAlias();
			    if("".equalsIgnoreCase(name))
			    	name = element.getReferencedName();
		        int cl = fm.stringWidth(name);
		        colLength = Math.max(cl, colLength);
		        if(showAllDetails() || showDatatype()){
			           String dtype = element.getDataTypeString();
			           if(dtype == null){
		        			dtype = element.getExpression();
		        			if(dtype == null)
		        				dtype = "";
			           } 
		        	int dtl = fm.stringWidth(dtype);
		            dtLength = Math.max(dtl, dtLength);
		        }
		        if(showComments()&& visibleColumns.contains(element)){
		        	int coml = fm.stringWidth(element.getCommentInRDBMS().trim()) + fm.stringWidth("KW");
		        	cLength = Math.max(coml, cLength);
				 }
			}else {
	            int cl = fm.stringWidth(columns[i].getName());
		        colLength = Math.max(cl, colLength);
			}
		}
	    // With all details, the names of used tables or containers can widen the shape.
	    if(showAllDetails()){
			if (!view.getUsedTablesAndViews().isEmpty()){
	           Iterator it = view.getUsedTablesAndViews().iterator();
	           while (it.hasNext()) {
	               SQLNameHelper helper = (SQLNameHelper)it.next();
	               int cl = fm.stringWidth(helper.getTableName());
	               colLength = Math.max(cl, colLength);
	           }
			}else{
	          Iterator it = view.getUsedContainers().iterator();
	          while (it.hasNext()){
	           	 AbstractView.ContainerHolder ch = (AbstractView.ContainerHolder)it.next();
              	 DesignObject dobj = ch.getContainer();
	             int cl = fm.stringWidth(dobj.getName());
	             colLength = Math.max(cl, colLength);
	          }
			}
 	    }
       colLength = colLength + fm.stringWidth("KWN");

        colLength = Math.max(titleLength, colLength + dtLength + cLength);
        colLength = Math.max(keyWidth, colLength);

        if(showComments() && !("".equalsIgnoreCase(comments))){
            h += 3 + 1;    //separator between columns and comments
            fm = getStringDimension(titleFont);
     		String[] wrappedComments = wrapText(comments,
     				getMaxChars(comments, fm, w + colLength - fm.stringWidth("WW")));
     		for(int t = 0; t < wrappedComments.length; t++) {
     			h += fm.getHeight();
     		}
        }
		return new Dimension(w + colLength, h);
	}


	/**
	 * Orders table shapes by descending FK association count, then by descending number of
	 * associations in the design's set involving the table, then by descending column count, then
	 * by descending key count.
	 */
	class TableComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Table tab1 =  (Table) ((TopView) o1).getModel();
			Table tab2 =  (Table) ((TopView) o2).getModel();
			
			int fk1 = tab1.getFKAssociationsCount();
			int fk2 = tab2.getFKAssociationsCount();
			
			if(fk1 < fk2)
				return 1;
			else if(fk1 > fk2)
				return -1;
			
			int ass1 = ((RelationalDesign) tab1.getDesignPart()).getFKIndexAssociationSet().getAssociationsWith(tab1).size();
			int ass2 =  ((RelationalDesign) tab1.getDesignPart()).getFKIndexAssociationSet().getAssociationsWith(tab2).size();
			
			if(ass1 < ass2)
				return 1;
			else if(ass1 > ass2)
				return -1;
			
			int col1 = tab1.getElementsCollection().size();
			int col2 = tab2.getElementsCollection().size();
			
			if(col1 < col2)
				return 1;
			else if(col1 > col2)
				return -1;
			
			int ind1 = tab1.getKeySet().size();
			int ind2 = tab2.getKeySet().size();
			
			if(ind1 < ind2)
				return 1;
			else if(ind1 > ind2)
				return -1;

			return 0;
		}
	}
	
	/**
	 * Orders shapes by descending element count of their models.
	 */
	public static class ContainerObjectComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			ContainerObject view1 =  (ContainerObject) ((TopView) o1).getModel();
			ContainerObject view2 =  (ContainerObject) ((TopView) o2).getModel();
			
			int col1 = view1.getElementsCollection().size();
			int col2 = view2.getElementsCollection().size();
			
			if(col1 < col2)
				return 1;
			else if(col2 < col1)
				return -1;
			
			return 0;
		}
	}

   	/**
   	 * Orders nodes by descending rect height, the bounds of the placed group; rearrangeT uses it
   	 * to pack the tallest groups first.
   	 */
   	class THHeightComparatorDesc implements Comparator {
		public int compare(Object o1, Object o2) {
			TH th1 = (TH) o1;
			TH th2 = (TH) o2;

			if(th1.rect.height < th2.rect.height)
				return 1;
			else if(th1.rect.height > th2.rect.height)
				return -1;
			return 0;
		}
	}
	
   	/**
   	 * Orders nodes by ascending init_dim height, shortest first.
   	 */
   	class THHeightComparatorAsc implements Comparator {
		public int compare(Object o1, Object o2) {
			TH th1 = (TH) o1;
			TH th2 = (TH) o2;

			if(th1.init_dim.height > th2.init_dim.height)
				return 1;
			else if(th1.init_dim.height < th2.init_dim.height)
				return -1;
			return 0;
		}
	}
	
	/**
	 * Descending refer_count, with ties broken by descending referredBy_count.
	 */
	class THReferComparatorDesc implements Comparator {
		public int compare(Object o1, Object o2) {
			TH th1 = (TH) o1;
			TH th2 = (TH) o2;

			if(th1.refer_count < th2.refer_count)
				return 1;
			else if(th1.refer_count > th2.refer_count)
				return -1;
			if(th1.referredBy_count < th2.referredBy_count)
				return 1;
			else if(th1.referredBy_count > th2.referredBy_count)
				return -1;
			return 0;
		}
	}

	/**
	 * Descending referredBy_count, with ties broken by descending refer_count, so makeSynonyms
	 * handles the most referenced hubs first.
	 */
	class THReferredByComparatorDesc implements Comparator {
		public int compare(Object o1, Object o2) {
			TH th1 = (TH) o1;
			TH th2 = (TH) o2;
			if(th1.referredBy_count < th2.referredBy_count)
				return 1;
			else if(th1.referredBy_count > th2.referredBy_count)
				return -1;
			if(th1.refer_count < th2.refer_count)
				return 1;
			else if(th1.refer_count > th2.refer_count)
				return -1;
			return 0;
		}
	}
	
	/**
	 * Ascending referredBy_count, with ties broken by descending refer_count.
	 */
	class THReferredByComparatorAsc1 implements Comparator {
		public int compare(Object o1, Object o2) {
			TH th1 = (TH) o1;
			TH th2 = (TH) o2;
			if(th1.referredBy_count > th2.referredBy_count)
				return 1;
			else if(th1.referredBy_count < th2.referredBy_count)
				return -1;
			if(th1.refer_count < th2.refer_count)
				return 1;
			else if(th1.refer_count > th2.refer_count)
				return -1;
			return 0;
		}
	}

	/**
	 * Ascending on both counts, referredBy_count first.
	 */
	class THReferredByComparatorAsc2 implements Comparator {
		public int compare(Object o1, Object o2) {
			TH th1 = (TH) o1;
			TH th2 = (TH) o2;
			if(th1.referredBy_count > th2.referredBy_count)
				return 1;
			else if(th1.referredBy_count < th2.referredBy_count)
				return -1;
			if(th1.refer_count > th2.refer_count)
				return 1;
			else if(th1.refer_count < th2.refer_count)
				return -1;
			return 0;
		}
	}

	/**
	 * Shared comparator instances used by the layout code.
	 */
	THReferredByComparatorAsc1 referredByComparatorAsc1 =  new THReferredByComparatorAsc1();
	THReferredByComparatorAsc2 referredByComparatorAsc2 =  new THReferredByComparatorAsc2();
	THReferredByComparatorDesc referredByComparatorDesc =  new THReferredByComparatorDesc();
	THReferComparatorDesc referComparatorDesc =  new THReferComparatorDesc();
	THHeightComparatorAsc heightComparatorAsc =  new THHeightComparatorAsc();
	THHeightComparatorDesc heightComparatorDesc =  new THHeightComparatorDesc();


	/**
	 * Resets the layout mode to 0 unless rearrangeDiagram is in the middle of its variant cycle.
	 */
	public void setZeroLayout() {
		if(!layOutchanging)
			autoLayout = 0;
	}

	public void createSubViewFromSelected(){};

	public void createSubViewFromSelected(Object[] selectedObjects){
		
	};

	/**
	 * Marks a rearrangeDiagram cycle in progress; setZeroLayout reads it.
	 */
	boolean layOutchanging = false;
	
	/**
	 * Distinct Table models among this part's shapes, so a table with several shapes appears once.
	 * Returns a fixed-size list or Collections.EMPTY_LIST, neither of which can grow.
	 */
	public List getTables(){
		Map map = getTablesMap();
    	if(map.size() > 0)
    		return Arrays.asList(map.values().toArray());
    	return Collections.EMPTY_LIST;
	}

	/**
	 * Keys and values are the same Table object, so the map removes duplicates by the model's
	 * equals.
	 */
	private Map getTablesMap() {
		Map map = new HashMap();
		for(Iterator it = getTVShapes().iterator(); it.hasNext();){
			TopView tv = (TopView) it.next();
			DesignObject dobj = tv.getModel();
			if(dobj != null && dobj instanceof Table)
				map.put(dobj, dobj);
		}
		return map;
	}
	
	/**
	 * FK associations whose source and target objects are both tables with a shape in this part.
	 */
	public List getPossibleConnectors()
    {
    	List list = new ArrayList();
    	Map map = getTablesMap();
		for (Iterator it = ((RelationalDesign) getDesignPart()).getFKIndexAssociationSet().iterator(); it.hasNext();)
		{
			FKIndexAssociation fk = (FKIndexAssociation) it.next();
			DesignObject source = fk.getSourceObject();
			DesignObject target = fk.getTargetObject();
			if (source != null && target != null && map.get(target) != null && map.get(source) != null )
				list.add(fk);
		}
		return list;
	}
	
	public boolean isSupportLineHiding(){
		return true;
	}
	
	/**
	 * Applies the single-object form to each element.
	 */
	public void clearSourceStamp(Object[] selected) {
	    for(int i = 0; i < selected.length; i++)
	    	clearSourceStamp(selected[i]);
	}
	
	/**
	 * For a design object with a non-empty source connection name, clears its source database
	 * info. For a table this covers each column, each key, each FK key's association and the table
	 * itself; for a view, only the view. Other objects are left as they are.
	 */
	public void clearSourceStamp(Object selected){
	    if(selected instanceof DesignObject){
	    	DesignObject desObj = (DesignObject) selected;
	    	if(! "".equals(desObj.getSourceConnName())) {
	    		if(desObj instanceof Table){
	    			Table tab = (Table) desObj;
	    			ContainedObject[] cols = tab.getElements();
	    			for (int i = 0; i < cols.length; i++)
	    				cols[i].clearSourceDBInfo();
	    			KeyObject[] keys = tab.getKeys();
	    			for (int i = 0; i < keys.length; i++){
	    				keys[i].clearSourceDBInfo();
		    			if(keys[i].isFK())
		    				keys[i].getFKAssociation().clearSourceDBInfo();
	    			}
	    			tab.clearSourceDBInfo();
	    		}else if(desObj instanceof TableView){
	    			TableView vie = (TableView) desObj;
	    			vie.clearSourceDBInfo();
	    		}
	    	}
	    }
	}
}
