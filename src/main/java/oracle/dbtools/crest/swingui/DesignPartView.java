/*
 * Base of every diagram of a design part: it keeps the registered views (shapes and connectors) in
 * `topViews` and a lazily filled cache from model objects to their views in `modelToView`. Views
 * are created per model class by `createTopViewFor` and reached through `getViewFor`,
 * `openViewFor` and `addViewFor`. The class holds the diagram's display flags, plus static text
 * helpers that measure strings with one shared offscreen `Graphics` and find the longest names and
 * data types, including those nested inside complex types. A master view owns subordinate
 * displays: it keeps them in `subordinateViews`, wraps each in a placeholder inside `displays`,
 * and each display points back through `masterSubview`. Dirty state is read across that hierarchy.
 */
package oracle.dbtools.crest.swingui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.crest.model.SubViewObjectSet;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.ColumnView;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.placeholder.DesignPartViewPlaceHolder;
import oracle.dbtools.crest.model.placeholder.PlaceHolder;
import oracle.dbtools.crest.swingui.relational.TVFKRelation;
import oracle.dbtools.crest.swingui.relational.TVTable;
import oracle.dbtools.crest.swingui.relational.TVView;
import oracle.dbtools.crest.util.GUID;

/**
 * Common base of the diagram views of a design part.
 * Holds the top views, the display settings and the subordinate displays.
 * 
 */
public abstract class DesignPartView {
	  
	/**
	 * The topView title padding is 3 pixels.
	 * 
	 */
	public static final int TITLE_PADDING = 3;
	public static final int COLUMN_PADDING = 1;
	public static final int COLUMN_LEFT = 25;
	public static final int LEVEL_STEP = 12;
              
   public static final int DATATYPE_LEFT = 40;
    
   public static final int ALLOW_NULL_LEFT = 16;
 
   public static final int TYPE_LEFT = 2;

   public static final int ROW_SPACING = 3;

   public static final int MORE_ARROW_PADDING = 4;
   public static final int MORE_ARROW_WIDTH = 8;
   public static final int MORE_ARROW_HEIGHT = 8;
   
   /**
    * Notation codes held in `notation`; the constructor takes the starting value from the design
    * settings rather than from this default.
    */
   public static final int BACHMAN_NOTATION=0;
   public static final int BARKER_NOTATION=1;
   public static final int IE_NOTATION=2;
   
 	  /**
 	   * Identifier of this view, used to look up displays in `getDisplayByID` and to build the
 	   * file name in `getStorageName`; `addSubordinateView` gives each new display a fresh GUID
 	   * here.
 	   */
 	  private String dpvId;
 	  private String generatorId;
 	  /**
 	   * Null marks a master view; a subordinate display holds the view that created it, and
 	   * `removeFromDisplays` clears it again.
 	   */
 	  private DesignPartView masterSubview;
 	  /**
 	   * Subordinate displays of this view, in order of addition; `createSubordinateViewName`
 	   * counts them to pick the next default name.
 	   */
 	  private List subordinateViews=new ArrayList();
 	  /**
 	   * Registered views, free of duplicates and of `TVLabel` instances; `getFirstViewFor`,
 	   * `move`, the bounds and the line-straightening methods all walk this list.
 	   */
 	  protected List topViews = new ArrayList();
 	/**
 	 * Placeholder set that wraps each subordinate display in a `DesignPartViewPlaceHolder`; its
 	 * parent is the design part.
 	 */
 	private SubViewObjectSet displays;
 	
      private boolean autoRoute = false;
     
	private int notation = BACHMAN_NOTATION;

	private boolean showNamesOnly = false;

	private boolean showElements=false;

	private boolean showKeyElements=false;

	private boolean showDatatype=false;

	private boolean showFKeys=false;

	private boolean showKeys=false;

	private boolean showIndexes=false;

	private boolean showKeyAndIndexColumns=false;

	private boolean showAllDetails=true;

	private boolean showLabels=false;
   
	private boolean showRelAttributes=false;

	private boolean showLabelsChanging=false;

	private boolean showSchemaName=true;
   
	private boolean showComments=false;

	private boolean expandComplexTypes=false;
   
	public Point pt;
   
	private boolean boxInBox=false;
   
	/**
	 * This view's own flag; `isDirty` also reports true when any subordinate display is dirty.
	 */
	private boolean dirty = false;
             
   /**
    * Set to true for views made by `addSubordinateView`; `removeDisplay` acts only on views with
    * this flag.
    */
   private boolean display = false;
   
	private boolean showGrid;
   
   private boolean gridEnabled = false;

   private boolean showPageGrid = false;
   
   private Color diagramColor = Color.WHITE;

   private boolean showClassificationTypes=false;

   private boolean showDynamicProperties=false;
   
    /**
     * Cache from model object to view, kept apart from `topViews`: removing an entry here does not
     * unregister the view, and a view can sit in `topViews` without an entry here.
     */
    protected Map modelToView = new HashMap();

   private DesignPart designPart;
   /**
    * Shared by all instances and created on first use by `getGraphics`.
    */
   private static Graphics offgraphics;
   private boolean loadedCompletely = false;
   private String name ="";
   private PlaceHolder host;
  
    /**
     * The design part must give access to design settings, because the notation and box-in-box
     * flags are read from them at construction time.
     */
    public DesignPartView(DesignPart desPart) {
        this.designPart = desPart;
        this.notation = desPart.getDesign().getSettings().getNotation();
        this.boxInBox = desPart.getDesign().getSettings().isBoxInBox();
        displays = new SubViewObjectSet(desPart,"Displays", true);
        displays.setParent(desPart);
    }

    /**
     * Ignores null and label views; the `contains` check keeps each view in the list at most once,
     * at the cost of a linear scan.
     */
    public void registerTopView(TopView tv) {
		if (tv==null || tv instanceof TVLabel)
			return;
		if (!topViews.contains(tv))
			topViews.add(tv);
	}

    public void unregisterTopView(TopView tv) {
		if (tv!=null)
			topViews.remove(tv);
	}

    /**
     * Drops only the cache entry for the view's model; the view stays in `topViews`.
     */
    public void removeView(TopView view)
    {
        DesignObject obj = view.getModel();
        if (obj != null)
        {
    	    modelToView.remove(obj);
        }
    }

    public void removeViewNoneCascade(TopView view) {
		DesignObject obj = view.getModel();
		if (obj != null) {
			modelToView.remove(obj);
		}
	}
   
	/**
	 * Connector views are also told to remove their connection, after their cache entry is gone;
	 * other views only lose their entry.
	 */
	public void removeViewFor(DesignObject object) {
		TopView view = (TopView) modelToView.get(object);
		if (view == null)
			return;
		if (view.isConnection() && view instanceof TVConnector) {
			modelToView.remove(object);
			((TVConnector) view).removeConnection();
		}
		else
			modelToView.remove(object);
	}

	/**
	 * On a cache miss, falls back to a scan of `topViews` and caches any view it finds; a miss
	 * that finds nothing is not cached, so it is scanned again on each call.
	 */
	public TopView getViewFor(DesignObject object) {
		TopView tv = (TopView) modelToView.get(object);
		if (tv==null)  {
			tv = getFirstViewFor(object);
			if (tv!=null) 
				modelToView.put(object,tv);
			}
		return tv;  
	}
   
	/**
	 * Matches by identity (`==`), not `equals`, and returns the earliest registered view of the
	 * object.
	 */
	public TopView getFirstViewFor(DesignObject object) {
		Iterator it = topViews.iterator();
		while (it.hasNext()) {
			TopView tv = (TopView) it.next();
			if (tv.getModel()==object)
				return tv;
		}
		return null;
	}   
   
	public DesignPart getDesignPart() {
		return designPart;
	}
   
    public boolean isMainDiagram() {
        return true;
    }
    
	/**
	 * The 10x10 image exists only to obtain a `Graphics` for font metrics; it is created on the
	 * first call and reused by every later caller.
	 */
	public static Graphics getGraphics() {
		if (offgraphics == null) {
			Image offscreen = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
			offgraphics = offscreen.getGraphics();
		}
		return offgraphics;
	}

	public static FontMetrics getFontMetrics(Font font) {
		return getGraphics().getFontMetrics(font);
	}

	public static StringDimension getStringDimension(Font font) {
		return new StringDimension(font);
	}

	public boolean isShowNamesOnly() {
		return showNamesOnly;
	}
   
	public void setShowNamesOnly(boolean showNamesOnly) {
		this.showNamesOnly = showNamesOnly;
	}

	/**
	 * Default size of a new view; `createTopViewFor` hands each view its own copy, so resizing one
	 * view never changes this constant.
	 */
	public static final Dimension TOPVIEW_SIZE = new Dimension(280,320);
   
	/**
	 * Picks the view class from the model's class; a foreign-key association without a remote
	 * table, or any other model type, yields null. The new view is neither cached nor registered
	 * here.
	 */
	public TopView createTopViewFor(DesignObject object) {
		TopView view = null;
		if (object instanceof Table) {
			view = new TVTable(this);
		}
		else if (object instanceof TableView) {
			view = new TVView(this);
		}
		else if (object instanceof FKIndexAssociation) {
           if(((FKIndexAssociation)object).getRemoteTable()==null)
        	   	return null;
			view = new TVFKRelation(this); 
		}
		else if (object instanceof TypeSubstitution) {  
			view = new TVTypeSubstitution(this);
		}
		else
			return null;
        view.setModel(object);
        view.setSize(new Dimension(TOPVIEW_SIZE));
        return view;
	}

	/**
	 * Returns the existing view or creates one. Because `addViewFor` caches only visible objects,
	 * the second lookup can still return null for an invisible object with no registered view.
	 */
	public TopView openViewFor(DesignObject object) {
        TopView view = getViewFor(object);
        if (view == null) {
        	addViewFor(object);
            view = getViewFor(object);
        }
        return view;
    }

	/**
	 * Returns null when a view already exists, not the existing view; `openViewFor` is the
	 * get-or-create path. A created view is returned even when the object is invisible, but only
	 * visible objects get a cache entry.
	 */
	public TopView addViewFor(DesignObject object) {

        if (getViewFor(object) != null) { return null; }
        TopView view = createTopViewFor(object);
        if (view == null) { return null; }
        
        if (object != null && object.isVisible()) {
            modelToView.put(object, view);
        }
        return view;
	}

	/**
	 * Keyed by the view's own model, so it replaces any earlier view cached for that object.
	 */
	public void add(TopView view) {
        modelToView.put(view.getModel(), view);
    }
   
    public void registerForTreemodel(TopView tv) {
	}

	public void unregisterFromTreemodel(TopView tv) {
	}

	/**
	 * One property line of a view: its name, its value and the colour it is drawn in.
	 */
	public static class Prop {
		public String name;
		public String value;
		public Color color;
	}


	public static List<Prop> getVisibleProperties(ContainerObject container) {
		return Collections.emptyList();
	}

	/**
	 * Each property is measured as "name - value", and the first longest by character count wins.
	 * For example, ("a","1") and ("bb","2") give "a - 1" (5) and "bb - 2" (6), so "bb - 2" is
	 * returned; an empty list returns "".
	 */
	public static String getLongestPropertyText(List<Prop> props) {
		String name = "";
		for (Prop pr : props) {
			String n = pr.name + " - " + pr.value;
			if (n.length() > name.length()) {
				name = n;
			}
		}
		return name;
	}

	/**
	 * @return the showDynamicProperties
	 */
	public boolean isShowDynamicProperties() {
		return showDynamicProperties;
	}

	/**
	 * @param showDynamicProperties the showDynamicProperties to set
	 */
	public void setShowDynamicProperties(boolean showDynamicProperties) {
		this.showDynamicProperties = showDynamicProperties;
	}

	public boolean showElements() {
		return showElements;
	}   
    
	public void setShowElements(boolean showElements) {
		this.showElements = showElements;
	}
   
    public boolean showKeyElements() {
	 	return showKeyElements;
	 }

    public void setShowKeyElements(boolean showKeyElements) {
	    this.showKeyElements = showKeyElements;
	}
   
	public boolean showFKeys() {
		return showFKeys;
	}

	public void setShowFKeys(boolean showFKeys) {
		this.showFKeys = showFKeys;
	}
	
	public boolean showKeys() {
		return showKeys;
	}

	public void setShowKeys(boolean showKeys) {
		this.showKeys = showKeys;
	}
	
	public boolean showIndexes() {
		return showIndexes;
	}

	public void setShowIndexes(boolean showIndexes) {
		this.showIndexes = showIndexes;
	}
	
	public boolean showKeyAndIndexColumns() {
		return showKeyAndIndexColumns;
	}
	
	public void setShowKeyAndIndexColumns(boolean showKeyAndIndexColumns) {
		this.showKeyAndIndexColumns = showKeyAndIndexColumns;
	}
	
	public boolean showDatatype() {
		return showDatatype;
	}

	public void setShowDatatype(boolean showDatatype) {
		this.showDatatype = showDatatype;
	}

    public boolean showAllDetails() {
	 	return showAllDetails;
	 }
   
    public void setShowAllDetails(boolean showAllDetails) {
	 	this.showAllDetails = showAllDetails;
	}

    public boolean showSchemaName() {
	 	return showSchemaName;
	}

    public void setShowSchemaName(boolean showSchemaName) {
		this.showSchemaName = showSchemaName;
	}
   
    public boolean showComments() {
		return showComments;
	}

    public void setShowComments(boolean showComments) {
		this.showComments = showComments;
	}
   
	/**
	 * Union of topViews bounds
	 */
	public Rectangle2D getTopViewsBounds() {
		return getTopViewsBounds(this.topViews);
	}

	/**
	 * @return the showClassificationTypes
	 */
	public boolean isShowClassificationTypes() {
		return showClassificationTypes;
	}

	/**
	 * @param showComplexTypes the showClassificationTypes to set
	 */
	public void setShowClassificationTypes(boolean showComplexTypes) {
		this.showClassificationTypes = showComplexTypes;
	}

    public boolean isLoadedCompletely() {
		return loadedCompletely;
	}

    public void setLoadedCompletely(boolean loadedCompletely) {
		this.loadedCompletely = loadedCompletely;
	}

	/**
	 * @return the expandComplexTypes
	 */
	public boolean isExpandComplexTypes() {
		return expandComplexTypes;
	}

	/**
	 * @param expandOneLevelComplexTypes the expandComplexTypes to set
	 */
	public void setExpandComplexTypes(boolean expandOneLevelComplexTypes) {
		this.expandComplexTypes = expandOneLevelComplexTypes;
	}

    /**
     * Unions the bounds of the given views and returns null for an empty list. The first view's
     * bounds are copied so that the in-place union never alters that view's rectangle. For
     * example, (0,0,10,10) and (20,5,10,10) give (0,0,30,15).
     */
    public Rectangle2D getTopViewsBounds(List topViews) {
		if (topViews.size() > 0) {
			Iterator it = topViews.iterator();
			Rectangle2D ret = null;
			while (it.hasNext()) {
				TopView tv = (TopView) it.next();
				Rectangle2D tmp = null;
				tmp = tv.getBounds();
                if (ret == null) {
                    ret = new Rectangle2D.Double(tmp.getX(), tmp.getY(), tmp.getWidth(), tmp.getHeight());
                }
				if (tmp != null) {
					Rectangle2D.union(ret, tmp, ret);
				}
			}
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * Shifts every registered view by the same offset, so relative positions are kept.
	 */
	public void move(int dx, int dy) {
			Iterator it = topViews.iterator();
			while (it.hasNext()) {
				TopView tv = (TopView) it.next();
				tv.move(dx, dy);
			}
	}

	/**
	 * Each piece is either an unbroken run of at least `length` non-space, non-punctuation
	 * characters, kept whole even when it is longer, or 1 to `length` characters of anything; both
	 * must end at punctuation, whitespace or end of text, and that ending stays in the piece. For
	 * example, ("hello world", 5) gives "hello " and "world", while ("abcdefgh", 3) gives the
	 * single piece "abcdefgh". A length of zero or less returns the text unsplit.
	 */
	public static String[] wrapText(String text, int length) {
		if (length > 0) {
			Pattern wrapRE = Pattern.compile("([\\S\\S&&[^\\p{Punct}]]{" + length + ",}|.{1," + length + "})(\\p{Punct}+|\\s+|$)");
			List list = new LinkedList();
			Matcher m = wrapRE.matcher(text);
			while (m.find()) {
				list.add(m.group());
			}
			return (String[]) list.toArray(new String[list.size()]);
		}
		else {
			return new String[] { text };
		}
	}

	/**
	 * Measures growing prefixes and returns the length of the first prefix wider than `length`
	 * pixels. With 6-pixel characters and a limit of 20, the 3-character prefix is 18 wide and the
	 * 4-character one is 24, so 4 is returned. If no prefix up to `text.length()-1` characters is
	 * wider, the full length is returned.
	 */
	public static int getMaxChars(String text, StringDimension fm, int length) {
		for (int i = 0; i < text.length(); i++) {
			String subStr = text.substring(0, i);
			int s1 = fm.stringWidth(subStr);
			if (s1 > length) {
				return i;
			}
		}
		return text.length();
	}

	/**
	 * @return the showLabels
	 */
	public boolean showLabels() {
		return showLabels;
	}

	/**
	 * @param showLabels the showLabels to set
	 */
	public void setShowLabels(boolean showLabels) {
		// Unlike the other flag setters, this one pushes the change to every connector at once
		// through `displayLabels`.
		this.showLabels = showLabels;
		displayLabels();
	}
	
	/**
	 * @return the showRelAttributes
	 */
	public boolean showRelAttributes() {
		return showRelAttributes;
	}

	/**
	 * @param showRelAttributes the showRelAttributes to set
	 */
	public void setShowRelAttributes(boolean showRelAttributes) {
		this.showRelAttributes = showRelAttributes;
	}

	public void clearLables() {
	}

	/**
	 * @return the showLabelsChanging
	 */
	public boolean isShowLabelsChanging() {
		return showLabelsChanging;
	}

	/**
	 * @param showLabelsChanging the showLabelsChanging to set
	 */
	public void setShowLabelsChanging(boolean showLabelsChanging) {
		this.showLabelsChanging = showLabelsChanging;
	}

	/**
	 * @return the gridEnabled
	 */
	public boolean isGridEnabled() {
		return gridEnabled;
	}

	/**
	 * @param gridEnabled the gridEnabled to set
	 */
	public void setGridEnabled(boolean gridEnabled) {
		this.gridEnabled = gridEnabled;
	}
	/**
	 * @return the showGrid
	 */
	public boolean showGrid() {
		return showGrid;
	}
	/**
	 * @param showGrid the showGrid to set
	 */
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean showPageGrid() {
        return showPageGrid;
    }
   
    public void setShowPageGrid(boolean showPageGrid) {
        this.showPageGrid = showPageGrid;
    }
   
    public Color getDiagramColor() {
        return diagramColor;
    }
    /**
     * @param diagramColor the diagramColor to set
     */
    public void setDiagramColor(Color diagramColor) {
        this.diagramColor = diagramColor;
    }

    public boolean isAutoRoute() {
        return autoRoute;
    }

    public void setAutoRoute(boolean autoRoute) {
        this.autoRoute = autoRoute;
		
    }
    
	/**
	 * Each nesting level adds "MMM" to the front of a candidate, so nested names compete with
	 * three extra characters per level. Recursion enters non-reference structured types, and
	 * collections whose element is a non-reference structured type, at `level + 1`. For example,
	 * at level 0, "ID" and a structured "ADDR" holding "STREET" give "MMMSTREET". The returned
	 * text includes the prefix, and ties keep the earlier name.
	 */
	public static String getLongestTypeName(TypeElement[] elements, int level) {
		String pref = "";
		for (int i = 0; i < level; i++)
			pref += "MMM";
		String name = "";
         for (int i = 0; i < elements.length; i++) {
			String n = pref + elements[i].getName();
            if (n.length() > name.length())
               name = n;
            TypeElement elm = elements[i];
            if (elm.getType() instanceof StructuredType && !elm.isReference()) {
          	  StructuredType st2 = (StructuredType) elm.getType();
          	  if (st2!=null) {
          		TypeElement[] telms = st2.getElements();
          		n = getLongestTypeName(telms, level + 1);
                  if (n.length() > name.length())
                      name = n;
                   }
             } else if (elm.getType() instanceof CollectionType && !elm.isReference()) {
                 CollectionType ct = (CollectionType) elm.getType();
                 if (ct != null) {
                     TypeElement te = ct.getElementType();
                     if (te.getType() instanceof StructuredType && !te.isReference()) {
                         StructuredType st2 = (StructuredType) te.getType();
                         TypeElement[] telms = st2.getElements();
                         n = getLongestTypeName(telms, level + 1);
                         if (n.length() > name.length())
                    		 name = n;
                     }
                 }
            }
         }
         return name;
	}
	
	/**
	 * Top-level names carry no prefix. Nested elements are searched at level 1 only when
	 * `expandComplextypes` is true, so without it this matches the flat overload.
	 */
	public static String getLongestTypeName(TypeElement[] elements, boolean expandComplextypes) {
		String name = "";
         for (int i = 0; i < elements.length; i++) {
			String n = elements[i].getName();
            if (n.length() > name.length())
               name = n;
            TypeElement elm = elements[i];
            if (elm.getType() instanceof StructuredType && expandComplextypes && !elm.isReference()) {
          	  StructuredType st2 = (StructuredType) elm.getType();
          	  if (st2!=null) {
          		TypeElement[] telms = st2.getElements();
          		n = getLongestTypeName(telms, 1);
                  if (n.length() > name.length())
                      name = n;
                   }
             } else if (elm.getType() instanceof CollectionType && expandComplextypes && !elm.isReference()) {
                 CollectionType ct = (CollectionType) elm.getType();
                 if (ct != null) {
                     TypeElement te2 = ct.getElementType();
                     if (te2.getType() instanceof StructuredType && !te2.isReference()) {
                         StructuredType st2 = (StructuredType) te2.getType();
                         if (st2 != null) {
                             TypeElement[] telms = st2.getElements();
                             n = getLongestTypeName(telms, 1);
                             if (n.length() > name.length())
                                 name = n;
                         }
                     }
                 }
            }
         }
         return name;
	}
	
	/**
	 * Only direct element names are compared; nested types are not searched.
	 */
	public static String getLongestTypeName(TypeElement[] elements) {
		String name = "";
         for (int i = 0; i < elements.length; i++) {
			String n = elements[i].getName();
            if (n.length() > name.length())
               name = n;
         }
         return name;
	}

	/**
	 * For table containers, a non-empty formula replaces the type when the element is derived,
	 * aggregate or a computed column, and a reference to a structured type reads "REF " plus the
	 * type. A column view with a struct attribute ID uses its own type string; a null ID also
	 * counts as not empty here. Distinct types on columns show their own name for RDBMS names
	 * starting with "DB2", otherwise they resolve through the selected RDBMS name. A missing type
	 * gives "".
	 */
	protected static String getDataType(ContainedObjectWithDomain element, ContainerObject container) {
		if (container instanceof Table) {
			String formulaDesc = element.getFormulaDesc(); 
			if (formulaDesc != null 
					&& formulaDesc.length() >0 
					&& ("Derived".equalsIgnoreCase(element.getSourceType())
							|| "Aggregate".equalsIgnoreCase(element.getSourceType())
							|| ((element instanceof Column)
									&& ((Column)element).isComputed()))
					) {

				return formulaDesc; 
			}
			else if (element.isReference() && element.getDataType() instanceof StructuredType)
				return "REF "+element.getDataType().toString();
		}
		if (element instanceof ColumnView && !"".equalsIgnoreCase(element.getStructAttributeID()))
			return ((ColumnView)element).getDataTypeString();
		Datatype datatype = element.getDataType();
		if (datatype instanceof DistinctType && element instanceof Column) {
			String rdbmsName = ((Column)element).getSelectedRDBMSType().toString();
			if (rdbmsName.startsWith("DB2"))
				return datatype.getName();
			datatype = element.getDataType(rdbmsName);
		}
		if (datatype != null)
			return datatype.toString();
		return "";
	}
	
	/**
	 * Every element must be a `ContainedObjectWithDomain`, because the cast runs before any type
	 * check. The container's selected RDBMS type is resolved once and passed to every nested
	 * lookup. Nested types are searched only when `expandComplextypes` is set, and nested types
	 * get no level prefix here.
	 */
	public static String getLongestDTName(ContainedObject[] elements, ContainerObject container, boolean expandComplextypes) {
		String name = "";
		String dbType = container.getSelectedRDBMSType().toString();
		for (int i = 0; i < elements.length; i++) {
			String n = getDataType((ContainedObjectWithDomain)elements[i], container);
			if (n.length() > name.length())
				name = n;
			if (expandComplextypes && elements[i] instanceof ContainedObjectWithDomain) {
				ContainedObjectWithDomain cod = (ContainedObjectWithDomain)elements[i];
				// use 3: structured type, use 4: collection type
				if (cod.getUse() == 3 && !cod.isReference()) {
					StructuredType st = cod.getStructuredType();
					if (st!=null)  {
						n = getLongestDTNameInStrType(st, expandComplextypes, dbType);
						if (n.length() > name.length())
							name = n;
					}
				} else if (cod.getUse() == 4) {
					CollectionType ct = cod.getCollectionType();
					 if (ct != null) {
						 TypeElement te = ct.getElementType();
						 if (te.getType() instanceof StructuredType && !te.isReference()) {
							 StructuredType st = (StructuredType) te.getType();
							 if (st != null) {
								 n = getLongestDTNameInStrType(st, expandComplextypes, dbType);
								 if (n.length() > name.length())
									 name = n;
							 }
						 }
					 }
				}
			}
		}
		return name;
	}
	
	/**
	 * Compares each element's data type text for `dbType` and recurses into structured types, and
	 * into collections of non-reference structured types, when expansion is on.
	 */
	public static String getLongestDTNameInStrType(StructuredType st, boolean expandComplextypes, String dbType) {
		String name = "";
		TypeElement[] tes = st.getElements();
		for (TypeElement te : tes) {
			String n =te.getDataType(dbType);
			if (n.length() > name.length())
				name = n;
            if (te.getType() instanceof StructuredType && expandComplextypes && !te.isReference()) {
          	  StructuredType st2 = (StructuredType) te.getType();
         	  if (st2!=null)  {
         		 n = getLongestDTNameInStrType(st2, expandComplextypes, dbType);
                 if (n.length() > name.length())
                     name = n;
                  }
             } else if (te.getType() instanceof CollectionType && expandComplextypes) {
                 CollectionType ct = (CollectionType) te.getType();
                 if (ct != null) {
                     TypeElement te2 = ct.getElementType();
                     if (te2.getType() instanceof StructuredType && !te2.isReference()) {
                         StructuredType st2 = (StructuredType) te2.getType();
                         if (st2 != null) {
                        	 n = getLongestDTNameInStrType(st2, expandComplextypes, dbType);
                        	 if (n.length() > name.length())
                        		 name = n;
                         }
                     }
                 }
            }
		}
		return name;
	}
	
	/**
	 * Nested names come from `getLongestTypeName` at level 1, so they carry the "MMM" prefix.
	 * Union types also get a leading ">", which makes them one character longer in the comparison.
	 */
	public static String getLongestName(ContainedObject[] elements, boolean expandComplextypes) {
		String name = "";
		for (int i = 0; i < elements.length; i++) {
			String n = elements[i].getName();
			if (n.length() > name.length())
				name = n;
			if (expandComplextypes && elements[i] instanceof ContainedObjectWithDomain) {
				ContainedObjectWithDomain cod = (ContainedObjectWithDomain)elements[i];
				// use 3: structured type, use 4: collection type
				if (cod.getUse() == 3 && !cod.isReference()) {
					StructuredType st = cod.getStructuredType();
					if (st != null)  {
						TypeElement[] tes = st.getElements();
						n = getLongestTypeName(tes, 1);
						if (StructuredType.UNIONTYPE.equalsIgnoreCase(
								st.getHiveType())) {
							n = ">"+n;
						}
						if (n.length() > name.length())
							name = n;
					}
				} else if (cod.getUse() == 4) {
					 CollectionType ct = cod.getCollectionType();
					 if (ct != null) {
						 TypeElement te = ct.getElementType();
						 if (te.getType() instanceof StructuredType && !te.isReference()) {
							 StructuredType st = (StructuredType) te.getType();
							 if (st != null) {
								 TypeElement[] tes = st.getElements();
								 n = getLongestTypeName(tes, 1);
									if (StructuredType.UNIONTYPE.equalsIgnoreCase(
											st.getHiveType())) {
										n = ">"+n;
									}
									if (n.length() > name.length())
									name = n;
							 }
						 }
					 }
				}
			}
		}
		return name;
	}

    /**
     * Collects container views in registration order. When there are none, it returns the shared
     * immutable empty list, so callers must not add to the result.
     */
    public List getTVShapes() {
		List list = null;
		Iterator it = topViews.iterator();
		while (it.hasNext()) { 
    		TopView tv = (TopView) it.next();
    		if (tv instanceof ContainerView) {
    			 if (list == null)
    				 list = new ArrayList();
    			 list.add(tv);
    		}
    	}
   	 if (list != null)
   		 return list;
   	 else
   		 return Collections.EMPTY_LIST;
   }
    
    /**
     * Same shape as `getTVShapes`, for connector views: a new list when any exist, otherwise the
     * immutable empty list.
     */
    public List getTVConnectors() {
 		List list = null;
 		Iterator it = topViews.iterator();
 		while (it.hasNext()) { 
     		TopView tv = (TopView) it.next();
     		if (tv instanceof TVConnector) {
     			 if (list == null)
     				 list = new ArrayList();
     			 list.add(tv);
     		}
     	}
    	 if (list != null)
    		 return list;
    	 else
    		 return Collections.EMPTY_LIST;
    }

   /**
 * @return the topViews
 */
public List getTopviewsList() {
 		// A read-only live view of the registered list, so it reflects later registrations and
 		// cannot be used to change them.
 		return Collections.unmodifiableList(topViews);
 	}

/**
 * Calls `straightLine(false, true)` on every registered connector.
 */
public void straightenLines(boolean deletePoints) {
 		Iterator it = topViews.iterator();
 		while (it.hasNext()) { 
     		TopView tv = (TopView) it.next();
     		if (tv instanceof TVConnector) {
     			((TVConnector)tv).straightLine(false, true);
     		}
     	}
	}

    /**
     * The list must hold only `FKIndexAssociation` objects. Self-referencing keys are straightened
     * in a first pass and all others in a second; keys with no view in this diagram are skipped.
     */
    public void straightenLines(List list) {
 		Iterator it = list.iterator();
 		while (it.hasNext()) { 
     		FKIndexAssociation fk = (FKIndexAssociation) it.next();
     		if (fk.isSelfReference()) {
     			TVConnector tv=(TVConnector) fk.getViewFor(this);
        		if (tv!=null)
        			tv.straightLine(false, true);
     		}
     	}
   	 	it = list.iterator();
  		while (it.hasNext()) { 
     		FKIndexAssociation fk = (FKIndexAssociation) it.next();
     		if (!fk.isSelfReference()) {
         		TVConnector tv=(TVConnector) fk.getViewFor(this);
         		if (tv!=null)
         			tv.straightLine(false, true);
     		}
     	}
	}
	
    /**
     * Acts only on relational designs and straightens the connector of each type substitution that
     * has a view here.
     */
    public void straightenLinesForTypeSubst() {
		if (getDesignPart() instanceof RelationalDesign) {
			RelationalDesign rd = (RelationalDesign) getDesignPart();
			Iterator it = rd.getTypeSubstitutionSet().iterator();
			while (it.hasNext()) { 
	     		TypeSubstitution fk = (TypeSubstitution) it.next();
	     			TVConnector tv=(TVConnector) fk.getViewFor(this);
	        		if (tv!=null)
	        			tv.straightLine(false, true);
	     	}
		}
    }

	/**
	 * @return the dpvId
	 */
	public String getDPVId() {
		return dpvId;
	}

	/**
	 * @param dpvId the dpvId to set
	 */
	public void setDPVId(String dpvId) {
		this.dpvId = dpvId;
	}

	/**
	 * Resolves "subviews/<dpvId>.xml" under the design part's storage path to a canonical path,
	 * and returns null if that resolution throws.
	 */
	public String getStorageName() {
		try {
			return (new File(getDesignPart().getStoragePath(),"subviews/"+getDPVId()+".xml")).getCanonicalPath();
		} catch (IOException e) {
		}
		return null;
	}

    public TopView createTopViewForGlobal(DesignObject object) {
    	return createTopViewFor(object);
    }

	
    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
    
    public void setPlaceHolder(PlaceHolder host) {
    	this.host = host;
    }
    
    public PlaceHolder getPlaceHolder() {
    	return this.host;
    }

	/**
	 * @return the generatorId
	 */
	public String getGeneratorId() {
		return generatorId;
	}

	/**
	 * @param generatorId the generatorId to set
	 */
	public void setGeneratorId(String generatorId) {
		this.generatorId = generatorId;
	}

	/**
	 * Works on an array copy of the registered list, so changes to `topViews` during the loop do
	 * not affect it.
	 */
	public void displayLabels() {
      Object[] cellViews = getTopviewsList().toArray();
      for (int j = 0; j < cellViews.length; j++) {
          TopView tv = (TopView)cellViews[j];
          if (tv.isConnection() && tv instanceof TVConnector) {
        	  ((TVConnector)tv).displayLabels();
          }
      }
	}

	/**
	 * @return the boxInBox
	 */
	public boolean isBoxInBox() {
		return boxInBox;
	}

	/**
	 * @param boxInBox the boxInBox to set
	 */
	public void setBoxInBox(boolean boxInBox) {
		this.boxInBox = boxInBox;
	}

	/**
	 * @return the notation
	 */
	public int getNotation() {
		return notation;
	}

	/**
	 * @param notation the notation to set
	 */
	public void setNotation(int notation) {
		this.notation = notation;
	}

  /**
     * @return the subordinateViews
     */
    public List getSubordinateViews() {
      return Collections.unmodifiableList(subordinateViews);
    }

    /**
     * Subclasses create the concrete view type; `addSubordinateView` then names it, links it to
     * this master and registers it.
     */
    public abstract DesignPartView createSubordinateView(DesignPart desPart);

    	/**
    	 * Starts at the current display count plus one and moves up until no display has the name,
    	 * ignoring case. For example, with "Display_1" and "Display_3" present, it tries
    	 * "Display_3", which is taken, and returns "Display_4".
    	 */
    	private String createSubordinateViewName() {
		int i = subordinateViews.size() + 1;
		String name = "Display_" + i;
		DesignPartView dpv = getDisplayByName(name);
		while (dpv != null) {
			i++;
			name = "Display_" + i;
			dpv = getDisplayByName(name);
		} 
		return name;
	}

	/**
	 * Searches only direct subordinates, ignoring case, and returns the first match.
	 */
	public DesignPartView getDisplayByName(String name) {
		Object[] dpvs = subordinateViews.toArray();
		for (int i = 0; i < dpvs.length; i++) {
			DesignPartView dpv = (DesignPartView)dpvs[i];
			if (dpv.getName().equalsIgnoreCase(name)) 
				return dpv;
		}
		return null;
	}

    /**
     * The name is chosen before the view is added, so the count does not include the new display.
     * The view is then linked to this master, wrapped in a placeholder in `displays`, given a new
     * GUID and flagged as a display, and the master is marked dirty so that the project will be
     * saved.
     */
    public DesignPartView addSubordinateView() {
		DesignPartView subView = createSubordinateView(getDesignPart());
		subView.setName(createSubordinateViewName());
		subordinateViews.add(subView);
		subView.setMasterDPV(this);
		DesignPartViewPlaceHolder dpvh = new DesignPartViewPlaceHolder(getDesignPart(), subView);
		if (!displays.containsObject(subView)) {
			displays.add(dpvh);
			dpvh.setParent(displays);
		}
		subView.setDPVId(new GUID().toString());	
		subView.setDisplay(true);
		setDirty(true); //when add the display, the project need to be saved, so set the parent DPV dirty to true
		return subView;
    }

    /**
     * @return the dirty
     */
    public boolean isDirty() {
    	// Recursive: a view is dirty if its own flag is set or if any subordinate display reports
    	// dirty.
    	Iterator it = getSubordinateViews().iterator();
		while (it.hasNext()) {
			DesignPartView dpv = (DesignPartView)it.next();
			if (dpv.isDirty())
				return true;
		}
    	return dirty;
    }

    /**
     * @param dirty the dirty to set
     */
   public void setDirty(boolean dirty) {
	   // Only clearing the flag on a master cascades, resetting every subordinate recursively;
	   // setting it to true affects this view alone.
	   this.dirty = dirty;
	   //the subDisplay should be not dirty for reset
	   if (!dirty && isMasterDPV()) {
			Iterator it = getSubordinateViews().iterator();
			while (it.hasNext()) {
				DesignPartView dpv = (DesignPartView)it.next();
				dpv.setDirty(false);
			}
		}
   }

	public void moveSubordinateView(DesignPartView dpv, int displayIndex) {
	}

    private void moveInListSubordinateDPV(DesignPartView dpv, int displayIndex) {
		int k = subordinateViews.indexOf(dpv);
		if (k == displayIndex)
			return;
		if (k > -1)
			subordinateViews.remove(dpv);
		subordinateViews.add(displayIndex, dpv);
    }


    /**
     * @return the master DPV
     */
    public DesignPartView getMasterDPV() {
    	return masterSubview;
    }


    /**
     * @param masterDisplay the master DPV to set
     */
    public void setMasterDPV(DesignPartView masterDisplay) {
    	this.masterSubview = masterDisplay;
    }
    
	/**
	 * True whenever no master is set, which includes a display after `removeFromDisplays` has
	 * cleared its link.
	 */
	public boolean isMasterDPV() {
    	return masterSubview == null;
    }

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	/**
	 * Delegates to the display itself, which unlinks from its own master, and does nothing for
	 * views without the display flag.
	 */
	public void removeDisplay(DesignPartView display) {
		if (display.isDisplay()) {
			display.removeFromDisplays();
		}
	}

	/**
	 * Clears both the registered list and the model cache, so later lookups find nothing.
	 */
	public void clearAllTopViews() {
		if (topViews.size() > 0)
			topViews.clear();
		modelToView.clear();
	}

	/**
	 * Only a view with a master acts: it leaves the master's list and placeholder set, drops its
	 * master link, loses all its views and marks itself dirty.
	 */
	public void removeFromDisplays() {
		if (!isMasterDPV() && getMasterDPV()!=null) {
			getMasterDPV().subordinateViews.remove(this);
			getMasterDPV().displays.removePlaceHolderFor(this);
			masterSubview = null;
			clearAllTopViews();
			setDirty(true);
		}
	}

	/**
	 * Compares IDs ignoring case and searches only direct subordinates.
	 */
	public DesignPartView getDisplayByID(String id) {
		Object[] dpvs = subordinateViews.toArray();
		for (int i = 0; i < dpvs.length; i++) {
			DesignPartView dpv = (DesignPartView)dpvs[i];
			if (dpv.getDPVId().equalsIgnoreCase(id)) 
				return dpv;
		}
		return null;
	}
	
	public SubViewObjectSet getDisplays() {
        return displays;
    }
		
}
